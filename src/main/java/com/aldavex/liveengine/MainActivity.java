/*
 * Runs the app's main screen: a portrait layout with a side drawer, a bottom bar that swaps
 * content fragments in one container, and a tab strip that the news fragment attaches through the
 * callback interface. onCreate runs a fixed start-up sequence. It records whether the display is
 * wider than tall, builds the views, picks the first tab from stored settings, logs an app-open
 * event, preloads an interstitial for the provider named in the private "prefs" file, and shows
 * connectivity warnings and one-time dialogs. Interstitials are shown after a back press and after
 * returning from screens started with request codes 200, 201 or 203, each time gated by AdsUtil.
 * Six quick taps on the drawer's version item open a form that posts an unlock request over
 * Retrofit. One-time flags live in default shared preferences, while provider, URL and display
 * settings are read from "prefs".
 */
package com.aldavex.liveengine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldavex.liveengine.dialog.UnlockChannelsDialog;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.fragment.NewsContainerFragment;
import com.aldavex.liveengine.fragment.RadioFragment;
import com.aldavex.liveengine.fragment.ReplayTvFragment;
import com.aldavex.liveengine.model.NativeAdRemoteParams;
import com.aldavex.liveengine.model.UnlockData;
import com.aldavex.liveengine.model.UnlockResponse;
import com.aldavex.liveengine.network.UnlockRequestService;
import com.aldavex.liveengine.push.TopicManager;
import com.aldavex.liveengine.rating.MyFiveStarsDialog;
import com.aldavex.liveengine.request.RemoveIPTVRequest;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.ConversionHelper;
import com.aldavex.liveengine.utils.IntentUtil;
import com.aldavex.liveengine.view.OverlayView;
import com.aldavex.liveengine.view.RoundedRectangle;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.target.CustomTarget;
import com.takusemba.spotlight.target.Target;
import com.evrodex.twicedialog.dialog.TwiceDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the news fragment's callback so that fragment can bind its ViewPager to this
 * activity's tabLayout and show or hide the strip as it comes and goes.
 */
public class MainActivity extends AppCompatActivity implements NewsContainerFragment.CommunicationLister {

