/*
 * Stand-in for ExoPlayer's cast extension CastPlayer (not the real extension): a cast device that
 * is never found. No session ever becomes available, so the listener is never called and nothing
 * is loaded.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

public class CastPlayer {

    public CastPlayer(CastContext castContext) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
    }

    /**
     * The listener is dropped and hears nothing; the real CastPlayer reports remote playback state
     * to it.
     */
    public void addListener(Player.EventListener listener) {
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
    }

    /**
     * Does nothing: there is no session to load into.
     */
    public void loadItem(MediaQueueItem item, long positionMs) {
    }

    /**
     * Does nothing: there is no session to leave.
     */
    public void release() {
    }
}
