/*
 * Carries one news article for the news list and for favourites. As a Room entity its fields
 * become the columns of the news table, and Serializable lets it travel in an intent extra.
 */
package com.aldavex.liveengine.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A news item from the "news" node. Favourites are stored in the news table, keyed by the URL.
 * The date is in epoch seconds.
 */
@Entity(tableName = "news")
public class News implements Serializable {

    /**
     * Not the key: two items with different ids but the same URL map to the same row.
     */
    private String id;
    /**
     * Being the primary key, the URL must be set before the item is written to the table, and each
     * URL is stored at most once.
     */
    @PrimaryKey
    @NonNull
    private String url;
    private String title;
    private String image;
    private String sourceLogo;
    private String source;
    private long date;
    /**
     * Read through isJSEnabled, so bean-style mappers see the property as "JSEnabled".
     */
    private boolean JSEnabled;

    public News() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isJSEnabled() {
        return JSEnabled;
    }

    public void setJSEnabled(boolean JSEnabled) {
        this.JSEnabled = JSEnabled;
    }
}
