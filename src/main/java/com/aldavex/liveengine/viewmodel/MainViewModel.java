/*
 * Holds the app's shared data for the UI in LiveData. Sources are Firebase Realtime Database nodes
 * for config, TV program, live channels, replay programs, radios and news, two Room-backed
 * favourite lists and, when the remote ad settings allow, native ads. The constructor attaches the
 * Firebase listeners and builds the Room database last, so the favourite LiveData exist only after
 * that step. Every listener goes through listen, which records a removal Runnable; onCleared runs
 * all of them, and retrieveChannelShowVideo swaps its own single listener for each new channel.
 * Each callback rebuilds its value and publishes it, while scroll positions are kept in plain
 * fields.
 */
package com.aldavex.liveengine.viewmodel;

import android.app.Application;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Config;
import com.aldavex.liveengine.model.NativeAdRemoteParams;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.model.Video;
import com.evrodex.nativeads.repository.AdRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * app data ViewModel that retrieves data first time and exposes it to the UI during the life cycle
 */
public class MainViewModel extends AndroidViewModel {

    /**
     * Room LiveData for favourite news and videos; null until initRoom assigns them from the DAOs.
     */
    private LiveData<List<News>> newsFav;
    private LiveData<List<Video>> videosFav;
    /**
     * Filled by the channels-live listener, and holds only the channels that pass the visibility
     * rules.
     */
    private MutableLiveData<List<Channel>> channelsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Channel>> channelsReplayLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Radio>> radiosLiveData = new MutableLiveData<>();
    private MutableLiveData<Config> configLiveData = new MutableLiveData<>();
    private  MediatorLiveData<List<Channel>> channelDataMerger = new MediatorLiveData<>();
    /**
     * Maps each child key of the news node to the News items under it; the same HashMap instance
     * is changed in place and set again on every news event.
     */
    private MutableLiveData<HashMap<String, LinkedList<News>>> newsLiveData = new MutableLiveData<>();
    /**
     * Maps show keys under the requested replays/<channel> node to their videos.
     */
    private MutableLiveData<HashMap<String, LinkedList<Video>>> channelShowsLiveData = new MutableLiveData<>();
    /**
     * These three are created on the first call to their getters and stay null until then.
     */
    private MutableLiveData<LinkedHashMap<String, News>> newsLatestLiveData;
    private MutableLiveData<LinkedHashMap<String, Video>> videoLatestLiveData;
    private MutableLiveData<List<News>> newsPopularLiveData;
    private MutableLiveData<List<Video>> videoTeamLiveData;
    private MutableLiveData<List<News>> newsTeamLiveData;
    private MutableLiveData<List<ReplayProgram>> replaysTvLiveData = new MutableLiveData<>();
    private MutableLiveData<LinkedList<Video>> programVideoLiveData = new MutableLiveData<>();
    /**
     * Maps each child key of program-tv to the string form of its value.
     */
    private MutableLiveData<HashMap<String, String>> programTVLiveData = new MutableLiveData<>();
    /**
     * Assigned only when the remote params ask for AdMob ads to be shown; otherwise it stays null.
     */
    private MutableLiveData<List<UnifiedNativeAd>> adMobUnifiedAds;

    /**
     * The scroll states live as long as this ViewModel, outliving the views that save them, and
     * are lost when it is cleared.
     */
    public Parcelable getPopularNewsScrollPosition() {
        return popularNewsScrollPosition;
    }

    public void setPopularNewsScrollPosition(Parcelable popularNewsScrollPosition) {
        this.popularNewsScrollPosition = popularNewsScrollPosition;
    }

    public Parcelable getLatestNewsScrollPosition() {
        return latestNewsScrollPosition;
    }

    public void setLatestNewsScrollPosition(Parcelable latestNewsScrollPosition) {
        this.latestNewsScrollPosition = latestNewsScrollPosition;
    }

    public Parcelable getVideosScrollPosition() {
        return videosScrollPosition;
    }

    public void setVideosScrollPosition(Parcelable videosScrollPosition) {
        this.videosScrollPosition = videosScrollPosition;
    }

    private Parcelable popularNewsScrollPosition;
    private Parcelable latestNewsScrollPosition;
    private Parcelable videosScrollPosition;


    /**
     * Built by initRoom during the constructor and handed out by getDb.
     */
    private AppDatabase db;
    // Removes each Firebase listener this model added; run in onCleared.
    private final List<Runnable> mListenerRemovals = new ArrayList<>();
    /**
     * Removal Runnable of the current replays/<channel> listener, also held in mListenerRemovals;
     * null before the first retrieveChannelShowVideo call.
     */
    private Runnable mShowsListenerRemoval;

