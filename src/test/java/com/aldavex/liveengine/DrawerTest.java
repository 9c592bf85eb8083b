/*
 * Drives the navigation drawer through its menu and checks the intents each item starts and the
 * screens they open. The unlock tests open the hidden dialog by tapping the version item six times
 * after a 3 s pause. They then fill the email and terms fields and check the validation errors, an
 * unreachable service, a request recorded by a local UnlockServer, and the refusal of a second
 * request. Two more tests build the dialog directly and recreate the activity while it is open.
 */
package com.aldavex.liveengine;

import static com.aldavex.liveengine.AppStart.await;
import static com.aldavex.liveengine.AppStart.find;
import static com.aldavex.liveengine.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldavex.liveengine.dialog.UnlockChannelsDialog;
import com.aldavex.liveengine.model.UnlockData;
import com.google.android.material.navigation.NavigationView;

import localserver.UnlockServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Each drawer item reaches its result; the hidden unlock request against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * performIdentifierAction runs the item's selection handler as a tap would. The activity it
     * started is read back from the shadow, or null when none was started.
     */
    private static Intent tap(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Unwraps the chooser's inner intent and checks the address and subject that every mail item
     * shares.
     */
    private static Intent mailTo(Intent chooser, String subject) {
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    @Test
    public void drawerItemsReachTheirResults() {
        AppStart.config(true);
        MainActivity main = AppStart.main();

        assertEquals("market://details?id=com.aldavex.liveengine", tap(main, R.id.nav_rate_us).getDataString());
        Intent text = tap(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.aldavex.liveengine", text.getStringExtra(Intent.EXTRA_TEXT));

        mailTo(tap(main, R.id.channel_report), main.getString(R.string.report_bug));
        mailTo(tap(main, R.id.channel_request), main.getString(R.string.suggestion));

        // The privacy intent starts a real PrivacyPolicyActivity, so the text it shows can be
        // checked.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, tap(main, R.id.nav_privacy)).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.privacyPolicyText)).getText().toString().endsWith("support@example.com"));

        ChannelRemovalActivity removal = Robolectric.buildActivity(ChannelRemovalActivity.class, tap(main, R.id.channel_request_remove)).setup().get();
        ((EditText) removal.findViewById(R.id.channelNameInput)).setText("Chaîne Une");
        removal.findViewById(R.id.sendRequestButton).performClick();
        Intent mail = mailTo(shadowOf(removal).getNextStartedActivity(), removal.getString(R.string.channel_removal_subject));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Chaîne Une"));
    }

    /** After the last 3 s tap window, six taps on the version: the unlock dialog's view, or null. */
    private static View openUnlock(MainActivity main) {
        // Letting 3 s pass ends any earlier tap series, so each call counts its six taps from
        // zero; this is why the method can be called again later in one test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 6; i++) tap(main, R.id.nav_app_version);
        return shown(main);
    }

    private static View shown(MainActivity main) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("unlock_channels_dialog_fragment");
        // Null when the fragment is missing or no longer added; otherwise the dialog's root view,
        // reached from its email field.
        return dialog == null || !dialog.isAdded() ? null : dialog.getDialog().findViewById(R.id.mailInputView).getRootView();
    }

    private static void request(View dialog, String email, boolean terms) {
        ((EditText) dialog.findViewById(R.id.mailInputView)).setText(email);
        ((CheckBox) dialog.findViewById(R.id.acceptTermsView)).setChecked(terms);
        dialog.findViewById(R.id.unlockButtonView).performClick();
        idle();
    }

    private static String error(View dialog, int field) {
        CharSequence error = ((TextView) dialog.findViewById(field)).getError();
        // getError() is null when the field shows no error, which the tests assert once an input
        // is corrected.
        return error == null ? null : error.toString();
    }

    @Test
    public void unlockRequestReachesTheService() throws Exception {
        // Started and stopped at once, so its port is known but refuses connections, which gives
        // the unreachable-service case.
        UnlockServer down = new UnlockServer(0, folder.newFolder());
        down.stop();
        UnlockServer server = new UnlockServer(0, folder.getRoot());
        AppStart.config(true).edit().putString("unlock_base_url", "http://127.0.0.1:" + down.getPort() + "/").commit();
        MainActivity main = AppStart.main();

        View dialog = openUnlock(main);
        request(dialog, "", false);
        assertEquals("Email is required", error(dialog, R.id.mailInputView));
        assertEquals("You have to accept terms before proceeding", error(dialog, R.id.acceptTermsView));
        request(dialog, "bob@", true);
        assertEquals("Verify your email", error(dialog, R.id.mailInputView));
        assertNull(error(dialog, R.id.acceptTermsView));

        // the service cannot be reached: a toast, and the request stays available
        request(dialog, "bob@example.com", true);
        await(() -> "Something went wrong, try again later".equals(ShadowToast.getTextOfLatestToast()));

        // Pointed at the live server without restarting the activity, so the base URL must be read
        // again when the next request is sent.
        main.getSharedPreferences("prefs", 0).edit().putString("unlock_base_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        // openUnlock waits out the 3 s window again, so the earlier six taps do not add to these.
        request(openUnlock(main), "bob@example.com", true);
        await(() -> find(main.getWindow().getDecorView(), "Your request was sent successfully") != null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("unlock_requested", false));
        String deviceId = ((LiveApplication) main.getApplication()).getUniqueID();
        // The server appends one space-separated line per request, ending with the email and the
        // device id; endsWith checks only the last line.
        assertTrue(new String(Files.readAllBytes(folder.getRoot().toPath().resolve("requests.txt")), StandardCharsets.UTF_8).endsWith(" bob@example.com " + deviceId + "\n"));

        // a later attempt
        assertNull(openUnlock(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have already requested an unlock"));
        server.stop();
    }

    @Test
    public void optionalMailWithoutTermsReachesTheAction() {
        AppStart.config(true);
        MainActivity main = AppStart.main();
        // A one-element array, so the lambda can store the data it receives.
        UnlockData[] sent = new UnlockData[1];
        // Built directly, without the hidden taps, to check a dialog that asks for mail when the
        // button is pressed with every field left empty.
        new UnlockChannelsDialog.Builder(main).setAskForMail(true)
                .setPositiveAction("OK", (dialog, data) -> sent[0] = data).build().show();
        idle();
        View dialog = shown(main);
        assertTrue(dialog.findViewById(R.id.mailInputView).isShown());
        dialog.findViewById(R.id.unlockButtonView).performClick();
        // The empty field reaches the action as an empty string, with no validation blocking it as
        // in the service flow.
        assertEquals("", sent[0].getEmail());
    }

    @Test
    public void unlockDialogClosesWhenTheScreenIsRecreated() {
        AppStart.config(true);
        MainActivity main = AppStart.main();
        openUnlock(main);
        // recreate() destroys and rebuilds the activity, and the dialog shown before must end up
        // dismissed.
        main.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
