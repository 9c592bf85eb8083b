/*
 * Decides, from counters and intervals kept in the private SharedPreferences file "prefs", whether
 * an interstitial or banner ad should be shown, and saves the remote AppConfig values into that
 * same file. saveAdsConfig writes the every-N intervals that the show methods later read, so each
 * interval keeps its default until saveAdsConfig has run. The news-video, streaming and back
 * checks each bump their own stored counter on every call, so each call counts as one event. The
 * play check instead relies on a counter kept by its caller.
 */
package com.aldavex.liveengine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldavex.liveengine.model.AppConfig;

public class AdsUtil {

    // Storage preference identifier
    private static final String AD_PROVIDER = "ad_provider";

    private static final String FACEBOOK_INTERTITIEL = "facebook_intertitiel";

    private static final String ADMOB_INTERTITIEL = "admob_intertitiel";

    private static final String SHOW_BANNER = "show_banner";

    /**
     * Name of the preferences file that every method here reads or writes; ConfigUtil also opens a
     * file under the same name.
     */
    public static final String PREFS = "prefs";

    public static final String IPTV_KEY_PREFIX = "iptv_key_preffix";

    public static final String IPTV_KEY_SUFFIX = "iptv_key_suffix";

    private static final String IPTV_PACKAGE = "iptv_package";

    private static final String IPTV_ID = "iptv_id";

    public static final String IPTV_ADD_USER = "iptv_add_user";

    public static final String IPTV_REMOVE_USER = "iptv_remove_user";

    /**
     * The INTERTITIEL_* keys hold the every-N interval for each placement; saveAdsConfig writes
     * them and the matching show method reads them.
     */
    public static final String INTERTITIEL_BACK = "interttitiel_back";

    public static final String INTERTITIEL_EVERY = "interttitiel_every";

    public static final String ADS_EVERY = "ads_every";

    public static final String INTERTITIEL_STREAMING = "interttitiel_streaming";

    public static final String INTERTITIEL_PLAY = "interttitiel_play";





    /**
     * Configuration des clés de stockage des préférences (Video/NewsVideo)
     */
    public static final String ADS_INTERTIEL_NEWS_VIDEO_CONFIG = "ads_intertitiel";

    /**
     * Configuration des clés de stockage des préférences
     */
    public static final String ADS_INTERTIEL_BACK_CONFIG = "ads_intertitiel_back";

    /**
     * Configuration des clés de stockage des préférences (streaming)
     */
    public static final String ADS_INTERTIEL_STREAMING = "ads_intertitiel_streaming";


    /**
     * Décide d'afficher ou non les Ads Intertitiels NewsVideo
     * @return true or false
     */
    public static boolean showIntertielNewsVideoAds(Context context) {

        //Augmentation de compteur
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        //Intertitiel display every ??
        int display_interstiel_every = prefs.getInt(INTERTITIEL_EVERY, 2);
        //limit
        if (display_interstiel_every == 0)
            display_interstiel_every = 1;
        //Valeur du compteur
        int  counter = prefs.getInt(ADS_INTERTIEL_NEWS_VIDEO_CONFIG, 0);
        // The counter is bumped before the test, so with an interval of 3 the stored value runs 0
        // to 1 (no ad), then 2 (no ad), then 3, which is saved as 0 (ad).
        counter++;

        // The counter is saved reduced modulo the interval, keeping it in 0..interval-1; apply
        // updates the in-memory value at once, so an immediate second call already sees it.
        SharedPreferences.Editor editor = prefs.edit();
        //Actualisation de counter
        editor.putInt(ADS_INTERTIEL_NEWS_VIDEO_CONFIG, counter % display_interstiel_every).apply();

        return counter % display_interstiel_every == 0;
    }

    /**
     * Décide d'afficher ou non le Banner
     * @return true or false
     */
    public static boolean showBanner(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        return prefs.getBoolean(SHOW_BANNER, true);

    }

    /**
     * Décide d'afficher ou non les Ads Intertitiels
     * @return true or false
     */
    public static boolean showIntertielAdsStreaming(Context context) {

        //Augmentation de compteur
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        //Intertitiel display every ??
        int display_interstiel_every = prefs.getInt(INTERTITIEL_STREAMING, 2);
        //limit
        if (display_interstiel_every == 0)
            display_interstiel_every = 1;
        //Valeur du compteur
        int  counter = prefs.getInt(ADS_INTERTIEL_STREAMING, 0);
        // Uses the same counting scheme as the news-video check but with its own counter key and
        // interval key, so the two placements advance independently; the default interval of 2
        // shows an ad on every second call.
        counter++;

        SharedPreferences.Editor editor = prefs.edit();
        //Actualisation de counter
        editor.putInt(ADS_INTERTIEL_STREAMING, counter % display_interstiel_every).apply();

        return counter % display_interstiel_every == 0;
    }

