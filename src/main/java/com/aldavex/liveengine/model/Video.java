/*
 * Holds one replay video, either read from the database or stored in the Video table as a saved
 * item. Room maps every field except order to a column. order exists only in memory to sort videos
 * that come from the database.
 */
package com.aldavex.liveengine.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A replay video. Stored in the Video table, whose columns are the fields below except order.
 * Dates are epoch seconds.
 */
@Entity
public class Video implements Serializable {

    /**
     * The Room key: insertAll with REPLACE overwrites a stored video with the same id, and
     * loadAllByIds matches on this value, so it must be set before the video is saved.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String identifier;
    private String title;
    private String channelName;
    private long date;
    private String duration;
    private String image;
    private long viewCount;
    private long insertDate;
    private String sourceLogo;
    private String thumbnail;
    /**
     * Comes from the Firebase data only and is not a column of the Video table. 0 means no order.
     */
    @Ignore
    private int order;

    /**
     * Room and Firebase both build instances through this empty constructor and then the setters,
     * which is why every column has a public setter.
     */
    public Video() {
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Videos read back from the Video table always return 0 here, because the column does not
     * exist and Room leaves the field at its default.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
