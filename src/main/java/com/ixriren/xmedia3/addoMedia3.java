/*
 * Wraps a Media3 PlayerView as a B4A view that can be created in code or from the visual designer
 * and bound to an addoPlayer. _initialize builds the PlayerView and registers the wrapper.
 * DesignerCreateView then swaps the designer's placeholder for it and applies the ResizeMode
 * property. The setters forward to the wrapped view, so they need _initialize to have run first.
 */
package com.ixriren.xmedia3;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.CustomViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

@BA.Author("SampleAuthor")
@BA.ShortName("Media3PlayerView")
@BA.Version(1.2f)
@BA.DesignerProperties(values = {
        @BA.Property(key = "ResizeMode", displayName = "Resize Mode", fieldType = "String", defaultValue = "FIT",
                list = "FIT|FILL|ZOOM|FIXED_WIDTH|FIXED_HEIGHT")})
public class addoMedia3 extends ViewWrapper<PlayerView> implements Common.DesignerCustomView {


    @Override
    public void DesignerCreateView(PanelWrapper base, LabelWrapper lw, Map props) {
        // The placeholder panel laid out in the designer is replaced by the PlayerView, which
        // takes its place in the layout.
        CustomViewWrapper.replaceBaseWithView2(base, getObject());
        setResizeMode((String) props.Get("ResizeMode"));
    }

    @Override
    public void _initialize(BA ba, Object tag, String defaultEvent) {
        PlayerView playerView = new PlayerView(ba.context);

        // The event name is lower-cased with the B4A culture before registration.
        defaultEvent = defaultEvent.toLowerCase(BA.cul);
        setObject(playerView);
        innerInitialize(ba, defaultEvent, true);
    }

    public void setResizeMode(String mode) {
        try {

            // Reflection turns the designer text into a constant: "ZOOM" reads
            // AspectRatioFrameLayout.RESIZE_MODE_ZOOM. A name with no such field fails here and is
            // rethrown unchecked.
            getObject().setResizeMode(AspectRatioFrameLayout.class.getField("RESIZE_MODE_" + mode).getInt(null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setUseController(boolean useController) {
        getObject().setUseController(useController);
    }

    public boolean getUseController() {
        return getObject().getUseController();
    }

    public void setControllerTimeout(int timeoutMillis) {
        getObject().setControllerShowTimeoutMs(timeoutMillis);
    }

    public int getControllerTimeout() {
        return getObject().getControllerShowTimeoutMs();
    }

    public void setShowBuffering(String value) {
        try {
            // Any value other than NEVER, PLAYING or ALWAYS leaves the current buffering setting
            // unchanged.
            if (value.equals("NEVER"))
                getObject().setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
            if (value.equals("PLAYING"))
                getObject().setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            if (value.equals("ALWAYS"))
                getObject().setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void SwitchPlayerView(addoPlayer player, Object previousPlayerView, Object targetPlayerView) {
        // Both view arguments are cast to PlayerView, and the player's output moves from the first
        // view to the second.
        PlayerView.switchTargetView(player.player, (PlayerView) previousPlayerView, (PlayerView) targetPlayerView);
    }

    public void setPlayer(addoPlayer player) {
        getObject().setPlayer(player.player);
    }

}
