/*
 * End-to-end Robolectric tests of addoPlayer, using the decoders from TestHost. The test instance
 * itself is the event target for the prefix "P", so the _p_* methods either record event names or
 * capture the map that a request delivers. play prepares and starts a source and waits for its
 * first event, and deliver runs a request and waits for its map. All waiting goes through
 * TestHost.waitFor, which also runs the main looper that delivers the events.
 */
package com.ixriren.xmedia3;

import static com.ixriren.xmedia3.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.UdpDataSource;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class addoPlayerTest {
    /**
     * The path is relative to the working directory, so the tests must run from the module's root.
     */
    private static final String MEDIA = new java.io.File("src/test/resources/media").getAbsolutePath();
    private static final String URI = "file://" + MEDIA + "/";
    /**
     * Filled by the _p_* subs on the main looper and polled by waitFor on the same test thread, so
     * no locking is involved.
     */
    private final java.util.List<String> events = new ArrayList<>();
    /**
     * Holds whichever map the last metadata or track-list event delivered.
     */
    private java.util.Map<Object, Object> delivered;
    private final addoPlayer player = new addoPlayer();

    public void _p_ready() {
        events.add("ready");
    }

    public void _p_complete() {
        events.add("complete");
    }

    /**
     * Only the fact of the error is recorded. The message is ignored.
     */
    public void _p_error(String message) {
        events.add("error");
    }

    public void _p_metadata(Map map) {
        delivered = map.getObject();
    }

    public void _p_getaudiolanguages(Map map) {
        delivered = map.getObject();
    }

    public void _p_getvideosubtitles(Map map) {
        delivered = map.getObject();
    }

    @Before
    public void setUp() {
        TestHost.registerDecoders();
        // Each test gets a fresh activity-backed BA with this test object as its event target.
        player.Initialize(new BA(Robolectric.buildActivity(Activity.class).setup().get(), this), "P");
    }

    @After
    public void tearDown() {
        // This also runs after transportAndState has already released the player, so a second
        // Release has to be tolerated.
        player.Release();
    }

    private void play(Object source) throws Exception {
        // The list is cleared first so the wait sees only this source's events. It returns at the
        // first event, which is ready on success or error on failure.
        events.clear();
        player.Prepare(source);
        player.Play();
        waitFor(() -> !events.isEmpty());
    }

    private String deliver(Runnable request) throws Exception {
        // Reset to null so a map left by an earlier request cannot end the wait at once.
        delivered = null;
        request.run();
        waitFor(() -> delivered != null);
        // Tests compare this text, so their expected strings fix both the entries and their order.
        return delivered.toString();
    }

    /**
     * Gives the language of the first format in the first selected group of the type. It gives
     * null when no group of that type is selected, as after subtitles are disabled.
     */
    private String selectedLanguage(int trackType) {
        for (Tracks.Group group : player.player.getCurrentTracks().getGroups())
            if (group.getType() == trackType && group.isSelected())
                return group.getTrackFormat(0).language;
        return null;
    }

    private static void send(byte[] data, int offset, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sends at most 1316 bytes, seven 188-byte transport stream packets, starting at
            // offset. The packet is shorter when fewer bytes remain.
            socket.send(new DatagramPacket(data, offset, Math.min(1316, data.length - offset),
                    InetAddress.getLoopbackAddress(), port));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void fileSourcePlaysToCompleteWithReadyFirst() throws Exception {
        play(player.CreateFileSource(MEDIA, "a.wav"));
        assertTrue(player.getIsPlaying());
        // Right after ready the player is already playing, and the duration of a.wav reads 1000
        // ms.
        assertEquals(1000, player.getDuration());
        waitFor(() -> events.contains("complete"));
        // Expects ready strictly before complete, each exactly once.
        assertEquals("[ready, complete]", events.toString());
    }

    @Test
    public void assetsAreReadFromTheApkOrTheVirtualAssetsFolder() throws Exception {
        // Both names differ in case from the file a.wav. Assets are packed and unpacked under
        // lowercase names, so each name still resolves, once from the APK and once from the
        // unpacked folder.
        play(player.CreateFileSource(File.getDirAssets(), "A.wav"));
        assertEquals("[ready]", events.toString());
        File.virtualAssetsFolder = MEDIA;
        try {
            play(player.CreateFileSource(File.getDirAssets(), "A.WAV"));
        } finally {
            // Restored in finally because the field is static and would otherwise leak into later
            // tests.
            File.virtualAssetsFolder = null;
        }
        assertEquals("[ready]", events.toString());
    }

    @Test
    public void listSourcePlaysItsItemsInTurn() throws Exception {
        List sources = new List();
        sources.Initialize();
        sources.Add(player.CreateUriSource(URI + "a.wav"));
        sources.Add(player.CreateUriSource(URI + "a.wav"));
        // The list holds a.wav twice. The index starts at 0 and turns to 1 once the first item
        // ends, after about 1 s.
        play(player.CreateListSource(sources));
        assertEquals(0, player.getCurrentMediaItemIndex());
        waitFor(() -> player.getCurrentMediaItemIndex() == 1);
    }

    @Test
    public void adaptiveSourcesReportTheirManifestsDurations() throws Exception {
        play(player.CreateHLSSource(URI + "hls.m3u8"));
        assertEquals("[ready]", events.toString());
        // Each manifest declares its own duration: 1500, 2500 and 3500 ms. The later sources are
        // prepared over the current one and polled by duration, since no events are awaited for
        // them.
        assertEquals(1500, player.getDuration());
        player.Prepare(player.CreateDashSource(URI + "dash.mpd"));
        waitFor(() -> player.getDuration() == 2500);
        player.Prepare(player.CreateSmoothStreamingSource(URI + "ss.xml"));
        waitFor(() -> player.getDuration() == 3500);
    }

    @Test
    public void udpSourcePlaysTransportStreamDatagrams() throws Exception {
        byte[] ts = Files.readAllBytes(Paths.get(MEDIA, "seg.bin"));
        // The URI and the port argument both name 1234, which is where send below delivers.
        player.Prepare(player.CreateUdpStreamingSource("udp://127.0.0.1:1234", 1234));
        int[] sent = {0};
        waitFor(() -> {
            // Each poll sends the next 1316-byte chunk of seg.bin. The % wraps the offset so the
            // stream repeats until the video height reads 120. For example, the offsets run 0,
            // 1316, 2632 and so on.
            send(ts, sent[0]++ * 1316 % ts.length, 1234);
            return player.GetvideoFormatHeight() == 120;
        });
    }

    @Test
    public void udpDataSourceReadsWholeDatagramsOnAnyPort() throws Exception {
        // Port 1235 keeps this test apart from the 1234 stream above.
        UdpDataSource source = player.createudpdatasource(1235);
        source.open(new DataSpec(Uri.parse("udp://127.0.0.1:1235")));
        send(new byte[1316], 0, 1235);
        // A single read of up to 2048 bytes returns the whole 1316-byte datagram.
        assertEquals(1316, source.read(new byte[2048], 0, 2048));
        source.close();
    }

    @Test
    public void rtspAndRtmpSourcesReportTheirError() throws Exception {
        play(player.CreateRtspStreamingSource("rtsp://localhost/live"));
        // With nothing serving these URIs, each source's only event is error, with no ready before
        // it.
        assertEquals("[error]", events.toString());
        play(player.CreateRtmpStreamingSource("rtmp://localhost/live"));
        assertEquals("[error]", events.toString());
    }

    @Test
    public void transportAndState() throws Exception {
        play(player.CreateFileSource(MEDIA, "a.wav"));
        player.Pause();
        assertFalse(player.getIsPlaying());
        // The seek happens while paused, so the position reads back as exactly 500 ms.
        player.setPosition(500);
        assertEquals(500, player.getPosition());
        player.setVolume(0.5f);
        player.setPlaybackSpeed(2f);
        player.setReapeatMode(Player.REPEAT_MODE_ONE);
        player.VideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // These settings are checked on the underlying ExoPlayer, reached through the player
        // field.
        assertEquals(0.5f, player.getVolume(), 0);
        assertEquals(2f, player.player.getPlaybackParameters().speed, 0);
        assertEquals(Player.REPEAT_MODE_ONE, player.player.getRepeatMode());
        assertEquals(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, player.player.getVideoScalingMode());
        player.Stop();
        assertEquals(Player.STATE_IDLE, player.player.getPlaybackState());
        // After Stop the state is idle and the position reads 0, not the 500 set above.
        assertEquals(0, player.getPosition());
        player.Release();
        assertTrue(player.player.isReleased());
    }

    @Test
    public void videoSizeAndTrackListsOfAnMp4() throws Exception {
        play(player.CreateFileSource(MEDIA, "v.mp4"));
        // v.mp4 is 160x120 and carries English and French audio and text tracks. Each list is
        // keyed by language code.
        assertEquals("160x120", player.GetvideoFormatwidth() + "x" + player.GetvideoFormatHeight());
        assertEquals("{en=2, fr=3}", deliver(player::GetAudioTracksLanguages));
        assertEquals("{en=4, fr=5}", deliver(player::GetVideoTrackSubtitles));
    }

    @Test
    public void preferredLanguagesAndSubtitlesSelectTracks() throws Exception {
        play(player.CreateFileSource(MEDIA, "v.mp4"));
        // Language preferences change the selection on the player's thread, so each result is
        // polled until the selected group's language follows.
        player.preferedAudioLanguage("fr");
        waitFor(() -> "fr".equals(selectedLanguage(C.TRACK_TYPE_AUDIO)));
        player.preferedtextLanguage("fr");
        waitFor(() -> "fr".equals(selectedLanguage(C.TRACK_TYPE_TEXT)));
        player.EnableSubtitles(false);
        // Turning subtitles off leaves no text group selected.
        waitFor(() -> selectedLanguage(C.TRACK_TYPE_TEXT) == null);
    }

    @Test
    public void trackMetadataDeliversTheTags() throws Exception {
        play(player.CreateFileSource(MEDIA, "v.mp4"));
        assertEquals("{Title=Test Tone, AlbumArtist=Futurec, AlbumTitle=Samples, Genre=Test}",
                deliver(player::TrackMetadata));
    }
}
