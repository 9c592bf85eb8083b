/*
 * Request body holding an email and a device id. @SerializedName maps the fields to the JSON keys
 * email and device_id. @Expose matters only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. The setters return this for chaining.
 */
package com.aldavex.liveengine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnlockData {
    @SerializedName("email")
    @Expose
    String email;
    @SerializedName("device_id")
    @Expose
    String deviceId;

    public UnlockData(String email, String deviceId) {
        this.email = email;
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public UnlockData setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public UnlockData setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }
}
