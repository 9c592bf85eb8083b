/*
 * Holds one live channel as read from the database: its id and title, display values such as logos
 * and the primary color, flags kept as Strings, and the Stream links to play. It has no logic of
 * its own. Every value passes through plain getters and setters, and being Serializable lets the
 * whole object, streams included, travel in an intent extra.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;
import java.util.List;

/**
 * A live TV channel from the "channels-live" node. The flags are Strings compared with "true".
 */
public class Channel implements Serializable {

    private String id;
    private String title;
    /**
     * "playstore" or "referer" for the special channels, null otherwise.
     */
    private String type;
    private String hidden;
    /**
     * MainViewModel calls equals on it without a null check, so it reads "false" until set.
     */
    private String requireUnlock = "false";
    /**
     * Players use only the first entry, so the order of this list decides what plays:
     * MyPlayerView.play takes get(0) and does nothing when the list is null or empty.
     */
    private List<Stream> streams;
    /**
     * A "#RRGGBB" color.
     */
    private String primaryColor;
    private String showprogram;
    private String logo;
    private String logoTransparent;
    private String packageName;

    /**
     * The public no-argument constructor and the getter and setter pairs are what Firebase object
     * mapping needs to build an instance from a database node.
     */
    public Channel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns null only after setRequireUnlock(null), since the field starts at "false" and
     * nothing else changes it.
     */
    public String getRequireUnlock() {
        return requireUnlock;
    }

    public void setRequireUnlock(String requireUnlock) {
        this.requireUnlock = requireUnlock;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getShowprogram() {
        return showprogram;
    }

    public void setShowprogram(String showprogram) {
        this.showprogram = showprogram;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoTransparent() {
        return logoTransparent;
    }

    public void setLogoTransparent(String logoTransparent) {
        this.logoTransparent = logoTransparent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
