/*
 * States are plain strings rather than an enum, so callers compare them with equals, as
 * startNotify does with PAUSED.
 */
package com.aldavex.liveengine.service;

/**
 * Stores possible states of media player
 */
public class PlaybackStatus {
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String ERROR = "PlaybackStatus_ERROR";
}
