/*
 * Stand-in for ExoPlayer's cast extension SessionAvailabilityListener (not the real extension).
 */
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
