/*
 * Loads batches of AdMob native ads into a LiveData-backed cache and replays them to observers and
 * listeners. A single instance is created by initialize, and setAdsCount must be called before any
 * request. Requests go through a small state machine: loadAds runs a chain of sequential one-ad
 * requests, and a request arriving mid-chain is recorded as a pending state. The chain's next
 * callback honours that state by discarding its partial list and restarting. Finished batches
 * replace the cached list and are reported to optional listeners.
 */
package com.evrodex.nativeads.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AdRepository {
    /**
     * Set only by initialize; getInstance refuses to hand it out before then.
     */
    private static AdRepository INSTANCE;
    private MutableLiveData<List<UnifiedNativeAd>> nativeAds;
    private Context applicationContext;
    private String admobNativeAdUnit;
    private int adsCount;
    private boolean serveTestAds;

    /**
     * Only touched from request methods and SDK callbacks, with no locking.
     */
    private State state;

    private AdLoadedListener adLoadedListener;
    private AdsFinishedLoadingListener adsFinishedLoadingListener;
    private AdsFailedToLoadListener adsFailedToLoadListener;

    /**
     * IDLE means no chain is running and LOADING means a chain is in progress. The two REQUESTING
     * states mark a fresh or cached request made during a chain, to be served when its next
     * callback runs.
     */
    private enum State {
        IDLE,
        LOADING,
        REQUESTING_FRESH,
        REQUESTING_CACHE,
    }

    public static synchronized AdRepository getInstance(){
        if (INSTANCE == null) {
            throw new IllegalStateException("Repository has to be initialized once before any use.");
        }
        return INSTANCE;
    }

    private AdRepository(){
        this.nativeAds = new MutableLiveData<>();
        // -1 marks the count as unset, which checkLegalState rejects until setAdsCount supplies a
        // value of 1 or more.
        this.adsCount = -1;
        this.serveTestAds = false;
        this.state = State.IDLE;
    }

    public static void initialize(Context applicationContext, String admobNativeAdUnit){
        if (INSTANCE == null){
            INSTANCE = new AdRepository();
            // The application context is stored so that an Activity passed in is not kept alive by
            // the singleton.
            INSTANCE.applicationContext = applicationContext.getApplicationContext();
            INSTANCE.admobNativeAdUnit = admobNativeAdUnit;
        } else {
            // A second call throws once either field is set; it only proceeds when both are still
            // null.
            if (INSTANCE.applicationContext != null || INSTANCE.admobNativeAdUnit != null){
                throw new IllegalStateException("Repository has already been initialized once and can't be initialized again.");
            }
            INSTANCE.admobNativeAdUnit = admobNativeAdUnit;
            INSTANCE.applicationContext = applicationContext;
        }
    }

    public void requestAds(){
        checkLegalState();
        if (nativeAds.getValue() == null || nativeAds.getValue().isEmpty()){

            // A chain already running is redirected: its next callback sees REQUESTING_FRESH,
            // destroys its partial list and starts over.
            if (this.state == State.LOADING || this.state == State.REQUESTING_CACHE){
                this.state = State.REQUESTING_FRESH;
            } else {
                loadAds(adsCount, new ArrayList<>());
            }
        } else {
            // Cached ads are re-posted and replayed to the listeners instead of being loaded
            // again. During a load the replay is deferred through REQUESTING_CACHE; a pending
            // fresh request is kept, and its batch answers this request too.
            if (this.state == State.LOADING){
                this.state = State.REQUESTING_CACHE;
            } else if (this.state != State.REQUESTING_FRESH) {
                // Re-posting the same list makes LiveData observers fire again even though nothing
                // changed.
                nativeAds.postValue(nativeAds.getValue());
                if (adLoadedListener != null){
                    for (UnifiedNativeAd nativeAd : nativeAds.getValue()){
                        adLoadedListener.onAdLoaded(nativeAd);
                    }
                }
                if (adsFinishedLoadingListener != null){
                    adsFinishedLoadingListener.onAdsFinishedLoading(nativeAds.getValue(), false);
                }
            }
        }
    }

    public void requestFreshAds(){
        checkLegalState();
        // A pending fresh request is already queued, so a repeated call during it adds nothing.
        if (this.state == State.LOADING || this.state == State.REQUESTING_CACHE){
            this.state = State.REQUESTING_FRESH;
        } else if (this.state == State.REQUESTING_FRESH) {
            // ignore
        } else {
            loadAds(adsCount, new ArrayList<>());
        }
    }

    private void checkLegalState(){
        // adsCount stays at -1 until setAdsCount is called, so requesting first throws here.
        if (adsCount < 1){
            throw new IllegalStateException("Ads count has to be specified before requesting ads");
        }

        if (admobNativeAdUnit == null || admobNativeAdUnit.equals("")){
            throw new IllegalStateException("AdRepository has to be initialized once before any use by calling AdRepository.getInstance().initilize(ADMOB_UNIT_ID)");
        }
    }

    /**
     * Issues one ad request per call and recurses from the SDK callback with one fewer remaining.
     * A count of 3 makes three sequential requests. Failures count down too, so the finished list
     * can hold fewer ads than requested. Pending states are checked first, so a request made
     * mid-chain destroys and discards the partial list.
     */
    private void loadAds(int remainingAdsToLoad, List<UnifiedNativeAd> list){
        if (this.state == State.REQUESTING_FRESH){
            for (UnifiedNativeAd ad : list) ad.destroy();
            this.state = State.IDLE;
            requestFreshAds();
        } else if (this.state == State.REQUESTING_CACHE){
            for (UnifiedNativeAd ad : list) ad.destroy();
            this.state = State.IDLE;
            requestAds();
        } else {

            // Only the first call of a chain moves IDLE to LOADING; recursive calls find LOADING
            // and leave it.
            if (this.state == State.IDLE){
                this.state = State.LOADING;
            }

            // Base case of the countdown: with adsCount 3, this is reached on the fourth call,
            // after three callbacks.
            if (remainingAdsToLoad == 0) {
                this.state = State.IDLE;
                if (list.isEmpty()){
                    // Failed to load
                    if (adsFailedToLoadListener != null){
                        adsFailedToLoadListener.onAdsFailedToLoad();
                    }
                } else {
                    // The cache is replaced only when at least one ad loaded, so a chain where
                    // every request failed keeps the previous batch. The new list is set at once
                    // (this runs from the SDK's main-thread callback), the old ads are destroyed
                    // after it, and the finish listener runs last, so a request made from it or
                    // right after sees the new list.
                    List<UnifiedNativeAd> prevAds = nativeAds.getValue();
                    this.nativeAds.setValue(list);
                    if (prevAds != null){
                        for (UnifiedNativeAd prevAd : prevAds){
                            prevAd.destroy();
                        }
                    }

                    if (adsFinishedLoadingListener != null){
                        adsFinishedLoadingListener.onAdsFinishedLoading(list, false);
                    }
                }
            } else {
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                // The success and failure callbacks both recurse with one fewer remaining, so the
                // chain advances however each request ends.
                AdLoader adLoader = new AdLoader.Builder(applicationContext, admobNativeAdUnit).forUnifiedNativeAd(ad -> {
                    if (adLoadedListener != null){
                        adLoadedListener.onAdLoaded(ad);
                    }

                    // The per-ad listener fires before the ad joins the list, so it sees ads one
                    // at a time before the batch completes.
                    list.add(ad);
                    loadAds(remainingAdsToLoad-1, list);

                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadAds(remainingAdsToLoad-1, list);
                    }
                }).withNativeAdOptions(adOptions).build();

                AdRequest.Builder adRequest = new AdRequest.Builder();
                // The device's ANDROID_ID is hashed and uppercased, and registered as a test
                // device for this request; if the id is empty, md5 returns null and nothing is
                // added.
                if (serveTestAds) {
                    String id = getDeviceId(applicationContext);
                    String md5 = md5(id);
                    if (md5 != null){
                        adRequest.addTestDevice(md5.toUpperCase());
                    }
                }
                adLoader.loadAd(adRequest.build());
            }
        }
    }

    /**
     * Clearing these stops the long-lived singleton from holding references to listener owners
     * such as screens.
     */
    public void detachListeners() {
        this.adLoadedListener = null;
        this.adsFinishedLoadingListener = null;
        this.adsFailedToLoadListener = null;
    }

    /**
     * This is the live object itself, not a copy; loadAds sets it and requestAds re-posts it.
     */
    public MutableLiveData<List<UnifiedNativeAd>> getNativeAds() {
        return nativeAds;
    }

    public AdRepository setAdLoadedListener(AdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener;
        return this;
    }

    public AdRepository setAdsFinishedLoadingListener(AdsFinishedLoadingListener adsFinishedLoadingListener) {
        this.adsFinishedLoadingListener = adsFinishedLoadingListener;
        return this;
    }

    public AdRepository setAdsFailedToLoadListener(AdsFailedToLoadListener adsFailedToLoadListener) {
        this.adsFailedToLoadListener = adsFailedToLoadListener;
        return this;
    }

    /**
     * IntRange is only a lint hint; nothing enforces the upper bound at runtime. The count is read
     * when a new chain starts, so a change mid-chain applies to the next one.
     */
    public AdRepository setAdsCount(@IntRange(from = 1, to = 20) int adsCount) {
        this.adsCount = adsCount;
        return this;
    }

    public AdRepository serveTestAds(boolean serve) {
        this.serveTestAds = serve;
        return this;
    }

    private static String md5(String text) {
        if (TextUtils.isEmpty(text)) return null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : array) {
                // OR-ing 0x100 forces three hex digits and substring keeps the last two,
                // preserving the leading zero: byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // An empty result makes md5 return null, so no test device is registered.
            return "";
        }
    }

    public interface AdLoadedListener {
        void onAdLoaded(UnifiedNativeAd ad);
    }

    public interface AdsFinishedLoadingListener {
        /**
         * Both calls in this class pass false for maxReached.
         */
        void onAdsFinishedLoading(List<UnifiedNativeAd> ads, boolean maxReached);
    }

    public interface AdsFailedToLoadListener {
        void onAdsFailedToLoad();
    }
}
