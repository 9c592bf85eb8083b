/*
 * Holds two token strings behind plain accessors. Both stay null until set, and nothing here
 * checks their contents.
 */
package com.aldavex.liveengine.model;

public class Config {

    private String yacineToken;
    private String hoolaToken;

    public String getYacineToken() {
        return yacineToken;
    }

    public void setYacineToken(String yacineToken) {
        this.yacineToken = yacineToken;
    }

    public String getHoolaToken() {
        return hoolaToken;
    }

    public void setHoolaToken(String hoolaToken) {
        this.hoolaToken = hoolaToken;
    }
}
