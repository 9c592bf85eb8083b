/*
 * Drives the rating prompt through AppStart's helpers and watches the dialogs that Robolectric
 * records. watchAndReturn spots a prompt by comparing the latest dialog before and after a return,
 * and fourthReturn asserts that the first three returns show nothing. The boolean "disabled", kept
 * in the preferences named after the package, records that the prompt is off for good.
 */
package com.aldavex.liveengine.rating;

import static com.aldavex.liveengine.AppStart.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.aldavex.liveengine.AppStart;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt shows on the 4th return from a stream (requests 200, 201). */
@RunWith(RobolectricTestRunner.class)
public class MyFiveStarsDialogTest {

    private MainActivity main;

    @Before
    public void start() {
        AppStart.config(true);
        main = AppStart.main();
    }

    /** Returns from a stream; the prompt if it shows. */
    private AlertDialog watchAndReturn(int requestCode) {
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.returnFrom(main, requestCode);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Compared by identity, so an older prompt still recorded as the latest does not count; a
        // new dialog must also be showing.
        return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private AlertDialog fourthReturn() {
        // Request codes alternate between 200 and 201, so returns with either code count toward
        // the same total.
        assertNull(watchAndReturn(200));
        assertNull(watchAndReturn(201));
        assertNull(watchAndReturn(200));
        return watchAndReturn(201);
    }

    private boolean disabled() {
        // Reads false when the key was never written.
        return main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getBoolean("disabled", false);
    }

    @Test
    public void fourStarsOpenTheStoreAtOnce() {
        AlertDialog prompt = fourthReturn();
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(4);
        idle();
        assertFalse(prompt.isShowing());
        // Four stars needs no button: setting the rating alone dismisses the prompt and opens the
        // store page.
        assertEquals("market://details?id=com.aldavex.liveengine", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(disabled());
        // Once the prompt is disabled, a further return brings no prompt.
        assertNull(watchAndReturn(200));
    }

    @Test
    public void cancelWaitsFourMoreReturnsThenFewStarsSendAMail() {
        // Cancelling does not disable the prompt; the count starts over, so four more returns
        // bring it back.
        fourthReturn().cancel();
        idle();
        AlertDialog prompt = fourthReturn();
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(3);
        // With three stars nothing starts until the positive button is pressed.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(disabled());
    }

    @Test
    public void neverDisablesThePrompt() {
        // The neutral button turns the prompt off for good.
        fourthReturn().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(disabled());
        assertNull(watchAndReturn(201));
    }
}
