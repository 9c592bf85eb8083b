/*
 * Keeps native-ad placement settings in one static instance that is filled by two paths. with()
 * replaces it by parsing the Remote Config string under native_ad_params as JSON through Gson.
 * getInstance() returns the stored instance or, when none exists, builds one from fixed defaults.
 * Setters return this so they can be chained.
 */
package com.aldavex.liveengine.model;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

public class NativeAdRemoteParams {
    /**
     * These are the values getInstance() assigns to adType. adType is a plain String, so with()
     * stores any other text unchanged.
     */
    public static final String TYPE_AD_ADMOB = "ADMOB";
    public static final String TYPE_AD_FAN = "FAN";

    private static final String KEY_REMOTE = "native_ad_params";

    /**
     * with() overwrites this on every call; getInstance() fills it only while it is null.
     */
    private static NativeAdRemoteParams INSTANCE;
    private boolean show;
    private String adType;
    private String adUnitAdmob;
    private String adUnitFan;
    private int startingPosition;
    private int delta;
    private int count;

    private NativeAdRemoteParams() {
    }

    public static NativeAdRemoteParams with(FirebaseRemoteConfig config) {
        // JSON keys must match the field names. Any field missing from the JSON stays at its Java
        // default rather than the getInstance() default, so {"show":true} gives startingPosition
        // 0. For an empty string Gson returns null, which leaves INSTANCE null, and the next
        // getInstance() then rebuilds the defaults. Malformed JSON throws JsonSyntaxException.
        INSTANCE = new Gson().fromJson(config.getString(KEY_REMOTE), NativeAdRemoteParams.class);
        return INSTANCE;
    }

    public String getAdUnitAdmob() {
        return adUnitAdmob;
    }

    public NativeAdRemoteParams setAdUnitAdmob(String adUnitAdmob) {
        this.adUnitAdmob = adUnitAdmob;
        return this;
    }

    public String getAdUnitFan() {
        return adUnitFan;
    }

    public NativeAdRemoteParams setAdUnitFan(String adUnitFan) {
        this.adUnitFan = adUnitFan;
        return this;
    }

    public static NativeAdRemoteParams getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NativeAdRemoteParams();
            INSTANCE.setAdType(NativeAdRemoteParams.TYPE_AD_ADMOB);
            INSTANCE.setShow(true);
            INSTANCE.setStartingPosition(4);
            INSTANCE.setDelta(6);
            INSTANCE.setCount(6);
            INSTANCE.setAdUnitAdmob("YOUR_ADMOB_NATIVE_AD_UNIT_ID");
            INSTANCE.setAdUnitFan("YOUR_FAN_NATIVE_PLACEMENT_ID");
        }
        return INSTANCE;
    }


    public String getAdType() {
        return adType;
    }

    public NativeAdRemoteParams setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public NativeAdRemoteParams setShow(boolean show) {
        this.show = show;
        return this;
    }

    public int getStartingPosition() {
        return startingPosition;
    }

    public NativeAdRemoteParams setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
        return this;
    }

    public int getDelta() {
        return delta;
    }

    public NativeAdRemoteParams setDelta(int delta) {
        this.delta = delta;
        return this;
    }

    public int getCount() {
        return count;
    }

    public NativeAdRemoteParams setCount(int count) {
        this.count = count;
        return this;
    }
}
