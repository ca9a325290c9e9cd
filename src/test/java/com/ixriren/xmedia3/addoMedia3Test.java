/*
 * Robolectric tests of the addoMedia3 view wrapper. Each test gets a fresh BA over a started
 * Activity and a view initialized with the prefix "View". The tests check that the wrapper's
 * setters reach the underlying PlayerView, which they read back through getObject. The last test
 * also shows how a player is attached to one PlayerView and then moved to another.
 */
package com.ixriren.xmedia3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import androidx.media3.ui.PlayerView;

import anywheresoftware.b4a.BA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class addoMedia3Test {
    private BA ba;
    private final addoMedia3 view = new addoMedia3();

    @Before
    public void setUp() {
        ba = new BA(Robolectric.buildActivity(Activity.class).setup().get(), this);
        view._initialize(ba, null, "View");
    }

    @Test
    public void resizeModeNamesSelectTheirModesAndAnUnknownNameThrows() {
        String[] names = {"FIT", "FIXED_WIDTH", "FIXED_HEIGHT", "FILL", "ZOOM"};
        // The names map by their order to modes 0 to 4, so FIT gives 0 and ZOOM gives 4, matching
        // AspectRatioFrameLayout's RESIZE_MODE_* values.
        for (int mode = 0; mode < names.length; mode++) {
            view.setResizeMode(names[mode]);
            assertEquals(mode, view.getObject().getResizeMode());
        }
        // An unrecognised name must throw some RuntimeException rather than fall back to a mode.
        assertThrows(RuntimeException.class, () -> view.setResizeMode("STRETCH"));
    }

    @Test
    public void controllerSettings() {
        view.setUseController(false);
        view.setControllerTimeout(1234);
        assertFalse(view.getUseController());
        assertEquals(1234, view.getControllerTimeout());
    }

    @Test
    public void showBufferingTakesThreeNamesAndKeepsItsSettingForAnother() throws Exception {
        // The setting is read from PlayerView's private showBuffering field by reflection, so
        // renaming that field in Media3 breaks this test.
        Field showBuffering = PlayerView.class.getDeclaredField("showBuffering");
        showBuffering.setAccessible(true);
        String[] names = {"NEVER", "PLAYING", "ALWAYS", "SOMETIMES"};
        for (int i = 0; i < names.length; i++) {
            view.setShowBuffering(names[i]);
            // For i from 0 to 2 the expected value is i (NEVER 0, WHEN_PLAYING 1, ALWAYS 2). For
            // SOMETIMES, i is 3 and min caps the expectation at 2, the value left by ALWAYS, so an
            // unknown name changes nothing.
            assertEquals(Math.min(i, PlayerView.SHOW_BUFFERING_ALWAYS), showBuffering.getInt(view.getObject()));
        }
    }

    @Test
    public void setPlayerAndSwitchPlayerViewMoveThePlayer() {
        addoPlayer player = new addoPlayer();
        player.Initialize(ba, "Player");
        view.setPlayer(player);
        assertSame(player.player, view.getObject().getPlayer());
        PlayerView other = new PlayerView(ba.context);
        // Passing the view's own PlayerView as the old view detaches the player from it and
        // attaches the player to other.
        view.SwitchPlayerView(player, view.getObject(), other);
        assertNull(view.getObject().getPlayer());
        assertSame(player.player, other.getPlayer());
        // The player is released by hand, since this class has no @After.
        player.Release();
    }
}