    /**
     * Ad setup runs first, and only when remote params exist, name AdMob as the type and allow
     * showing; the Firebase listeners are attached next and Room is built last.
     */
    public MainViewModel(@NonNull Application application) {
        super(application);
        if (NativeAdRemoteParams.getInstance() != null) {
            if (NativeAdRemoteParams.getInstance().getAdType().equals("ADMOB") && NativeAdRemoteParams.getInstance().isShow()) {
                try {
                    // Any exception from initialize is logged as a repeated initialisation, and
                    // the code goes on to use the existing repository instance.
                    AdRepository.initialize(application.getApplicationContext(), NativeAdRemoteParams.getInstance().getAdUnitAdmob());
                } catch (Exception e) {
                    Log.i("MainViewModel", "MainViewModel: AdRepository initialized twice");
                }
                adMobUnifiedAds = AdRepository.getInstance().getNativeAds();
                // Requests a fresh batch of non-test native ads, as many as the remote params
                // give.
                AdRepository.getInstance().serveTestAds(false).setAdsCount(NativeAdRemoteParams.getInstance().getCount()).requestFreshAds();
            }
        }
        retrieveFirebaseData();
        retrieveNews();
        initRoom();
    }

    /**
     * fallbackToDestructiveMigration drops and recreates the tables when the schema version
     * changes without a migration, so stored favourites are lost in that case.
     */
    private void initRoom() {
        db = Room.databaseBuilder(getApplication(),
                AppDatabase.class, "app_database")
                .fallbackToDestructiveMigration()
                .build();
        // Must follow the build, because the DAOs come from db.
        associateRoomLiveData();
    }


    /**
     * Replaces the favourite LiveData with new DAO queries; observers of the earlier instances are
     * not moved over, so callers must fetch them again through the getters.
     */
    public void associateRoomLiveData(){
        newsFav = db.newsDao().getAll();
        videosFav = db.videosDao().getAll();
    }

