/*
 * Reads MainActivity's private ad fields by reflection to check which interstitial is created for
 * each ad_provider value. A second test swaps in an ad that always reports loaded and counts how
 * often it shows. Returns from the player are simulated with AppStart.returnFrom. Stream returns
 * (201) and news video returns (200) keep separate counters in the prefs file.
 */
package com.aldavex.liveengine;

import static com.aldavex.liveengine.AppStart.returnFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The interstitial provider follows ad_provider; AdsUtil's counters decide when one shows. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

    /**
     * Reflection on a private field by name; if that field is renamed, this throws
     * NoSuchFieldException.
     */
    private static Object ad(MainActivity main, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(main);
    }

    @Test
    public void setupLoadsTheConfiguredProvider() throws Exception {
        SharedPreferences prefs = AppStart.config(true);
        // With the sample config the provider is FAN, so only the Facebook interstitial is
        // created.
        MainActivity fan = AppStart.main();
        assertTrue(ad(fan, "mFBInterstitialAd") instanceof InterstitialAd);
        assertNull(ad(fan, "mInterstitialAdAdmob"));

        prefs.edit().putString("ad_provider", "ADMOB").putString("admob_intertitiel", "ca-app-pub-1/2").commit();
        // Each main() builds a new activity from the same launch intent, and that activity reads
        // the edited ad_provider.
        MainActivity admob = AppStart.main();
        assertEquals("ca-app-pub-1/2", ((com.google.android.gms.ads.InterstitialAd) ad(admob, "mInterstitialAdAdmob")).getAdUnitId());
        assertNull(ad(admob, "mFBInterstitialAd"));

        prefs.edit().putString("ad_provider", "StartApp").commit();
        // Any other provider leaves both fields null.
        MainActivity startApp = AppStart.main();
        assertNull(ad(startApp, "mFBInterstitialAd"));
        assertNull(ad(startApp, "mInterstitialAdAdmob"));
    }

    @Test
    public void streamAndNewsVideoReturnsKeepTheirOwnCountersAndTheDueOneShowsTheLoadedAd() throws Exception {
        // every 2nd return of each kind may show an ad (sample config, FAN)
        SharedPreferences prefs = AppStart.config(true);
        MainActivity main = AppStart.main();
        int[] shown = {0};
        Field field = MainActivity.class.getDeclaredField("mFBInterstitialAd");
        field.setAccessible(true);
        // An anonymous subclass that is always loaded and counts its show() calls, so no network
        // ad is needed.
        field.set(main, new InterstitialAd(main, "loaded") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public boolean show() {
                shown[0]++;
                return true;
            }
        });
        returnFrom(main, 201);
        // The -1 default proves the key was written; the first stream return brings its counter to
        // 1.
        assertEquals(1, prefs.getInt("ads_intertitiel_streaming", -1));
        returnFrom(main, 200);
        assertEquals(1, prefs.getInt("ads_intertitiel", -1));
        assertEquals(0, shown[0]);
        // the 2nd stream return is due: the loaded ad shows, the news-video counter is left alone
        returnFrom(main, 201);
        assertEquals(1, shown[0]);
        // Traced: 201 sets streaming to 1, 200 sets the news counter to 1, then 201 makes
        // streaming due, so the ad shows and that counter returns to 0.
        assertEquals(0, prefs.getInt("ads_intertitiel_streaming", -1));
        assertEquals(1, prefs.getInt("ads_intertitiel", -1));
    }
}
