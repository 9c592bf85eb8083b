/*
 * Runs radio playback in a Service so it continues when the screens close. onStartCommand picks
 * the radio and the action. The ExoPlayer listener turns player state into PlaybackStatus values.
 * setStatus is the single place that stores the status, posts it on EventBus and refreshes the
 * notification. Screens either bind through LocalBinder to call playOrPause and getStatus
 * directly, or post a Long on EventBus to toggle playback.
 */
package com.aldavex.liveengine.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.aldavex.liveengine.model.Radio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Plays one radio in the background. Each start carries the radio in RADIO_EXTRA: with no action
 * it plays the radio's first stream (and the logo in RADIO_BITMAP goes to the notification),
 * otherwise the notification's pause, play or stop action is applied. Every status change is
 * posted on EventBus as a PlaybackStatus string.
 */
public class RadioService extends Service {

    /**
     * onStartCommand compares the intent's action with these three strings. Any other non-null
     * action is ignored.
     */
    private static final String ACTION_PLAY = "com.mcakir.radio.player.ACTION_PLAY";
    private static final String ACTION_PAUSE = "com.mcakir.radio.player.ACTION_PAUSE";
    private static final String ACTION_STOP = "com.mcakir.radio.player.ACTION_STOP";

    /**
     * One binder for all clients. It hands out this same service object, so it works only for
     * clients in the same process.
     */
    private final IBinder iBinder = new LocalBinder();

    private SimpleExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;

    private Radio radio;
    private Bitmap bitmap;
    private String streamUrl;
    /**
     * Starts as IDLE so that the first real change passes the duplicate check in setStatus and
     * gets posted.
     */
    private String status = PlaybackStatus.IDLE;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setActive(true);
        notificationManager = new MediaNotificationManager(this);

        // A single player lives for the whole service. play swaps its media source instead of
        // building a new player.
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) {
                    setStatus(PlaybackStatus.LOADING);
                } else if (state == Player.STATE_READY && !exoPlayer.getPlayWhenReady()) {
                    // Paused while loading.
                    setStatus(PlaybackStatus.PAUSED);
                } else if (state == Player.STATE_ENDED) {
                    setStatus(PlaybackStatus.STOPPED);
                } else if (state == Player.STATE_IDLE && exoPlayer.getPlayerError() == null) {
                    // An error also ends in STATE_IDLE; onPlayerError has set ERROR then.
                    setStatus(PlaybackStatus.STOPPED);
                }
            }

            // For example, a stream starts: buffering posts LOADING, then isPlaying becomes true
            // and posts PLAYING. After pause() sets playWhenReady to false while READY, isPlaying
            // becomes false and this branch posts PAUSED.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    setStatus(PlaybackStatus.PLAYING);
                } else if (exoPlayer.getPlaybackState() == Player.STATE_READY && !exoPlayer.getPlayWhenReady()) {
                    setStatus(PlaybackStatus.PAUSED);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("RadioService", "stream error: " + error.getMessage());
                setStatus(PlaybackStatus.ERROR);
            }
        });

        // Registration is required for onEvent to receive Long events. onDestroy unregisters it
        // before the player is released.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // A start without the extra keeps the radio from the previous start, which is how the
        // notification actions reach the current radio.
        Radio extra = (Radio) intent.getSerializableExtra("RADIO_EXTRA");
        if (extra != null) {
            radio = extra;
        }
        String action = intent.getAction();
        if (action == null) {
            // The logo arrives as encoded image bytes and is decoded once here. It is kept for
            // every later notification update.
            byte[] bytes = intent.getByteArrayExtra("RADIO_BITMAP");
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            // Only the first stream's link is played. A radio whose streams list is empty throws
            // here.
            String link = radio.getStreams().get(0).getLink();
            // Reopening the screen of the radio already on keeps it as it is; another radio, or
            // one stopped or failed, starts from the beginning.
            if (!link.equals(streamUrl) || exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                play(link);
            }
        } else if (action.equals(ACTION_PAUSE)) {
            pause();
        } else if (action.equals(ACTION_PLAY)) {
            resume();
        } else if (action.equals(ACTION_STOP)) {
            stop();
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops EventBus from calling onEvent into a player that is being
        // released.
        EventBus.getDefault().unregister(this);
        exoPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * The player screen's play button posts 12L.
     */
    @Subscribe
    public void onEvent(Long action) {
        // The Long's value is ignored: any posted Long toggles between pause and play based on the
        // current status.
        playOrPause(status);
    }

    /**
     * Pauses when the given status is PLAYING, otherwise plays.
     */
    public void playOrPause(String status) {
        if (PlaybackStatus.PLAYING.equals(status)) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        return PlaybackStatus.PLAYING.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Remembering the URL lets onStartCommand tell whether the same radio is already loaded.
     */
    private void play(String streamUrl) {
        this.streamUrl = streamUrl;
        Log.d("RadioService", "play " + streamUrl);
        exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this))
                .createMediaSource(MediaItem.fromUri(streamUrl)));
        // prepare starts loading, and playWhenReady makes playback begin as soon as data is ready,
        // which the listener reports as LOADING and then PLAYING.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    private void pause() {
        // The media stays prepared, so resume continues without reloading unless the player has
        // since gone idle.
        exoPlayer.setPlayWhenReady(false);
    }

    private void resume() {
        // After a stop or an error the player is idle and the same stream is prepared again.
        if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            exoPlayer.prepare();
        }
        exoPlayer.setPlayWhenReady(true);
    }

    private void stop() {
        // stop moves the player to STATE_IDLE without an error, so the listener posts STOPPED.
        // Because setStatus skips the notification for STOPPED, it is cancelled explicitly here.
        // stopSelf then ends the service once no client is bound.
        exoPlayer.stop();
        notificationManager.cancelNotify();
        stopSelf();
    }

    /**
     * Posts the new status and updates the notification, whose first button follows it. STOPPED
     * leaves the notification to stop().
     */
    private void setStatus(String status) {
        // Repeated callbacks with an unchanged status, such as both listener methods reporting
        // PAUSED, post once and update the notification once.
        if (status.equals(this.status)) {
            return;
        }
        this.status = status;
        EventBus.getDefault().post(status);
        // Before any radio is known there is nothing to show, so only the event is posted.
        if (!status.equals(PlaybackStatus.STOPPED) && radio != null) {
            notificationManager.startNotify(radio, status, bitmap);
        }
    }
}
