/*
 * Shows one radio station: it reads the Radio from the launching intent, fills the toolbar, name
 * and logo, and starts a background task that fetches the logo bitmap. When that task finishes, it
 * builds an audio visualizer tinted from the logo, binds RadioManager with the radio and bitmap,
 * and only then wires the play button. Cast setup runs separately: the route button is shown, and
 * a CastPlayer loads the first stream once a cast session becomes available. While the screen is
 * started it receives String playback statuses over EventBus to swap the play and pause icon. Back
 * asks whether playback should continue after leaving.
 */
package com.aldavex.liveengine.player;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.palette.graphics.Palette;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.cleveroad.audiovisualization.AudioVisualization;
import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.service.RadioManager;
import com.aldavex.liveengine.service.RadioService;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RadioPlayerActivity extends AppCompatActivity {


    /**
     * Intent key for the Serializable Radio; onCreate finishes at once when it is absent, and the
     * same key carries the radio in the stop intent sent to RadioService.
     */
    public static final String RADIO_EXTRA = "RADIO_EXTRA";
    public static final String STREAMS_RADIO_EXTRA = "radio_streams";

    /**
     * Set once in onCreate; the background logo task reads it through its weak reference.
     */
    private Radio mRadio;

    private ImageView mRadioImageView;
    private TextView mRadioName;

    private View mSkipNext;


    /**
     * Filled by LoadBitmapAsynctask; audioVisualization stays null until that task succeeds, which
     * is why every lifecycle method checks it.
     */
    private LinearLayout glAudioVisualizationContainer;
    private AudioVisualization audioVisualization;


    /**
     * Assigned by ButterKnife.bind in onCreate; its click listener is attached only after the logo
     * task completes, so taps before then do nothing.
     */
    @BindView(R.id.playTrigger)
    ImageButton trigger;
    /**
     * Bound in onPostExecute with the radio and its bitmap, and unbound in onDestroy.
     */
    RadioManager radioManager;




    private Toolbar toolbar;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private CastStateListener castStateListener;
    private CastPlayer castPlayer;
    /**
     * When true, leaving through the back dialog starts MainActivity in a cleared task instead of
     * just finishing.
     */
    private boolean mComeFromNotif;

    public RadioPlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_activity);

        mRadio = (Radio) getIntent().getSerializableExtra(RADIO_EXTRA);
        mComeFromNotif=getIntent().getBooleanExtra("COME_NOTIF",false);
        if (mRadio == null) {
            finish();
            return;
        }

        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(mRadio.getName());
        setSupportActionBar(toolbar);

        // The visualizer linked later reads the audio output, which on Android requires
        // RECORD_AUDIO; 200 is the request code.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.MODIFY_AUDIO_SETTINGS},200);

        mSkipNext = findViewById(R.id.skip_next);

        getSupportActionBar().setTitle(mRadio.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView so that playTrigger exists in the inflated layout.
        ButterKnife.bind(this);
        radioManager= RadioManager.with(this);

        mRadioImageView = findViewById(R.id.radio_logo);
        GlideApp.with(getApplicationContext()).load(mRadio.getLogo()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mRadioImageView);

        mRadioName = findViewById(R.id.name);
        mRadioName.setText(mRadio.getName());

        glAudioVisualizationContainer = findViewById(R.id.visualizer_view);
        // Started after the container lookup because onPostExecute adds the visualizer view into
        // that container.
        new LoadBitmapAsynctask(this).execute();

        mMediaRouteButton=findViewById(R.id.media_route_button);

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                mMediaRouteButton);

        // Any exception stops the rest of the cast setup, leaving castStateListener or castPlayer
        // null; onDestroy checks both before using them.
        try{    mCastContext = CastContext.getSharedInstance(this);

            // Reads the theme's icon for the state where an external route is available, so that
            // it can be tinted.
            TypedArray a = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter)
                    .obtainStyledAttributes(null, R.styleable.MediaRouteButton,
                            R.attr.mediaRouteButtonStyle, /* defStyleRes= */ 0);
            Drawable mediaRouteButtonIcon = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
            a.recycle();

            DrawableCompat.setTint(mediaRouteButtonIcon, Color.BLACK);

            mMediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonIcon);

            mMediaRouteButton.setVisibility(View.VISIBLE);

            // The shared cast context outlives this screen, so onDestroy removes the listener.
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (mMediaRouteButton.getVisibility() == View.GONE) {
                        mMediaRouteButton.setVisibility(View.VISIBLE);

                    }
                }
            };
            mCastContext.addCastStateListener(castStateListener);

            // Only the first stream is cast; an empty stream list throws here, the exception is
            // caught, and no CastPlayer is created.
            loadStreamToCast(mRadio.getStreams().get(0));


        }catch (Exception e){

        }








    }


    /**
     * Builds the queue item up front and creates the CastPlayer, but nothing is loaded until a
     * cast session becomes available.
     */
    private void loadStreamToCast(Stream stream) {
        String streamUrl=stream.getLink();
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mRadio.getName());
        movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");

        movieMetadata.addImage(new WebImage(Uri.parse(mRadio.getLogo())));


        // The item is declared buffered with a generic content type, and the radio name and logo
        // serve as its title and image.
        MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/x-unknown")
                .setMetadata(movieMetadata)
                .build();

        MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).build();



        // Create the cast player
        castPlayer=new CastPlayer(mCastContext);



      castPlayer.setPlayWhenReady(true);
        castPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("","");
            }


        });

        castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                // Starts the stream at position 0 whenever a session appears, including later
                // reconnections.
                castPlayer.loadItem(mediaItem,0);

                Bundle params=new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID , "cast radio "+mRadio.getName());
                // Example: a radio named "Radio One" becomes "radio_one", so the logged event is
                // "cast_radioradio_one".
                String name=mRadio.getName().replace(" ","_").toLowerCase();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "cast radio");
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("cast_radio"+name, params);



                // The project token comes from a string resource; the event name embeds the raw
                // radio name and the properties are empty.
                MixpanelAPI mixpanel =
                        MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel));


                JSONObject props = new JSONObject();

                mixpanel.track("Cast Radio " + mRadio.getName(), props);


            }

            @Override
            public void onCastSessionUnavailable() {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so status events reach onEvent only while the screen
        // is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Pauses the visualizer while the screen is hidden; onResume restarts it.
        if (audioVisualization != null) {
            audioVisualization.onPause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The radio service was started as well as bound, so it keeps playing after the unbind.
        if (radioManager != null) {
            radioManager.unbind();
        }
        if (audioVisualization != null) {
            audioVisualization.release();
        }
        if (castPlayer != null) {
            castPlayer.release();
        }
        // A non-null listener implies mCastContext was set, since the listener is created after
        // getSharedInstance succeeds.
        if (castStateListener != null) {
            mCastContext.removeCastStateListener(castStateListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioVisualization != null) {
            audioVisualization.onResume();
        }
    }

    /**
     * Static, with only a weak reference to the screen, so a pending logo load does not keep a
     * finished activity alive.
     */
    public static class LoadBitmapAsynctask extends AsyncTask<Void, Long, Bitmap> {

        private final WeakReference<RadioPlayerActivity> mRadioPlayerActivity;

        public LoadBitmapAsynctask(RadioPlayerActivity activity) {
            this.mRadioPlayerActivity=new WeakReference<RadioPlayerActivity>(activity);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // submit() starts the Glide load and get() blocks this background thread until the
            // bitmap arrives or fails.
            FutureTarget<Bitmap> futureTarget = Glide.with(mRadioPlayerActivity.get()).asBitmap()
                    .load(mRadioPlayerActivity.get().mRadio.getLogo()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).submit();
            try {
                return futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A failed load returns null, and onPostExecute then falls back to the launcher icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The screen was left and collected before the logo came: there is nothing to set up.
            if (mRadioPlayerActivity.get() == null) {
                return;
            }
            try {
                if(bitmap==null){
                    bitmap= BitmapFactory.decodeResource(mRadioPlayerActivity.get().getResources(), R.mipmap.ic_launcher);

                }
                // The logo's dominant colour, or white if none is found, becomes the single layer
                // colour of the visualizer.
                Palette palette = new Palette.Builder(bitmap).generate();
                GLAudioVisualizationView glAudioVisualizationView = new GLAudioVisualizationView.Builder(mRadioPlayerActivity.get())
                        .setLayersCount(1)
                        .setBubblesSize(R.dimen.bubble_size)
                        .setBubblesRandomizeSize(true)
                        .setWavesCount(12)
                        .setWavesHeight(R.dimen.wave_height)
                        .setWavesFooterHeight(R.dimen.footer_height)
                        .setBubblesPerLayer(16)
                        .setBackgroundColorRes(R.color.av_color_bg)
                        .setLayerColors(new int[]{palette.getDominantColor(Color.WHITE)})
                        .build();
                mRadioPlayerActivity.get().glAudioVisualizationContainer.addView(glAudioVisualizationView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                mRadioPlayerActivity.get().audioVisualization = glAudioVisualizationView;

                // Links the visualizer to audio session 0, the output mix, rather than to a
                // specific player session.
                mRadioPlayerActivity.get().audioVisualization.linkTo(DbmHandler.Factory.newVisualizerHandler(mRadioPlayerActivity.get(), 0));
                if (mRadioPlayerActivity.get().audioVisualization != null) {
                    mRadioPlayerActivity.get().audioVisualization.onResume();
                }
            }catch (Exception e){

            }
            // Runs with the logo or the fallback bitmap, so RadioManager always receives a
            // non-null image here.
            mRadioPlayerActivity.get().radioManager.bind(mRadioPlayerActivity.get().mRadio,bitmap);
            mRadioPlayerActivity.get().trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts a Long event for an EventBus subscriber elsewhere; this screen itself
                    // reacts only to String events.
                    EventBus.getDefault().post(12L);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
         // The dialog asks whether the radio should keep playing in the background after this
         // screen closes.
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Voulez vous écouter le radio en arrière plan ?")
                .setCancelable(true)
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // "Non" sends the stop action to RadioService, along with the radio,
                        // before leaving.
                        Intent i=new Intent(getApplicationContext(),RadioService.class);
                        i.putExtra(RADIO_EXTRA, mRadio);
                        i.setAction("com.mcakir.radio.player.ACTION_STOP");
                        startService(i);


                     if(mComeFromNotif){
                         Intent  intent=new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                         startActivity(intent);
                     }else{

                         finish();
                     }

                     }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    // "Oui" leaves without contacting the service, so playback continues.
                    public void onClick(final DialogInterface dialog, final int id) {
                       if(mComeFromNotif){
                           Intent  intent=new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                           startActivity(intent);
                       }else{

                           finish();
                       }

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives playback statuses as plain strings. For example, "PlaybackStatus_ERROR" shows a
     * toast and then the play icon, and only "PlaybackStatus_PLAYING" shows pause.
     */
    @Subscribe
    public void onEvent(String status) {
        switch (status) {
            case "PlaybackStatus_LOADING":

                break;
            case "PlaybackStatus_ERROR":
                Toast.makeText(this, "No Stream", Toast.LENGTH_SHORT).show();
                break;
        }
        trigger.setImageResource(
                status.equals("PlaybackStatus_PLAYING")
                        ? R.drawable.ic_pause_black
                        : R.drawable.ic_play_arrow_black);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow opens the same background-playback dialog as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
