/*
 * Presses back three times starting with the drawer open. The first press only closes the drawer,
 * the second shows the back ad and keeps the activity, and the third finishes it. A local
 * IptvServer on a free port receives the form posted on exit. The test waits with await for the
 * forms.txt file that server writes, then checks its contents.
 */
package com.aldavex.liveengine;

import static com.aldavex.liveengine.AppStart.await;
import static com.aldavex.liveengine.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import localserver.IptvServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Back closes the drawer first, shows the back ad at most once, then exits posting the IPTV removal form. */
@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backClosesTheDrawerThenShowsTheAdOnceThenExitsPostingTheRemovalForm() throws Exception {
        // Port 0 lets the system pick a free port; getPort() gives the real one for the removal
        // URL.
        IptvServer server = new IptvServer(0, folder.getRoot());
        // the back ad is due on every press
        AppStart.config(true).edit().putInt("interttitiel_back", 1)
                .putString("iptv_remove_user", "http://127.0.0.1:" + server.getPort() + "/iptv/remove").commit();
        MainActivity main = AppStart.main();
        // Stored after start in the "iptv" preferences, so the exit form carries these two values.
        main.getSharedPreferences("iptv", Context.MODE_PRIVATE).edit().putString("U", "user1").putString("P", "secret").commit();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once; closing is animated and needs the frame
        // loop below.
        drawer.openDrawer(GravityCompat.START, false);
        idle();

        main.onBackPressed();
        // Robolectric draws no frames: step the drawer's closing slide as drawing would
        for (int frame = 0; frame < 30; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Here the due back ad takes the press, so the activity is not finishing yet.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The counter equals the two presses after the drawer closed; the press that closed the
        // drawer is not counted.
        assertEquals(2, main.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("ads_intertitiel_back", 0));

        File forms = new File(folder.getRoot(), "forms.txt");
        // The server writes the file when the request arrives, which can be after the activity
        // finishes, so the test polls for it.
        await(forms::exists);
        String form = new String(Files.readAllBytes(forms.toPath()), StandardCharsets.UTF_8);
        // Only the path at the start and the presence of each field are checked, not the order of
        // the fields.
        assertTrue(form.startsWith("/iptv/remove ") && form.contains("U=user1") && form.contains("P=secret") && form.contains("ID=IPTV_ID_PLACEHOLDER"));
        server.stop();
    }
}
