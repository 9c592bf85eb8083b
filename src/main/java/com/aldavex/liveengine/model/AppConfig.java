/*
 * Plain data holder for app-wide settings: string switches, ad provider names and ad unit
 * identifiers, integer counters and IPTV-related strings. Each value is read and written through
 * its own getter and setter, with no checks, derived values or side effects. Nothing links one
 * field to another, so callers must set every value themselves. Until they do, the Strings and the
 * Boolean are null, the ints are 0 and showBanner is false.
 */
package com.aldavex.liveengine.model;

public class AppConfig {

    /**
     * showLiveTV and showReplay are Strings, not booleans, so callers compare text values and must
     * handle null.
     */
    private String showLiveTV;
    private String showReplay;
    /**
     * This is a boxed Boolean, unlike showBanner. It is null until set, so unboxing the result of
     * getActivityFullScreen in a boolean context then throws NullPointerException.
     */
    private Boolean isActivityFullScreen;
    private boolean showBanner;
    private String adProvider;
    private String facebookIntertitiel;
    private String admobIntertitiel;
    /**
     * These ints default to 0 when never set, and the setters accept any value, including zero or
     * negatives. Code that uses them as divisors or intervals must check them itself.
     */
    private int intertitielBackEvery;
    private int displayIntertitielStreaming;
    private int adEvery;
    private int intertitielPlayEvery;
    /**
     * The iptv* strings are independent fields. Nothing here joins iptvKeyPrefix, iptvKeySuffix or
     * iptvId, so any combination is built by the caller.
     */
    private String iptvAddUser;
    private String iptvRemovedUser;
    private String iptvKeyPrefix;
    private String iptvKeySuffix;
    private String iptvPackage;
    private String filmonrequest;

    private int displayIntertitielNewsVideoEvery;

    private String iptvId;

    /**
     * adProviderBanner is stored apart from adProvider, so the banner provider and the
     * interstitial provider can hold different text.
     */
    private String adProviderBanner;

    private String admobBanner;

    /**
     * admobNativeAd and nativeAdType are stored exactly as given. This class does not check
     * nativeAdType against any set of allowed values.
     */
    private String admobNativeAd;
    private String nativeAdType;
    private String facebookBanner;
    private String displayPopupInfo;
    private String currentPackageName;


    public int getAdEvery() {
        return adEvery;
    }

    public void setAdEvery(int adEvery) {
        this.adEvery = adEvery;
    }

    public int getIntertitielPlayEvery() {
        return intertitielPlayEvery;
    }

    public void setIntertitielPlayEvery(int intertitielPlayEvery) {
        this.intertitielPlayEvery = intertitielPlayEvery;
    }

    public void setShowLiveTV(String showLiveTV) {
        this.showLiveTV = showLiveTV;
    }

    public String getShowLiveTV() {
        return showLiveTV;
    }

    /**
     * This is the bean-style getter for the primitive showBanner, which reads false when never
     * set.
     */
    public boolean isShowBanner() {
        return showBanner;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public int getIntertitielBackEvery() {
        return intertitielBackEvery;
    }

    public void setIntertitielBackEvery(int intertitielBackEvery) {
        this.intertitielBackEvery = intertitielBackEvery;
    }

    public int getDisplayIntertitielStreaming() {
        return displayIntertitielStreaming;
    }

    public void setDisplayIntertitielStreaming(int displayIntertitielStreaming) {
        this.displayIntertitielStreaming = displayIntertitielStreaming;
    }

    public String getIptvAddUser() {
        return iptvAddUser;
    }

    public void setIptvAddUser(String iptvAddUser) {
        this.iptvAddUser = iptvAddUser;
    }

    public String getIptvRemovedUser() {
        return iptvRemovedUser;
    }

    public void setIptvRemovedUser(String iptvRemovedUser) {
        this.iptvRemovedUser = iptvRemovedUser;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }

    public String getFacebookIntertitiel() {
        return facebookIntertitiel;
    }

    public void setFacebookIntertitiel(String facebookIntertitiel) {
        this.facebookIntertitiel = facebookIntertitiel;
    }

    public String getAdmobIntertitiel() {
        return admobIntertitiel;
    }

    public void setAdmobIntertitiel(String admobIntertitiel) {
        this.admobIntertitiel = admobIntertitiel;
    }

    public String getIptvKeyPrefix() {
        return iptvKeyPrefix;
    }

    public void setIptvKeyPrefix(String iptvKeyPrefix) {
        this.iptvKeyPrefix = iptvKeyPrefix;
    }

    public String getIptvKeySuffix() {
        return iptvKeySuffix;
    }

    public void setIptvKeySuffix(String iptvKeySuffix) {
        this.iptvKeySuffix = iptvKeySuffix;
    }

    public int getDisplayIntertitielNewsVideoEvery() {
        return displayIntertitielNewsVideoEvery;
    }

    public String getIptvPackage() {
        return iptvPackage;
    }

    public void setIptvPackage(String iptvPackage) {
        this.iptvPackage = iptvPackage;
    }

    public String getIptvId() {
        return iptvId;
    }

    public void setIptvId(String iptvId) {
        this.iptvId = iptvId;
    }

    public void setDisplayIntertitielNewsVideoEvery(int displayIntertitielNewsVideoEvery) {
        this.displayIntertitielNewsVideoEvery = displayIntertitielNewsVideoEvery;
    }

    public String getAdProviderBanner() {
        return adProviderBanner;
    }

    public void setAdProviderBanner(String adProviderBanner) {
        this.adProviderBanner = adProviderBanner;
    }

    public String getAdmobBanner() {
        return admobBanner;
    }

    public void setAdmobBanner(String admobBanner) {
        this.admobBanner = admobBanner;
    }

    /**
     * This setter and setFacebookBanner take a parameter named value but otherwise act like the
     * others: a plain assignment with no return value.
     */
    public void setAdmobNativeAd(String value) {
        admobNativeAd = value;
    }

    public String getAdmobNativeAd() {
        return admobNativeAd;
    }
    public String getNativeAdType() {
        return nativeAdType;
    }

    public void setNativeAdType(String nativeAdType) {
        this.nativeAdType = nativeAdType;
    }

    public String getFacebookBanner() {
        return facebookBanner;
    }

    public void setFacebookBanner(String value) {
        facebookBanner = value;
    }

    public String getDisplayPopupInfo() {
        return displayPopupInfo;
    }

    public void setDisplayPopupInfo(String displayPopupInfo) {
        this.displayPopupInfo = displayPopupInfo;
    }

    public String getCurrentPackageName() {
        return currentPackageName;
    }

    public void setCurrentPackageName(String currentPackageName) {
        this.currentPackageName = currentPackageName;
    }

    public String getShowReplay() {
        return showReplay;
    }

    public void setShowReplay(String showReplay) {
        this.showReplay = showReplay;
    }

    /**
     * Bean naming maps this getter/setter pair to a property called activityFullScreen, while the
     * field is named isActivityFullScreen. Tools that bind by field name and tools that bind by
     * accessor therefore see different names.
     */
    public Boolean getActivityFullScreen() {
        return isActivityFullScreen;
    }

    public void setActivityFullScreen(Boolean activityFullScreen) {
        isActivityFullScreen = activityFullScreen;
    }

    public void setFilmonrequest(String value){
        this.filmonrequest = value;
    }
    public String getFilmonrequest(){
        return filmonrequest;
    }
}
