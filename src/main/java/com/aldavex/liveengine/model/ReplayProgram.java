/*
 * Describes one replay program in a list: an order to sort by, a title and logo to show, and the
 * identifier that locates its videos. It is plain data with getters and setters, and Serializable
 * lets it go into an intent extra.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;

/**
 * A replay program from the "replays-tv" node. The identifier is the database path of its videos.
 */
public class ReplayProgram implements Serializable {

    /**
     * Programs are listed by ascending order.
     */
    private int order;
    private String title;
    private String logo;
    private String identifier;

    public ReplayProgram() {
    }

    /**
     * Being an int, an unset order reads 0, so a program without one sorts before every program
     * with a positive order.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
