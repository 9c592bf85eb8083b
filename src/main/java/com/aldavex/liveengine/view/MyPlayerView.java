/*
 * Adds player ownership to PlayerView. The view builds its own ExoPlayer, play loads a channel's
 * first stream into it, and release detaches and frees it. Calls must follow the order: play after
 * construction or after initializePlayer, never between release and the next initializePlayer.
 */
package com.aldavex.liveengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.aldavex.liveengine.model.Channel;

/**
 * The live TV player: a PlayerView that owns its own player. It starts with one, and after
 * release() it has none until initializePlayer() makes the next one.
 */
public class MyPlayerView extends PlayerView {

    private SimpleExoPlayer player;

    /**
     * This is the constructor used when inflating from layout XML, so the view has a ready player
     * as soon as it is inflated.
     */
    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializePlayer();
    }

    /**
     * Makes a new player for the next play. Does nothing while one is already there.
     */
    public void initializePlayer() {
        // The null check prevents a second player from replacing, and leaking, one that was never
        // released.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            setPlayer(player);
        }
    }

    /**
     * Plays the channel's first stream. The caller has already dropped the unusable streams and
     * sorted the rest by fail count, so the first one is the best. A channel left with no stream
     * plays nothing.
     */
    public void play(Channel channel) {
        // Both a null list and an empty one return before any player call, so the current
        // playback, if any, continues.
        if (channel.getStreams() == null || channel.getStreams().isEmpty()) {
            Log.d("MyPlayerView", "no stream for " + channel.getTitle());
            return;
        }
        String link = channel.getStreams().get(0).getLink();
        Log.d("MyPlayerView", "play " + link);
        // The player's default media source factory takes HLS for .m3u8 links and a progressive
        // source for the rest.
        player.setMediaItem(MediaItem.fromUri(link));
        player.prepare();
        // playWhenReady makes playback begin as soon as enough data is buffered, with no separate
        // play call.
        player.setPlayWhenReady(true);
    }

    /**
     * Stops and frees the player. play() needs initializePlayer() after this.
     */
    public void release() {
        if (player != null) {
            // The view is detached first so it never keeps a released player. Setting the field to
            // null lets initializePlayer build a fresh one.
            setPlayer(null);
            player.release();
            player = null;
        }
    }
}
