/*
 * Sets up the host for the player tests. registerDecoders adds AAC and H.264 decoders both to
 * Robolectric's codec list and to ShadowMediaCodec, so Media3 can find them and then open them.
 * waitFor advances the main looper, which is where the posted player events run, until a condition
 * holds or time runs out. Tests call registerDecoders before building the player, since decoders
 * are chosen from the codec list when media is prepared.
 */
package com.ixriren.xmedia3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part: pass-through AAC and H.264 decoders, which Robolectric's device lacks, and a
 * main looper that runs while the player's thread works.
 */
public final class TestHost {
    /**
     * The AVC entry advertises High profile at level 5.2 with the flexible YUV format, so Media3's
     * capability check accepts H.264 video. AAC needs no color format.
     */
    public static void registerDecoders() {
        CodecProfileLevel avc = new CodecProfileLevel();
        avc.profile = CodecProfileLevel.AVCProfileHigh;
        avc.level = CodecProfileLevel.AVCLevel52;
        addDecoder("video/avc", new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}, avc);
        addDecoder("audio/mp4a-latm", new int[0]);
        // Media3 caches decoder lists per MIME type. Clearing that cache makes the codecs added
        // above visible even after an earlier test has already queried.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void addDecoder(String mimeType, int[] colorFormats, CodecProfileLevel... profileLevels) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mimeType).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(colorFormats).setProfileLevels(profileLevels).build()).build());
        // Each decoder copies its input buffer to its output unchanged, with 64 KiB (1 << 16)
        // input and output buffers, so no real decoding happens.
        ShadowMediaCodec.addDecoder(mimeType, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 10 ms of looper time plus a 2 ms real sleep each, which is
        // about 6 s of wall time for the player's own thread.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // The condition is checked once more after the loop, so one that became true in the last
        // round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
