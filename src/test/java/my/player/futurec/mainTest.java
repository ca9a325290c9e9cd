/*
 * Starts the real main activity in Robolectric with an ACTION_VIEW intent and checks what it
 * produces. It reads back the lines that BA.Log writes under tag B4A through ShadowLog. It also
 * checks the PlayerView's layout params after the designer script has scaled them.
 */
package my.player.futurec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.ixriren.xmedia3.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class mainTest {
    // -Dmedia names the media file or URI that the app starts on.
    private final String media = System.getProperty("media", "src/test/resources/media/a.wav");
    private main activity;

    private void start() {
        // Log output also goes to stdout, so a run shows it.
        ShadowLog.stream = System.out;
        TestHost.registerDecoders();
        // A value containing a colon is parsed as a URI with its own scheme. A plain path becomes
        // an absolute file URI.
        Uri uri = media.contains(":") ? Uri.parse(media) : Uri.fromFile(new File(media).getAbsoluteFile());
        activity = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("B4A").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @After
    public void tearDown() {
        // The activity owns the player, so each test releases it here. start must have run first,
        // or activity is null.
        activity.player.Release();
    }

    @Test
    public void startLogsTheMediaEvents() throws Exception {
        start();
        // Ends once the subtitle list, the last one requested in _player_ready, has been logged,
        // or once an error has.
        TestHost.waitFor(() -> logged("Subtitles") || logged("Error"));
        // Only the default a.wav has a known duration and no video, hence the -1x-1. Other media
        // need only some Ready line.
        assertTrue(logged(media.endsWith("a.wav") ? "Ready: duration 1000 ms, video -1x-1" : "Ready"));
    }

    @Test
    @Config(qualifiers = "w450dp-h1050dp-mdpi")
    public void layoutHoldsThePlayerViewScaledForTheScreen() {
        start();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        PlayerView view = (PlayerView) root.getChildAt(0);
        // FIT is what the view gets from its designer default.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        // The screen is twice the standard one, (450 + 1050) / (320 + 430), so rate 0.3 scales by 1.3.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // At mdpi, pixels equal dips, and the asserted values are 10, 10, 300 and 200 each
        // multiplied by 1.3.
        assertEquals(List.of(13, 13, 390, 260), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
    }
}