    /**
     * Décide d'afficher ou non les Ads Interstitiels
     */

    public static boolean showIntertielAdsPlay(Context context, int lastClickCounter) {

        // A null context gives no ad instead of failing on the preferences lookup.
        if(context == null)
            return false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        //Intertitiel display every ??
        int display_interstiel_every = prefs.getInt(INTERTITIEL_PLAY, 5);
        //limit
        if (display_interstiel_every == 0)
            display_interstiel_every = 5;

        // No state is stored here, because the caller supplies the click count. With the default
        // interval of 5, counts 5, 10 and 15 return true, and a count of 0 also returns true. A
        // stored interval of 0 falls back to 5, not 1.
        return lastClickCounter % display_interstiel_every == 0;
    }

    /**
     * Décide d'afficher ou non les Ads Intertitiels à la sortie
     */

    public static boolean showIntertielBack(Context context) {

        if(context == null)
            return false;
        //Augmentation de compteur
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        //Intertitiel display every ??
        int display_interstiel_every = prefs.getInt(INTERTITIEL_BACK, 2);
        //limit
        if (display_interstiel_every == 0)
            display_interstiel_every = 2;
        //Valeur du compteur
        int  counter = prefs.getInt(ADS_INTERTIEL_BACK_CONFIG, 0);
        counter++;

        // Unlike the other counters, the full count is stored rather than its remainder, so it
        // keeps growing and the test relies on the modulo alone; with interval 2, counts 2 and 4
        // show an ad.
        SharedPreferences.Editor editor = prefs.edit();
        //Actualisation de counter
        editor.putInt(ADS_INTERTIEL_BACK_CONFIG, counter).apply();

        return counter % display_interstiel_every == 0;

    }


    /**
     * Copies the AppConfig values into the prefs file through one editor and one apply, so the
     * in-memory preferences change together. Some keys are written as literal strings rather than
     * constants.
     */
    public static void saveAdsConfig(Context context, AppConfig appConfig) {

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(IPTV_KEY_PREFIX, appConfig.getIptvKeyPrefix())
                .putString(IPTV_KEY_SUFFIX, appConfig.getIptvKeySuffix())
                .putString(IPTV_PACKAGE, appConfig.getIptvPackage())
                .putString(IPTV_ID, appConfig.getIptvId())
                .putString(IPTV_ADD_USER, appConfig.getIptvAddUser())
                .putBoolean(SHOW_BANNER, appConfig.isShowBanner())
                .putString(FACEBOOK_INTERTITIEL, appConfig.getFacebookIntertitiel())
                .putString(ADMOB_INTERTITIEL, appConfig.getAdmobIntertitiel())
                .putString(AD_PROVIDER, appConfig.getAdProvider())
                .putString(IPTV_REMOVE_USER, appConfig.getIptvRemovedUser())
                .putString("ad_provider_banner", appConfig.getAdProviderBanner())
                .putString("admob_banner", appConfig.getAdmobBanner())
                .putString("admob_native_ad", appConfig.getAdmobNativeAd())
                .putString("native_ad_type", appConfig.getNativeAdType())
                .putString("facebook_banner", appConfig.getFacebookBanner())
                .putString("display_popup", appConfig.getDisplayPopupInfo())
                .putString("show_live_tv", appConfig.getShowLiveTV())
                .putString("show_replay", appConfig.getShowReplay())
                .putString("filmonrequest", appConfig.getFilmonrequest())
                .putBoolean("is_activity_fullscreen", appConfig.getActivityFullScreen())
                .putString("currentpackagename", appConfig.getCurrentPackageName())
                .putInt(INTERTITIEL_PLAY, appConfig.getIntertitielPlayEvery())
                .putInt(INTERTITIEL_STREAMING, appConfig.getDisplayIntertitielStreaming())
                .putInt(INTERTITIEL_BACK, appConfig.getIntertitielBackEvery())
                .putInt(ADS_EVERY, appConfig.getAdEvery())
                .putInt(INTERTITIEL_EVERY, appConfig.getDisplayIntertitielNewsVideoEvery())
                .apply();


    }
}
