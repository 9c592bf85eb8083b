/*
 * Shows a News item's URL in a WebView with the action bar hidden and JavaScript always on. It
 * uses the same extras, view-count transaction and analytics events as the article screen.
 * onCreate reads the serialized News, finishes when it is absent, and otherwise loads the page and
 * records the view. Creating the menu builds a fresh Room database for CheckFavoriteTask, which
 * closes it after the lookup and then sets the bookmark item. Tapping the bookmark only flips its
 * state and icon in the menu. Back navigation may show an interstitial ad and, for notification
 * launches, restarts the main screen in a new task.
 */
package com.aldavex.liveengine.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.room.Room;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.dailymotion.MyChromeClient;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConfigUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoDetailsActivity extends AppCompatActivity {

    public static final String KEY_EXTRA_NEWS = "news";
    public static final String KEY_EXTRA_ENABLE_JS = "enable_js";
    public static final String COME_FROM_NOTIF = "come_from_notif";
    public static final int ACTIVITY_REQUEST_CODE = 419;

    private News mNews;
    private Boolean jsEnabled = false;

    /**
     * Set in onCreateOptionsMenu; the toggle and the lookup task both treat its item at index 1 as
     * the bookmark.
     */
    private Menu menu;
    private Toolbar toolbar;

    @BindView(R.id.new_details_web_view)
    WebView webView;
    @BindView(R.id.newsDetails_indeterminateProgress)
    ProgressBar indeterminateProgress;

    private InterstitialAd mFBInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ButterKnife.bind(this);
        // Reading the extra comes first because every later step uses mNews; a missing extra ends
        // the activity right below.
        retrieveExtras();
        if (mNews == null) {
            Crashlytics.setString("news null", "news detail");
            Crashlytics.logException(new NullPointerException());
            finish();
            return;
        }

        // No toolbar is set up on this screen; the action bar, if there is one, is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupViews();

        //increment views count
        incrementNewsViewsCount(mNews.getId());

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "news_detail");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mNews.getUrl());
        FirebaseAnalytics mFireAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel));
        JSONObject props = new JSONObject();
        // A failed put only leaves the properties empty; tracking still happens.
        try {
            props.put("news", mNews.getUrl());
        } catch (JSONException e) {
        }

        // The event name is chosen by whether a notification opened this screen.
        if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false)) {
            mixpanel.track("News Detail Notification", props);
        } else {
            mixpanel.track("News Detail", props);
        }

        mFireAnalytics.logEvent("display_news_detail", bundle);

    }

    /**
     * Opens a new Room instance on every call, closed once its check is done. On a schema mismatch
     * the destructive fallback drops the tables.
     */
    private void checkFav() {
        // If building the database or starting the task throws, the error is logged and the
        // bookmark keeps the state it was inflated with.
        try {
            AppDatabase db = Room.databaseBuilder(this.getApplication(),
                    AppDatabase.class, "app_database")
                    .fallbackToDestructiveMigration()
                    .build();
            // The task takes over this database instance, and no other code here uses it
            // afterwards.
            new CheckFavoriteTask(db, this).execute(mNews.getUrl());
        } catch (Exception e) {
            Crashlytics.log("news details");
            Crashlytics.setString("news details", "news details issue");
            Crashlytics.logException(e);
        }
    }

    /**
     * Exceptions while reading the extra, such as a failed cast, are logged and leave mNews null
     * for onCreate's check.
     */
    private void retrieveExtras() {
        try {
            if (getIntent().getExtras() != null) {
                mNews = (News) getIntent().getExtras().getSerializable(KEY_EXTRA_NEWS);
                if (mNews != null) {
                    jsEnabled = mNews.isJSEnabled();
                }
            }
        } catch (Exception e) {
            Crashlytics.log("news details");
            Crashlytics.setString("news details", "news details issue");
            Crashlytics.logException(e);
        }
    }

    private void setupViews() {
        webView.setWebChromeClient(new MyChromeClient(indeterminateProgress));

        // Setting a WebViewClient makes links tapped in the page load inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Scripts are switched on for every item here, independent of jsEnabled.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(mNews.getUrl());

    }

    /**
     * Adds one to news/<id>/viewCount in a Firebase transaction, which Firebase reruns against the
     * server's value if that value differs. Thrown exceptions are swallowed.
     */
    private void incrementNewsViewsCount(String newsId) {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference reference = database.getReference().child("news").child(newsId);
            DatabaseReference nestedRef = reference.child("viewCount");

            nestedRef.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    //handle long data
                    Long currentViews = (Long) mutableData.getValue();
                    // A news without a count yet, or a first run on an empty cache, starts at 0.
                    if (currentViews == null) currentViews = 0L;
                    // A negative count is kept as it is: -3 stays -3, while 7 becomes 8 and a
                    // missing value becomes 1.
                    if (currentViews < 0) {
                        return Transaction.success(mutableData);
                    }
                    ++currentViews;
                    mutableData.setValue(currentViews);
                    return Transaction.success(mutableData);
                }

                // The outcome is ignored, so nothing here changes whether the increment commits or
                // not.
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        menu = m;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_details, menu);

        // The lookup starts only after inflation, because its result is written into item 1.
        checkFav();

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_action_share) {
            ConfigUtil.shareContent(this, mNews.getUrl(), getString(R.string.share_news_header));
            return true;
        }

        if (id == R.id.menu_action_fav) {

            // Flips item 1 and sets the matching icon; for example, a checked item becomes
            // unchecked with the border icon. This method writes nothing to the database.
            MenuItem mi = menu.getItem(1);
            mi.setChecked(!menu.getItem(1).isChecked());
            if (mi.isChecked()) {
                mi.setIcon(R.drawable.ic_bookmark_black);
            } else {
                mi.setIcon(R.drawable.ic_bookmark_border);
            }
            return true;
        }

        return false;

    }

    @Override
    public void onBackPressed() {
        // While the ad field is null, the ad branch is skipped.
        if (mFBInterstitialAd != null) {
            if (mFBInterstitialAd.isAdLoaded()) {
                if (AdsUtil.showIntertielNewsVideoAds(getApplicationContext())) {
                    mFBInterstitialAd.show();
                    // After an ad is shown, a notification launch stops here; other launches
                    // continue to the default back handling.
                    if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false)) {
                        return;
                    }
                }
            }
        }
        if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false)) {
            // For a notification launch, back replaces the current task with a fresh MainActivity
            // instead of finishing this screen.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;

        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from destroying the WebView are ignored so that super.onDestroy still runs.
            webView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Checks off the main thread whether the URL is stored and sets the bookmark item from the
     * result. It holds the activity weakly, so a pending lookup does not keep a closed screen in
     * memory.
     */
    private static class CheckFavoriteTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<PlayVideoDetailsActivity> mActivity;
        private final AppDatabase appDatabase;

        public CheckFavoriteTask(AppDatabase appDatabase, PlayVideoDetailsActivity activity) {
            this.appDatabase = appDatabase;
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // urls[0] is the news URL from checkFav; any matching row counts as a favourite.
            return !appDatabase.newsDao().loadAllByIds(urls[0]).isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean isFavorite) {
            // Closing before the activity check releases the database even when the result is
            // dropped.
            appDatabase.close();
            // The activity may have been destroyed while the lookup ran; in that case the menu is
            // left untouched.
            if (mActivity == null || mActivity.get() == null) {
                return;
            }
            super.onPostExecute(isFavorite);
            mActivity.get().menu.getItem(1).setChecked(isFavorite);
            if (isFavorite) {
                mActivity.get().menu.getItem(1).setIcon(R.drawable.ic_bookmark_black);
            } else {
                mActivity.get().menu.getItem(1).setIcon(R.drawable.ic_bookmark_border);
            }
        }
    }

}
