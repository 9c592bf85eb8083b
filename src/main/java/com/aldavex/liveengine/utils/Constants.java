package com.aldavex.liveengine.utils;

/**
 * Primitive and String constants here are inlined into callers at compile time.
 */
public class Constants {
    /**
     * Label prefix for the app version name
     */
    public static final String APP_VERSION_NAME = "Version: ";

    /**
     * Configure Intent with a URL containing HTML content.
     */
    public final static int INTENT_OPEN_IN_BROWSER_REQUEST_CODE = 400;

    /**
     * Configure Intent with a URL containing video stream address
     */
    public final static int INTENT_OPEN_VIDEO_REQUEST_CODE = 502;

    /**
     * Key preference team prompted
     */
    public static final String KEY_PREFERENCE_TEAM_PROMPTED = "team_prompted";


    /**
     * Return the maximum time in millisecond to consider that a retreive parse or whatever request has
     * failed and should be retried
     */
    public static final int NETWORK_TIMEOUT_THRESHOLD = 25000;
    /**
     * Reference to get connection status
     */
    public static final String REFERENCE_CONNECTION_STATUS = ".info/connected";

    /**
     * Key needed to get access to YouTube Data API
     */
    public static final String API_KEY_YOUTUBE_DATA = "YOUR_YOUTUBE_DATA_API_KEY";

}
