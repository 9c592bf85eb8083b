/*
 * Holds one link for a channel or radio, together with its status text, fail count and source. It
 * is plain data. Players read the link, and callers use status and failcount to pick which stream
 * comes first.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;

/**
 * One playable link of a channel or a radio. Serializable because it travels inside the Channel
 * and Radio intent extras.
 */
public class Stream implements Serializable {

    private String link;
    /**
     * "LIVE", "FORCED", "FAILED", or a text containing "VLC".
     */
    private String status;
    /**
     * A number kept as a String; callers parse it to sort streams.
     */
    private String failcount;
    private String source;

    public Stream() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the raw text. Integer.parseInt throws NumberFormatException on null or non-digit
     * values, so code that sorts by it has to handle both.
     */
    public String getFailcount() {
        return failcount;
    }

    public void setFailcount(String failcount) {
        this.failcount = failcount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