    /**
     * Every listener below stays attached until the model is cleared and fires again on each
     * change of its node. Every call to this method adds another set of listeners.
     */
    public void retrieveFirebaseData() {

        // If the config node has no data, getValue returns null and null is published.
        listen(FirebaseDatabase.getInstance().getReference("config"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Config config = dataSnapshot.getValue(Config.class);
                    configLiveData.setValue(config);
                } catch (Exception e) {
                    Crashlytics.log("config");
                    Crashlytics.setString("message", "config issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        listen(FirebaseDatabase.getInstance().getReference("program-tv"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashMap<String, String> data = new HashMap<>();
                try {
                    // A child with a null value throws in toString; the catch then skips
                    // publishing and the previous map stays.
                    for (DataSnapshot datas : dataSnapshot.getChildren()) {
                        data.put(datas.getKey(), datas.getValue().toString());
                    }
                    programTVLiveData.setValue(data);
                } catch (Exception e) {
                    Crashlytics.log("program tv");
                    Crashlytics.setString("message", "program tv issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        listen(FirebaseDatabase.getInstance().getReference("channels-live"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    List<Channel> channels = new ArrayList<>();
                    for (DataSnapshot snapshotData : dataSnapshot.getChildren()) {
                        Channel channel = snapshotData.getValue(Channel.class);
                        // Channels of type playstore or referer are shown whatever their hidden
                        // flag says.
                        if (channel != null && channel.getType() != null) {
                            if (channel.getType().equals("playstore")) channel.setHidden("false");
                        }
                        if (channel != null && channel.getType() != null) {
                            if (channel.getType().equals("referer")) channel.setHidden("false");
                        }
                        // A channel that requires unlock is shown when the privilegeUser
                        // preference is true. If getRequireUnlock returns null, this line throws
                        // and the catch leaves the previous channel list in place.
                        if (channel != null && channel.getRequireUnlock().equals(Boolean.TRUE.toString()) && PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext()).getBoolean("privilegeUser", false)) {
                            channel.setHidden("false");
                        }
                        // Hidden holds text, so only the exact string "true" hides a channel; for
                        // example hidden "TRUE" or null keeps it in the list.
                        if (channel != null && !Boolean.TRUE.toString().equals(channel.getHidden()))
                            channels.add(channel);
                    }
                    channelsLiveData.setValue(channels);

                } catch (Exception e) {
                    Crashlytics.log("channels");
                    Crashlytics.setString("message", "channel list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Runs on every cancel of the channels query and shows a short toast asking the
                // user to check the internet connection.
                Toast.makeText(getApplication().getApplicationContext(), "Merci de vérifier votre connexion internet", Toast.LENGTH_SHORT).show();
            }
        });

        listen(FirebaseDatabase.getInstance().getReference("replays-tv"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    List<ReplayProgram> replayPrograms = new ArrayList<>();
                    for (DataSnapshot snapshotData : dataSnapshot.getChildren()) {
                        replayPrograms.add(snapshotData.getValue(ReplayProgram.class));
                    }

                    // Sorted ascending by order, so orders 3, 1, 2 come out as 1, 2, 3.
                    Collections.sort(replayPrograms, new Comparator<ReplayProgram>() {
                        @Override
                        public int compare(ReplayProgram replay1, ReplayProgram replay2) {
                            return replay1.getOrder() - replay2.getOrder();
                        }
                    });

                    // postValue hands the list to the main thread, unlike the setValue calls in
                    // the listeners above, which set it at once.
                    replaysTvLiveData.postValue(replayPrograms);
                } catch (Exception e) {
                    Crashlytics.log("replays");
                    Crashlytics.setString("message", "replays list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        listen(FirebaseDatabase.getInstance().getReference("radios"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    List<Radio> radios = new ArrayList<>();
                    for (DataSnapshot snapshotData : dataSnapshot.getChildren()) {
                        radios.add(snapshotData.getValue(Radio.class));
                    }

                    radiosLiveData.postValue(radios);
                } catch (Exception e) {
                    Crashlytics.log("channels");
                    Crashlytics.setString("message", "channel list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public void retrieveChannelShowVideo(String channelKey) {
        // The listener of the previously requested channel is removed first. Shows from every
        // requested channel go into one shared map keyed only by show key, so equal show keys
        // under different channels replace each other.
        if (mShowsListenerRemoval != null) {
            mShowsListenerRemoval.run();
            // Dropping it from the list keeps onCleared from running it a second time.
            mListenerRemovals.remove(mShowsListenerRemoval);
        }
        // The path uses the lowercased key, so "Sport" reads replays/sport. The returned Runnable
        // is kept so the next call can detach this listener.
        mShowsListenerRemoval = listen(FirebaseDatabase.getInstance().getReference().child("replays/" + channelKey.toLowerCase()), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    // The current map is read back, changed in place and set again, so observers
                    // receive the same instance each time.
                    HashMap<String, LinkedList<Video>> channelShowVideos = channelShowsLiveData.getValue();
                    if (channelShowVideos == null) channelShowVideos = new HashMap<>();
                    String key = dataSnapshot.getKey();
                    LinkedList<Video> shows = new LinkedList<>();
                    for (DataSnapshot datas : dataSnapshot.getChildren()) shows.add(datas.getValue(Video.class));
                    channelShowVideos.put(key, shows);
                    channelShowsLiveData.setValue(channelShowVideos);
                } catch (Exception e) {
                    Crashlytics.log("channel");
                    Crashlytics.setString("message", "channel show issue");
                    Crashlytics.logException(e);
                }
            }

            // A changed show is rebuilt in full from its children, the same way as an added one.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    HashMap<String, LinkedList<Video>> channelShowVideos = channelShowsLiveData.getValue();
                    if (channelShowVideos == null) channelShowVideos = new HashMap<>();
                    String key = dataSnapshot.getKey();
                    LinkedList<Video> shows = new LinkedList<>();
                    for (DataSnapshot datas : dataSnapshot.getChildren()) shows.add(datas.getValue(Video.class));
                    channelShowVideos.put(key, shows);
                    channelShowsLiveData.setValue(channelShowVideos);
                } catch (Exception e) {
                    Crashlytics.log("match");
                    Crashlytics.setString("message", "match list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                try {
                    HashMap<String, LinkedList<Video>> channelShowVideos = channelShowsLiveData.getValue();
                    if (channelShowVideos == null) channelShowVideos = new HashMap<>();
                    // Drops that show key from the shared map and leaves the other keys untouched.
                    channelShowVideos.remove(dataSnapshot.getKey());
                    channelShowsLiveData.setValue(channelShowVideos);
                } catch (Exception e) {
                    Crashlytics.log("match");
                    Crashlytics.setString("message", "match list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Builds a map from each child key of "news" to its list of News, kept current by added,
     * changed and removed events. Each call adds another listener, kept until the model is
     * cleared.
     */
    public void retrieveNews() {
        DatabaseReference newsRef = FirebaseDatabase.getInstance().getReference().child("news");
        Log.d("retrive news","retrieve news");
        // Firebase fires onChildAdded once for each existing category when the listener attaches,
        // then again for later additions.
        listen(newsRef, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    HashMap<String, LinkedList<News>> newsCat = newsLiveData.getValue();
                    if (newsCat == null) newsCat = new HashMap<>();
                    String key = dataSnapshot.getKey();
                    LinkedList<News> newsList = new LinkedList<>();
                    // For example, a category with three children yields a three-item list under
                    // its key, replacing any earlier list for that key.
                    for (DataSnapshot datas : dataSnapshot.getChildren()) newsList.add(datas.getValue(News.class));
                    newsCat.put(key, newsList);
                    newsLiveData.setValue(newsCat);
                    Log.d("add news","add news");
                } catch (Exception e) {
                    Crashlytics.log("news");
                    Crashlytics.setString("message", "news list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    HashMap<String, LinkedList<News>> newsCat = newsLiveData.getValue();
                    if (newsCat == null) newsCat = new HashMap<>();
                    String key = dataSnapshot.getKey();
                    LinkedList<News> newsList = new LinkedList<>();
                    for (DataSnapshot datas : dataSnapshot.getChildren()) newsList.add(datas.getValue(News.class));
                    newsCat.put(key, newsList);
                    newsLiveData.setValue(newsCat);
                } catch (Exception e) {
                    Crashlytics.log("match");
                    Crashlytics.setString("message", "match list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                try {
                    HashMap<String, LinkedList<News>> newsCat = newsLiveData.getValue();
                    if (newsCat == null) newsCat = new HashMap<>();
                    newsCat.remove(dataSnapshot.getKey());
                    newsLiveData.setValue(newsCat);
                } catch (Exception e) {
                    Crashlytics.log("news");
                    Crashlytics.setString("message", "news list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Attaches the listener and records a Runnable that detaches the same listener from the same
     * query. The Runnable is returned so a caller can detach early.
     */
    private Runnable listen(Query query, ValueEventListener listener) {
        query.addValueEventListener(listener);
        Runnable removal = () -> query.removeEventListener(listener);
        mListenerRemovals.add(removal);
        return removal;
    }

    /**
     * Child-event variant of the method above; Firebase attaches child listeners with a separate
     * call.
     */
    private Runnable listen(Query query, ChildEventListener listener) {
        query.addChildEventListener(listener);
        Runnable removal = () -> query.removeEventListener(listener);
        mListenerRemovals.add(removal);
        return removal;
    }

    /**
     * Detaches every listener still recorded before the base cleanup, so no callback keeps writing
     * into this model's LiveData after it is cleared.
     */
    @Override
    protected void onCleared() {
        for (Runnable removal : mListenerRemovals) removal.run();
        super.onCleared();
    }

    public MediatorLiveData getChannelDataMerger(){
        return channelDataMerger;
    }


    /**
     * The LiveData is created on the first call, and later calls return the same instance.
     */
    public MutableLiveData<LinkedHashMap<String, News>> getNewsLatestLiveData() {
        if (newsLatestLiveData == null)
            newsLatestLiveData = new MutableLiveData<>();
        return newsLatestLiveData;
    }

    public MutableLiveData<List<News>> getNewsPopularLiveData() {
        if (newsPopularLiveData == null)
            newsPopularLiveData = new MutableLiveData<>();
        return newsPopularLiveData;
    }

    public MutableLiveData<LinkedHashMap<String, Video>> getVideoLatestLiveData() {
        if (videoLatestLiveData == null)
            videoLatestLiveData = new MutableLiveData<>();
        return videoLatestLiveData;
    }

    /**
     * Before initRoom has run, this returns a new empty LiveData on each call, and that LiveData
     * never receives values.
     */
    public LiveData<List<News>> getNewsFav() {
        if (newsFav == null)
            return new MutableLiveData<>();
        return newsFav;
    }


    public LiveData<List<Video>> getVideosFav() {
        if (videosFav == null)
            return new MutableLiveData<>();
        return videosFav;
    }

    public AppDatabase getDb() {
        return db;
    }

    public MutableLiveData<List<Channel>> getChannelsReplayLiveData() {
        return channelsReplayLiveData;
    }

    public MutableLiveData<List<Channel>> getChannelsLiveData() {
        return channelsLiveData;
    }

    public MutableLiveData<List<ReplayProgram>> getReplayTVLiveData() {
        return replaysTvLiveData;
    }

    public MutableLiveData<List<Radio>> getRadiosLiveData() {
        return radiosLiveData;
    }

    public MutableLiveData<HashMap<String, LinkedList<Video>>> getChannelShowsLiveData() {
        return channelShowsLiveData;
    }

    public MutableLiveData<LinkedList<Video>> getProgramVideoLiveData() {
        return programVideoLiveData;
    }

    public MutableLiveData<HashMap<String, String>> getProgramTVLiveData() {
        return programTVLiveData;
    }

    public MutableLiveData<Config> getConfigLiveData() {
        return configLiveData;
    }

    public MutableLiveData<HashMap<String, LinkedList<News>>> getNewsLiveData() {
        return newsLiveData;
    }


    /**
     * Null unless the constructor enabled AdMob ads.
     */
    public MutableLiveData<List<UnifiedNativeAd>> getAdMobUnifiedAds() {
        return adMobUnifiedAds;
    }

}
