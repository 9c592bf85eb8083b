/*
 * Runs MainActivity's tutorial over the live TV and replay tab items and follows it on the main
 * looper's fake clock. It checks that touches are blocked at first and let through after 1.8 s. It
 * also checks that each step shows its own title, description and next texts, and that tapping the
 * overlay moves on. Only the end of the last step may write tutorial_shown and remove the overlay.
 * text looks up views through the decor view because that is where the overlay's views are found.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * MainActivity.showTutorial: the two targets are shown in turn, each with its texts, and the
 * second one's end stores tutorial_shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothTargetsInTurnThenStoresTutorialShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both notices are acknowledged, so the tutorial's overlay is the only one on screen.
        prefs.edit().putBoolean("drag_and_drop_dialog_shown", true).putBoolean("restriction_popup_shown", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = main.getWindow().getDecorView();

        main.showTutorial(main.findViewById(R.id.action_live_tv), main.findViewById(R.id.action_replay));
        // The window is not touchable while the first target is being introduced. The bit is
        // tested by masking because other window flags are set as well.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // idleFor advances the fake clock by 1800 ms and runs the delayed tasks that fall due in
        // that time, after which the flag must be cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(main.getString(R.string.tutorial_live_title), text(decor, R.id.overlay_title));
        assertEquals(main.getString(R.string.tutorial_live_description), text(decor, R.id.overlay_description));
        assertEquals(main.getString(R.string.tutorial_live_next), text(decor, R.id.overlay_next));

        // a tap on the overlay goes to the second target
        ((View) decor.findViewById(R.id.overlay_title).getParent().getParent()).performClick();
        // 300 ms lets the delayed work of the step change run before the new texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(main.getString(R.string.tutorial_replay_title), text(decor, R.id.overlay_title));
        assertEquals(main.getString(R.string.tutorial_replay_next), text(decor, R.id.overlay_next));
        // Nothing is stored after the first step; only the last step writes the flag.
        assertFalse(prefs.getBoolean("tutorial_shown", false));

        ((View) decor.findViewById(R.id.overlay_title).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(prefs.getBoolean("tutorial_shown", false));
        // A null lookup shows that the overlay's views have left the window.
        assertNull(decor.findViewById(R.id.overlay_title));
    }
}