    private BottomNavigationView mBottomNavigation;
    private DrawerLayout mDrawer;
    private AppBarLayout mAppbarLayout;
    private RequestQueue mRequestQueue;
    private NavigationView navigationView;
    private TabLayout tabLayout;
    private Toolbar mToolbar;
    private FrameLayout container;
    private AdView adView;
    private InterstitialAd mFBInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdAdmob;
    /**
     * Set by onBackPressed after it has shown the back-press interstitial once; checked before
     * showing it again.
     */
    private boolean mBackIntertitielShown;
    private static final int INTERVAL = 1000 * 60 * 8; //8 minutes
    /**
     * The fragment most recently passed to inflateFragment; back press, the feature dialog and
     * activity results test it for LiveTvFragmentV2 to release, autoplay or resume playback.
     */
    private Fragment mCurrentFragment;
    private MainViewModel mainViewModel;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private Spotlight spotlight;
    private TwiceDialog mFeatureDialog;
    /**
     * Taps on the version drawer item in the current burst: the first tap schedules a reset to 0
     * after 3 seconds, and onStart also resets it.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        NativeAdRemoteParams.with(FirebaseRemoteConfig.getInstance());
        //Creating main view model object
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        TopicManager topicManager = new TopicManager(); // to subscribe to topics
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob));
        AdSettings.addTestDevice("a5682ce3-a479-4b75-a94b-34bdf2d1fd3a");
        //Initialising mRequestQueue request queue
        this.mRequestQueue = Volley.newRequestQueue(this);
        AdSettings.addTestDevice("611c4872-d79b-4969-8890-6491dba9dec0");
        checkTVBox();
        // Must run before checkNetworkStatus, whose Snackbar anchors on mBottomNavigation, and
        // before showFeaturesDialog, whose button reads mCurrentFragment; initViews assigns both.
        initViews();
        initAnalytics();
        // Starts loading the provider's interstitial now, so showIntertitiel can find it loaded
        // when a later back press or activity result asks for it.
        setupIntertitiel();
        checkNetwork();
        initStartapp();
        // A second check: checkNetwork only toasts, while this one leaves a Snackbar with a retry
        // action that reloads the view model's data.
        checkNetworkStatus();
        showFilterPopup();
        showFeaturesDialog();
    }

    /**
     * @return void
     * @desc detect tv box and save it in default shared preferences
     */
    private void checkTVBox() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The flag follows each launch: width above height marks the device as a TV, a launch
        // with width not above height clears it. commit() writes synchronously, so later reads in
        // this launch already see it.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_tv", width > height).commit();

    }

    /**
     * The gif dialog appears only while the remote config flag is true and the default-preferences
     * flag is unset. Touches outside do not dismiss it, so the "got it" button is the only way to
     * set the flag. After confirming, a live TV tab that is current starts playing through
     * autoPlay.
     */
    private void showFeaturesDialog() {

        if (FirebaseRemoteConfig.getInstance().getBoolean("show_drag_and_drop_dialog")) {
            boolean dismissed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("drag_and_drop_dialog_shown", false);
            if (!dismissed) {
                mFeatureDialog = new TwiceDialog.Builder(this)
                        .setDismissOnTouchOutside(false)
                        .setTitle(getString(R.string.dialog_drag_and_drop_title))
                        .setDescription(getResources().getString(R.string.dialog_drag_and_drop_description))
                        .setPositiveAction("got it", dialog -> {
                            dialog.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("drag_and_drop_dialog_shown", true).apply();
                            if (mCurrentFragment instanceof LiveTvFragmentV2) {
                                ((LiveTvFragmentV2) mCurrentFragment).autoPlay();
                            }
                        })
                        .setGif(R.raw.drag_and_drop)
                        .build();

                // Delayed by 2000 ms, so the dialog appears after the first fragment has been
                // placed.
                mFeatureDialog.showWithDelay(2000);
            }
        }
    }

    /**
     * Shows the stored display_popup text only when it is longer than 10 characters, so an empty
     * or short value shows nothing. Its OK button goes through handlePositiveClick, so accepting
     * this popup also sets restriction_popup_shown and suppresses the notice in onStart.
     */
    private void showFilterPopup() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String message = sharedPreferences.getString("display_popup", "");
        if (message.length() > 10) {
            new AlertDialog.Builder(this)
                    .setTitle("Info")
                    .setMessage(message)
                    .setPositiveButton("OK", this::handlePositiveClick)
                    .create()
                    .show();


        }
    }

    /**
     * The SDK is initialised only when ad_provider is exactly "StartApp"; the consent call passes
     * true stamped with the current time.
     */
    private void initStartapp() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String ads_type = sharedPreferences.getString("ad_provider", "");
        if (ads_type.equals("StartApp")) {
            StartAppSDK.init(this, getString(R.string.startapp), true);
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    true);
        }

    }

    /**
     * The Snackbar stays until acted on. RETRY re-tests the connection and, if it is up, asks the
     * view model to fetch its Firebase data again. Otherwise the method calls itself and shows a
     * fresh Snackbar, so it repeats only once per tap.
     */
    private void checkNetworkStatus() {
        if (!ConnectionUtils.isNetworkConnected(getApplicationContext())) {
            Snackbar snackbar = Snackbar
                    .make(mBottomNavigation, "Check your internet connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> {
                        if (ConnectionUtils.isNetworkConnected(getApplicationContext())) {
                            mainViewModel.retrieveFirebaseData();
                        } else {
                            checkNetworkStatus();
                        }
                    });
            snackbar.show();
        }
    }

    /*Initializing Views and assigning listeners and other details
     *  */
    private void initViews() {

        mDrawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        tabLayout = findViewById(R.id.tabLayout);
        container = findViewById(R.id.container);
        mToolbar = findViewById(R.id.toolbar);
        mAppbarLayout = findViewById(R.id.appbar);
        mBottomNavigation = findViewById(R.id.bottomNavigation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first tab is chosen from stored strings. show_live_tv defaults to "true", and an
        // empty value counts as "false".
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String value = prefs.getString("show_live_tv", "true");
        String hidden = prefs.getString("show_replay", "visible");
        if (value.equals("")) value = "false";
        // Country overrides run in order, so a name containing "united states" wins over an
        // Algeria match. For example, show_live_tv "false" with country "Algeria" gives "true" and
        // opens on live TV.
        String country = prefs.getString("country", "");
        if (country.toLowerCase().startsWith("algeria"))
            value = "true";
        if (country.toLowerCase().contains("united states"))
            value = "false";
        // When replay is "hidden", the item at position 2 is hidden and the app always opens on
        // live TV, ignoring the live TV setting. Otherwise a "false" setting hides the item at
        // position 0 and opens on radio.
        if (hidden.equals("hidden")) {
            mBottomNavigation.getMenu().getItem(2).setVisible(false);
            inflateFragment(new LiveTvFragmentV2());
        } else {
            if (value.equals("false")) {
                mBottomNavigation.getMenu().getItem(0).setVisible(false);
                inflateFragment(new RadioFragment());
            } else {
                inflateFragment(new LiveTvFragmentV2());
            }
        }
        mBottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        setSupportActionBar(mToolbar);
        // The toggle draws the toolbar's drawer icon. syncState after adding the listener makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawer,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        mDrawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Each tracked item logs a Firebase event and a Mixpanel event with an empty JSON payload
        // before acting. Returning true marks the item handled; unknown ids return false.
        navigationView.setNavigationItemSelectedListener((MenuItem item) -> {
            Bundle params = new Bundle();
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel));
            JSONObject event = new JSONObject();
            // every item except the version entry closes the drawer
            if (item.getItemId() != R.id.nav_app_version) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            switch (item.getItemId()) {
                case R.id.nav_rate_us:
                    params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "rate us");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "rate us");
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("rate_us", params);
                    mixpanel.track("Rate US", event);
                    IntentUtil.openAppPlayStore(this, getPackageName());
                    return true;

                case R.id.nav_share:
                    params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "share app");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "share app");
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("share_app", params);
                    mixpanel.track("Share APP ", event);
                    IntentUtil.shareApplication(this);
                    return true;

                case R.id.nav_privacy:
                    params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "privacy app");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "privacy app");
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("privacy", params);
                    mixpanel.track("Privacy APP ", event);
                    startActivity(new Intent(this, PrivacyPolicyActivity.class));
                    return true;
                case R.id.channel_report:
                    params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "report app");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "report app");
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("report", params);
                    mixpanel.track("report APP ", event);
                    IntentUtil.sendMail(this, getString(R.string.report_bug));
                    return true;
                // Opens the removal screen with no analytics event, unlike the other entries.
                case R.id.channel_request_remove:
                    startActivity(new Intent(getApplicationContext(), ChannelRemovalActivity.class));

                    return true;
                case R.id.channel_request:
                    params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "request app");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "request app");
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("request", params);
                    mixpanel.track("request APP ", event);
                    IntentUtil.sendMail(this, getString(R.string.suggestion));
                    return true;

                // Hidden unlock gesture. Taps one to five only count up, to 5, and the first of
                // them starts the 3-second reset. A sixth tap, made while the count is still 5,
                // closes the drawer and opens the unlock form. For example, six taps within 3
                // seconds open it, but if the timer fires after the fifth tap the count starts
                // again from 0.
                case R.id.nav_app_version:
                    if (clickCount == 5) {
                        mDrawer.closeDrawer(GravityCompat.START);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // This flag is written only by sendUnlockRequest after the server reports
                        // both success and a sent mail, so a failed request leaves the form
                        // available.
                        if (sharedPreferences.getBoolean("unlock_requested", false)) {
                            Toast.makeText(this, "You have already requested an unlock, we will notify you once your request is treated", Toast.LENGTH_LONG).show();
                        } else {
                            new UnlockChannelsDialog.Builder(this)
                                    .setTitle("Request Unlock")
                                    .setRequireMail(true)
                                    .setMailInputHint("email")
                                    .setMessage("By clicking \"request unlock\", you agree to send us an identifier to your device along with your email in order for us to be able to add your device to the white list. We will send you a confirmation email once your request is treated.")
                                    .setRequireTermAcceptance("I accept the above")
                                    .setPositiveAction("REQUEST UNLOCK", (dialog, data) -> {
                                        sendUnlockRequest(data);
                                        dialog.dismiss();
                                    })
                                    .setCancelAction("CANCEL", (dialog, data) -> dialog.dismiss())
                                    .build()
                                    .show();
                        }

                    } else if (clickCount < 5) {
                        if (clickCount == 0) {
                            // The reset runs on the main thread 3 seconds after the first tap. The
                            // getBaseContext check skips the reset when the activity no longer has
                            // a base context.
                            new Handler().postDelayed(() -> {
                                Context context = getBaseContext();
                                if (context != null) {
                                    clickCount = 0;
                                }
                            }, 3000);
                        }
                        clickCount++;
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * Each selection builds a new fragment instance, so the previous tab's state is not kept. The
     * app bar is re-expanded after 700 ms so the toolbar shows again on the new tab.
     */
    private boolean onNavigationItemSelected(@NonNull MenuItem item) {
        new Handler().postDelayed(() -> mAppbarLayout.setExpanded(true, true), 700);
        switch (item.getItemId()) {
            case R.id.action_live_tv:
                inflateFragment(LiveTvFragmentV2.newInstance());
                return true;

            case R.id.action_replay:
                inflateFragment(ReplayTvFragment.newInstance());
                return true;

            case R.id.action_radio:
                inflateFragment(RadioFragment.newInstance());
                return true;
            case R.id.action_news:
                inflateFragment(NewsContainerFragment.newInstance());
                return true;
        }
        return false;
    }

    /**
     * Sends the same "open_app" event to Firebase Analytics and "Open App" to Mixpanel once per
     * onCreate.
     */
    private void initAnalytics() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "open_app");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_app");
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("open_app", params);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel));
        JSONObject event = new JSONObject();
        mixpanel.track("Open App", event);
    }

    /**
     * mCurrentFragment is set before committing, so checks made before the transaction runs
     * already see the new fragment. commitAllowingStateLoss lets the swap happen even after the
     * activity state is saved, at the cost of the swap being dropped if that state is restored.
     */
    private void inflateFragment(Fragment fragment) {
        mCurrentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(container.getId(), fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Check if drawer is opened
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            // On the first back press with the drawer closed, live playback is released and Glide
            // memory cleared. If the back-ad policy allows it, an interstitial is shown and the
            // press is consumed. mBackIntertitielShown is never reset, so this happens at most once per
            // activity instance and the next press goes on to exit.
            try {
                GlideApp.get(getApplicationContext()).clearMemory();
                if (mCurrentFragment instanceof LiveTvFragmentV2) {
                    ((LiveTvFragmentV2) mCurrentFragment).release();
                }
                // AdsUtil decides whether this back press may show an ad. Any exception from
                // Glide, the release call or the ad check is caught, and the press continues to
                // the exit path.
                if (AdsUtil.showIntertielBack(getApplicationContext())) {
                    if (!mBackIntertitielShown) {
                        showIntertitiel();
                        mBackIntertitielShown = true;
                        return;
                    }
                }
            } catch (Exception e) {

            }
            // The removal URL defaults to a resource string, and an empty stored value falls
            // back to the same string. The value "not_defined" skips the request.
            String removeUserUrl = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("iptv_remove_user", getString(R.string.iptv_user_removed));
            if (removeUserUrl.equals(""))
                removeUserUrl = getString(R.string.iptv_user_removed);
            if (!removeUserUrl.equals("not_defined")) {
                // Both listeners ignore the outcome; the request only needs to be sent.
                RemoveIPTVRequest removeIPTVRequest = new RemoveIPTVRequest(removeUserUrl, getApplicationContext(), new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                // A 2000 ms timeout with 0 retries means a single attempt.
                removeIPTVRequest.setRetryPolicy(new DefaultRetryPolicy(
                        2000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(removeIPTVRequest);
            }
            // The request is queued before the activity finishes, so it is sent while the screen
            // closes.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; only these three request codes trigger the rating dialog and
        // ads.
        if (requestCode == 200 || requestCode == 201 || requestCode == 203) {
            MyFiveStarsDialog myFiveStarsDialog = null;
            // Everything after the rating dialog sits in the same try, so an exception while
            // building it also skips the interstitial and the channel resume.
            try {
                myFiveStarsDialog = new MyFiveStarsDialog(MainActivity.this, getString(R.string.contact_mail));
                myFiveStarsDialog
                        .setRateText(getString(R.string.rate_dialog_message))
                        .setTitle(getString(R.string.rate_dialog_title))
                        .setForceMode(true)
                        .setPositiveButtonText(getString(R.string.rate_dialog_ok))
                        .setNegativeButtonText(getString(R.string.rate_dialog_cancel))
                        .setNeverButtonText(getString(R.string.rate_dialog_no))
                        .setUpperBound(4)
                        .setStarColor(getResources().getColor(R.color.colorPrimary))
                        .showAfter(4);
                // Code 200 uses the news-video ad policy.
                if (requestCode == 200) {//news video
                    if (AdsUtil.showIntertielNewsVideoAds(getApplicationContext()))
                        showIntertitiel();
                }
                // Codes 201 and 203 share the streaming ad policy.
                if (requestCode == 203 || requestCode == 201) {
                    if (AdsUtil.showIntertielAdsStreaming(getApplicationContext())) {
                        showIntertitiel();
                    }
                }
                // Code 203 also restarts the current channel when the live TV tab is the current
                // fragment.
                if (requestCode == 203) {
                    if (mCurrentFragment instanceof LiveTvFragmentV2) {
                        ((LiveTvFragmentV2) mCurrentFragment).playCurrentChannel();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * StartApp shows without a load check. For FAN and ADMOB the ad must already be loaded; the
     * caller has already asked its own counter.
     */
    public void showIntertitiel() {
        // An ad_provider value other than the three handled here, including an empty one, shows
        // nothing.
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String ads_type = sharedPreferences.getString("ad_provider", "");
        if (ads_type.equals("StartApp")) {
            StartAppAd.showAd(this);
        } else if (ads_type.equals("FAN")) {
            if (mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded()) {
                mFBInterstitialAd.show();
            }
        } else if (ads_type.equals("ADMOB")) {
            if (mInterstitialAdAdmob != null && mInterstitialAdAdmob.isLoaded()) {
                mInterstitialAdAdmob.show();
            }
        }
    }

    /**
     * Reads the provider and both ad unit ids, each defaulting to a resource string. Only "FAN"
     * and "ADMOB" preload here. The close and dismiss listeners call this method again, so each
     * shown ad triggers the next load under whatever provider is stored at that time.
     */
    public void setupIntertitiel() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String ads_type = sharedPreferences.getString("ad_provider", "");
        String FBIntertitiel = sharedPreferences.getString("facebook_intertitiel", getString(R.string.facebook_intertitiel));
        String admobIntertitiel = sharedPreferences.getString("admob_intertitiel", getString(R.string.admob_intertitiel));
        if (ads_type.equals("FAN")) {
            handleFANIntertitiel(FBIntertitiel);
        } else if (ads_type.equals("ADMOB")) {
            handleAdmobIntertitiel(admobIntertitiel);
        }
    }

    /**
     * A loaded but unshown ad is kept. Otherwise a new one is built on the application context and
     * loaded. A shown ad reports not loaded, so the reload after onAdClosed builds a fresh
     * instance. A failed load is not retried here.
     */
    private void handleAdmobIntertitiel(String admobIntertitiel) {
        if (mInterstitialAdAdmob == null || !mInterstitialAdAdmob.isLoaded()) {
            mInterstitialAdAdmob = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
            mInterstitialAdAdmob.setAdUnitId(admobIntertitiel);
            mInterstitialAdAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    setupIntertitiel();
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4DEA7629CBB874413DE594622A4037BC")
                    .build();

            mInterstitialAdAdmob.loadAd(adRequest);
        }
    }

    /**
     * A null or empty unit id falls back to the resource id, since a stored empty string would
     * otherwise bypass the getString default. An existing ad that has not loaded is destroyed
     * before being replaced, and a loaded one is kept.
     */
    private void handleFANIntertitiel(String FBIntertitiel) {
        if (FBIntertitiel == null || FBIntertitiel.equals("")) {
            FBIntertitiel = getString(R.string.facebook_intertitiel);
        }
        if (mFBInterstitialAd == null || !mFBInterstitialAd.isAdLoaded()) {
            if (mFBInterstitialAd != null) {
                mFBInterstitialAd.destroy();
            }
            mFBInterstitialAd = new InterstitialAd(this, FBIntertitiel);
            mFBInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    setupIntertitiel();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("error", "erro");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("ads Loaded", "ads Loaded");

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            mFBInterstitialAd.loadAd();
        }
    }

    /**
     * Ad objects and Glide's memory cache are released before super.onDestroy; a Glide failure is
     * ignored so destruction continues.
     */
    @Override
    protected void onDestroy() {
        if (mFBInterstitialAd != null) {
            mFBInterstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        try {
            GlideApp.get(getApplicationContext()).clearMemory();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void onNavigation(View view) {

    }

    /**
     * Called by the news fragment so its ViewPager drives the activity's tab strip.
     */
    @Override
    public void onRequestSetup(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onRequestTabView() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReleaseTabView() {
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Expects at least two views, live first and replay second; fewer throws
     * ArrayIndexOutOfBoundsException. Highlight shapes use the views' current sizes, so they must
     * already be laid out. The window ignores touches until the spotlight starts 1500 ms later,
     * which stops taps from reaching the screen in between.
     */
    public void showTutorial(View... views) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        View liveView = views[0];
        View replayView = views[1];

        List<Target> listTargets = new ArrayList<>();
        Target target1 = new CustomTarget.Builder(MainActivity.this)
                .setPoint(liveView)
                .setDuration(100L)
                .setOverlay(new OverlayView(MainActivity.this).provideInfo(R.string.tutorial_live_title, R.string.tutorial_live_description, R.string.tutorial_live_next))
                .setShape(new RoundedRectangle(liveView.getHeight(), liveView.getWidth(), new ConversionHelper(this).dpToPx(10)))
                .build();

        Target target2 = new CustomTarget.Builder(MainActivity.this)
                .setPoint(replayView)
                .setDuration(100L)
                .setOverlay(new OverlayView(MainActivity.this).provideInfo(R.string.tutorial_replay_title, R.string.tutorial_replay_description, R.string.tutorial_replay_next))
                .setShape(new RoundedRectangle(replayView.getHeight(), replayView.getWidth(), new ConversionHelper(this).dpToPx(10)))
                .setOnSpotlightStartedListener(new OnTargetStateChangedListener<CustomTarget>() {
                    @Override
                    public void onStarted(CustomTarget target) {

                    }

                    // tutorial_shown is written only when the second target ends, so closing the
                    // tutorial earlier leaves it unset.
                    @Override
                    public void onEnded(CustomTarget target) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .edit()
                                .putBoolean("tutorial_shown", true)
                                .apply();
                    }
                })
                .build();
        listTargets.add(target1);
        listTargets.add(target2);
        if (!getResources().getBoolean(R.bool.tutorial_series)) {
            Target target3 = new CustomTarget.Builder(MainActivity.this)
                    .setPoint(liveView)
                    .setDuration(100L)
                    .setOverlay(new OverlayView(MainActivity.this).provideInfo(R.string.tutorial_live_title, R.string.tutorial_live_description, R.string.tutorial_live_next))
                    .setShape(new RoundedRectangle(liveView.getHeight(), liveView.getWidth(), new ConversionHelper(this).dpToPx(10)))
                    .build();
        }

        // toArray into CustomTarget[] works because both targets added to the list are
        // CustomTarget; any other Target type would throw ArrayStoreException.
        spotlight = Spotlight.with(MainActivity.this)
                .setOverlayColor(R.color.tutorialOverlayColor)
                .setDuration(100L)
                .setAnimation(new LinearInterpolator())
                .setTargets(listTargets.toArray(new CustomTarget[0]))
                .setClosedOnTouchedOutside(false);
        new Handler().postDelayed(() -> {
            spotlight.start();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }, 1500);

    }

    /**
     * Runs on every return to the foreground. It clears the unlock tap count and shows the
     * restriction notice, when the resource flag enables it, until its accept button has been
     * pressed once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        clickCount = 0;
        if (getResources().getBoolean(R.bool.show_restriction_popup)) {
            boolean dismissed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("restriction_popup_shown", false);
            if (!dismissed) {
                new AlertDialog.Builder(this)
                        .setTitle("Notice")
                        .setMessage("Some channels and radios may not work outside of the United Kingdom due to geographical restrictions imposed by their providers, Vpn can be used to bypass these restrictions.")
                        .setPositiveButton("accept", this::handlePositiveClick)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Shared by the filter popup and the restriction notice, and both set the same
     * restriction_popup_shown flag.
     */
    private void handlePositiveClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("restriction_popup_shown", true)
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-adds keep-screen-on each time the activity resumes; initViews also sets it at
            // creation.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
        }

    }

    /**
     * With no active network at all it returns silently. The toast appears only when a network
     * exists but its state is neither connected nor connecting.
     */
    public void checkNetwork() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return;
            }
            boolean isConnected = false;
            if (networkInfo != null) {

                NetworkInfo.State networkState = networkInfo.getState();
                if ((networkState == NetworkInfo.State.CONNECTED ||
                        networkState == NetworkInfo.State.CONNECTING)) {
                    isConnected = true;
                }
            }
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), "Merci de v\u00e9rifier votre connexion internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("e", "e");
        }

    }

    /**
     * Writes two lowercase hex digits per byte, padding values below 16 with a leading zero. For
     * example, bytes 0x0A and 0xFF give "0aff". An empty array gives "" and null gives null.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) return null;
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            hex += ((bytes[i] & 0xFF) < 16) ? "0" + Integer.toHexString(bytes[i] & 0xFF) : Integer.toHexString(bytes[i] & 0xFF);
        }
        return hex;
    }

    /**
     * Builds a new Retrofit client for each request, with a lenient Gson converter and a base URL
     * from "prefs" that has a built-in default. Callbacks run on the main executor, so they can
     * update views and preferences directly.
     */
    private void sendUnlockRequest(UnlockData unlockData) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        new Retrofit.Builder()
                .baseUrl(getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("unlock_base_url", "https://unlock-service.example/"))
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(UnlockRequestService.class)
                .requestUnlock(unlockData).enqueue(new Callback<UnlockResponse>() {
            @Override
            public void onResponse(Call<UnlockResponse> call, retrofit2.Response<UnlockResponse> response) {
                // Non-2xx responses fall through with no message.
                if (response.isSuccessful()) {
                    UnlockResponse unlockResponse = response.body();
                    // Both isSuccess and isMailSent must be true; only then is unlock_requested
                    // stored and the indefinite confirmation Snackbar shown on the drawer.
                    if (unlockResponse != null && unlockResponse.isSuccess() && unlockResponse.isMailSent()) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putBoolean("unlock_requested", true)
                                .apply();
                        final Snackbar snackbar = Snackbar
                                .make(mDrawer, "Your request was sent successfully, a confirmation email will be sent to you once your device is added to the white list.", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("OK", view -> snackbar.dismiss());
                        snackbar.show();
                    } else {
                        Toast.makeText(getBaseContext(), "Something went wrong, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UnlockResponse> call, Throwable t) {
                // Network or conversion failures toast only while the activity still has a base
                // context.
                Context context = getBaseContext();
                if (context != null) {
                    Toast.makeText(getBaseContext(), "Something went wrong, try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
