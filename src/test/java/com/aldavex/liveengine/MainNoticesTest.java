/*
 * Checks the notices MainActivity shows at start, using config(false) so none is marked as seen.
 * The first test acknowledges the restriction notice, the Info popup and the drag-and-drop dialog
 * in turn, then starts again to see that none returns. The second test fakes a disconnected
 * network and checks the toast, the snackbar's elevation and its retry.
 */
package com.aldavex.liveengine;

import static com.aldavex.liveengine.AppStart.find;
import static com.aldavex.liveengine.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's notices: the Info popup, the restriction notice, the drag-and-drop dialog, the offline snackbar. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticesTest {

    /** The drag-and-drop dialog, 2 s after the start, or null. */
    private static Dialog dragAndDrop(MainActivity main) {
        // Advances the looper 2 s before looking the dialog up by its fragment tag, so a delayed
        // show has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("twice_perfect_dialog_fragment");
        return dialog == null ? null : dialog.getDialog();
    }

    @Test
    public void noticesShowUntilAcknowledged() {
        AppStart.config(false).edit().putString("display_popup", "Maintenance ce soir de 22h à 23h").commit();
        MainActivity main = AppStart.main();
        // The Info popup is shown first and the restriction notice last, which the index 0 and
        // getLatestDialog lookups rely on.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog info = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertNotNull(find(info.getWindow().getDecorView(), "Maintenance ce soir"));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button acknowledges; the flag is read after idle so that posted work has
        // run.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("restriction_popup_shown", false));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Dialog dragAndDrop = dragAndDrop(main);
        assertNotNull(find(dragAndDrop.getWindow().getDecorView(), main.getString(R.string.dialog_drag_and_drop_title)));
        dragAndDrop.findViewById(R.id.positive_action_button).performClick();
        idle();
        assertFalse(dragAndDrop.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("drag_and_drop_dialog_shown", false));

        // acknowledged notices stay away; a message of 10 characters or fewer shows no popup
        main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("display_popup", "0123456789").commit();
        // The message is 10 characters, so a fresh start must add no dialog at all; the count
        // before and after must match.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A new main() with both notices acknowledged shows no drag-and-drop dialog after 2 s.
        assertNull(dragAndDrop(AppStart.main()));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void offlineStartShowsToastAndSnackbarWithRetry() {
        AppStart.config(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected Wi-Fi before the activity starts, so its
        // start-up check finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity main = AppStart.main();
        assertEquals("Merci de vérifier votre connexion internet", ShadowToast.getTextOfLatestToast());
        View root = main.getWindow().getDecorView();
        TextView snackbar = find(root, "Check your internet connection");
        // drawn above the bottom navigation that shares its place
        View bar = snackbar;
        while (!(bar instanceof Snackbar.SnackbarLayout)) bar = (View) bar.getParent();
        // The loop above walks up from the message text to the snackbar's own layout, whose
        // elevation is compared with the bottom bar's.
        assertTrue(bar.getZ() > main.findViewById(R.id.bottomNavigation).getZ());
        find(root, "RETRY").performClick();
        // One second lets the retry's connection check run and the old snackbar be replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // still offline: the snackbar makes way for a new one
        TextView again = find(root, "Check your internet connection");
        // A different TextView instance shows that a new snackbar was made rather than the old one
        // kept.
        assertTrue(snackbar != null && again != null && again != snackbar);
    }
}
