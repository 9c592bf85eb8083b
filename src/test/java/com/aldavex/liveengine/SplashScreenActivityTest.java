/*
 * Checks app start: SplashScreenActivity is built and its posted work is run. The test then checks
 * that the activity it started is MainActivity, that the splash is finishing and that the ad
 * provider is stored in the prefs file. MainActivity is then built from that same intent and its
 * channel strip is counted. Finally the whole window is drawn into a bitmap, which is written as a
 * PNG under target/screens.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the launcher saves the app config and opens MainActivity, which lists the
 * sample channels. Also the README's start command: it saves target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashScreenActivityTest {

    @Test
    public void launcherSavesConfigAndOpensMainWithChannels() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Idling runs what the splash posted, so the next activity has been started and its config
        // saved before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("FAN", splash.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ad_provider", ""));

        // Building from next keeps any extras that the splash put on the intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = main.findViewById(R.id.picker);
        // 7 sample channels: the hidden one that needs unlocking is left out
        assertEquals(6, picker.getAdapter().getItemCount());

        View root = main.getWindow().getDecorView();
        // The decor view fills the configured screen, so at xhdpi, which is 2 px per dp, the
        // bitmap is about 720 by 1280 px. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        // mkdirs creates target/screens if it is missing. The quality value 100 has no effect for
        // PNG, which is lossless.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
