package com.aldavex.liveengine.push;

/**
 * Class to define attributes to be used in the notification
 **/
public class NotificationMessage {
    String id;
    String title;
    String url;
    String shortDescription;
    String imageUrl;
    String packageName;
    String facebookLive;
    String source;
    String status;
    String liveId;
    String type;
    String liveWeb;
    /**
     * False unless the payload sends "true".
     */
    boolean vibrateEnabled;
}
