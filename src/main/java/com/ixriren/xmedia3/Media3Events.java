/*
 * Turns the player's listener callbacks into B4A events named by the event prefix plus a suffix.
 * Every event goes through raiseEventFromDifferentThread, so the subs run later on the main thread
 * rather than inside the callback.
 */
package com.ixriren.xmedia3;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import anywheresoftware.b4a.BA;

/**
 * The listener that InitializeCustom adds to the player: it raises _ready when the player is ready
 * to play, _complete when playback ends and _error, with the error's message, when it fails.
 */
public class Media3Events implements Player.Listener {
    private final BA b4a;
    private final String eventName;

    public Media3Events(BA ba, String eventName) {
        b4a = ba;
        this.eventName = eventName;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Other states, such as buffering and idle, raise nothing. The player can enter
        // STATE_READY again after buffering, so _ready may fire more than once.
        if (playbackState == Player.STATE_READY)
            raise("_ready");
        else if (playbackState == Player.STATE_ENDED)
            raise("_complete");
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        raise("_error", error.getMessage());
    }

    private void raise(String suffix, Object... params) {
        // Passing false for throwErrorIfMissingSub means an app without the sub simply gets no
        // event.
        b4a.raiseEventFromDifferentThread(this, null, 0, eventName + suffix, false, params);
    }
}
