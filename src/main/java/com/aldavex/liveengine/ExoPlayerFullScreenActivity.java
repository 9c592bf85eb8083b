/*
 * Plays one channel fullscreen for as long as the screen is visible. onCreate reads the Channel
 * extra, ends at once when it is missing, and wires the close and shrink controls to finish.
 * Playback follows the visible lifecycle: onStart builds the player and plays the channel, and
 * onStop releases it. So after every return to this screen the player is built fresh.
 */
package com.aldavex.liveengine;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.view.MyPlayerView;

/**
 * Box TV mode's fullscreen: plays the Channel passed under Channel.class.getName(). The caller
 * starts it for result 203 and plays its own current channel again when it returns.
 */
public class ExoPlayerFullScreenActivity extends AppCompatActivity {

    /**
     * Null when onCreate ended early for a missing channel; onStart and onStop check for that.
     */
    private MyPlayerView mPlayerView;
    private Channel mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window; it is set before the content view is
        // attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player_full_screen);

        // The extra key is the Channel class name, so the caller must put the channel under that
        // same key.
        mChannel = (Channel) getIntent().getSerializableExtra(Channel.class.getName());
        if (mChannel == null) {
            finish();
            return;
        }
        mPlayerView = findViewById(R.id.exoplayer);
        // The controller is in its fullscreen state here, as in the live TV dialog: close shown,
        // shrink icon. Both leave this screen, like back.
        findViewById(R.id.exo_close).setVisibility(View.VISIBLE);
        findViewById(R.id.exo_close).setOnClickListener(v -> finish());
        ((ImageView) findViewById(R.id.exo_fullscreen_icon)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        findViewById(R.id.exo_fullscreen_button).setOnClickListener(v -> finish());
    }

    /**
     * Playback starts on each start, so the channel plays again after the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mPlayerView != null) {
            // The player is built before play is called; onStop releases it, so each start needs a
            // new one.
            mPlayerView.initializePlayer();
            mPlayerView.play(mChannel);
        }
    }

    @Override
    protected void onStop() {
        if (mPlayerView != null) {
            // Frees the player whenever the screen is hidden, which pairs each onStart build with
            // one release.
            mPlayerView.release();
        }
        super.onStop();
    }
}
