/*
 * Holds one radio station, with its name, two logos and the links it can be played from. It is
 * only data. RadioService reads it from the intent extra and uses the first stream.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;
import java.util.List;

/**
 * A radio station from the "radios" node. Serializable because it is passed as the RADIO_EXTRA.
 */
public class Radio implements Serializable {

    private String name;
    private String logo;
    private String logoNegative;
    /**
     * RadioService plays getStreams().get(0).getLink() when started without an action, so this
     * list must hold at least one stream.
     */
    private List<Stream> streams;

    public Radio() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoNegative() {
        return logoNegative;
    }

    public void setLogoNegative(String logoNegative) {
        this.logoNegative = logoNegative;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }
}
