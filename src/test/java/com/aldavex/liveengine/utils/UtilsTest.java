/*
 * Exercises static helpers against state that Robolectric gives fresh to each test: AdsUtil's
 * interval counters in the "prefs" file, the native ad settings read from FirebaseRemoteConfig,
 * DateFormatsUtils' French labels, RoundViewCountUtils' short counts and ConfigUtil's pronostics
 * list. Each counter test writes an interval, calls a helper several times through calls, compares
 * the true/false sequence and then checks the counter that is left.
 */
package com.aldavex.liveengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.aldavex.liveengine.model.NativeAdRemoteParams;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: the ad counters, the native ad settings, the date and view-count
 * labels and the "prefs" helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AdsUtil reads its intervals from this file, so the tests set intervals here and read the
     * stored counters back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    /**
     * Calls the supplier n times and keeps each result in call order.
     */
    private static boolean[] calls(int n, java.util.function.BooleanSupplier call) {
        boolean[] shown = new boolean[n];
        for (int i = 0; i < n; i++) shown[i] = call.getAsBoolean();
        return shown;
    }

    @Test
    public void adCountersShowEveryNthCall() {
        // news/video: every 3rd call, the stored counter wraps; an interval of 0 shows each time
        prefs.edit().putInt(AdsUtil.INTERTITIEL_EVERY, 3).commit();
        // With an interval of 3 only the third call shows: false, false, true, false.
        assertTrue(Arrays.equals(new boolean[]{false, false, true, false}, calls(4, () -> AdsUtil.showIntertielNewsVideoAds(app))));
        // After four calls the counter holds 4 mod 3 = 1.
        assertEquals(1, prefs.getInt(AdsUtil.ADS_INTERTIEL_NEWS_VIDEO_CONFIG, -1));
        prefs.edit().putInt(AdsUtil.INTERTITIEL_EVERY, 0).commit();
        // With an interval of 0 every call shows.
        assertTrue(Arrays.equals(new boolean[]{true, true}, calls(2, () -> AdsUtil.showIntertielNewsVideoAds(app))));

        // play: the caller's count, every 5th by default and for a stored 0
        assertTrue(AdsUtil.showIntertielAdsPlay(app, 0));
        // Here the count is passed in: 0 is a multiple of the default 5 and 3 is not.
        assertFalse(AdsUtil.showIntertielAdsPlay(app, 3));
        prefs.edit().putInt(AdsUtil.INTERTITIEL_PLAY, 0).commit();
        assertTrue(AdsUtil.showIntertielAdsPlay(app, 10));
        // A null context gives false even for a count of 0.
        assertFalse(AdsUtil.showIntertielAdsPlay(null, 0));

        // back: a stored 0 falls back to every 2nd call, the stored counter keeps growing
        prefs.edit().putInt(AdsUtil.INTERTITIEL_BACK, 0).commit();
        // With the fallback of 2, calls 2 and 4 show.
        assertTrue(Arrays.equals(new boolean[]{false, true, false, true}, calls(4, () -> AdsUtil.showIntertielBack(app))));
        // After four calls the counter holds 4 and has not wrapped, unlike the news/video counter,
        // which held 1.
        assertEquals(4, prefs.getInt(AdsUtil.ADS_INTERTIEL_BACK_CONFIG, -1));
        assertFalse(AdsUtil.showIntertielBack(null));
    }

    @Test
    public void nativeAdParamsFollowRemoteConfig() {
        // stubs/remote_config.json
        NativeAdRemoteParams remote = NativeAdRemoteParams.with(FirebaseRemoteConfig.getInstance());
        // Starting position 3, delta 5 and count 4 are the values in the stub config file.
        assertEquals(Arrays.asList(3, 5, 4), Arrays.asList(remote.getStartingPosition(), remote.getDelta(), remote.getCount()));
        assertEquals("ca-app-pub-0000000000000000/0000000003", remote.getAdUnitAdmob());
    }

    @Test
    public void displayableTimesAndDates() {
        long now = System.currentTimeMillis();
        String[] expected = {"1s", "1m", "10m", "1h", "2h", "1 jour", "5 jours", "1 mois", "3 mois", "1 ans", "2 ans"};
        long[] secondsAgo = {1, 90, 600, 3600, 150 * 60, 30 * 3600, 5 * 86400, 30 * 86400, 100 * 86400, 362 * 86400, 730 * 86400};
        for (int i = 0; i < expected.length; i++) {
            // The extra 500 ms keeps the elapsed time above each whole number of seconds, so the
            // label floors to secondsAgo: 90 s gives "1m", 150 min "2h", 30 h "1 jour", 100 days
            // "3 mois" and 362 days "1 ans".
            assertEquals(expected[i], DateFormatsUtils.getDisplayableTime(now - secondsAgo[i] * 1000 - 500));
        }
        // A time one minute ahead gives an empty label.
        assertEquals("", DateFormatsUtils.getDisplayableTime(now + 60_000));

        // With UTC as the default zone, the fixed timestamps below fall on the stated days on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The match-date helpers take seconds, not milliseconds.
        long nowSeconds = System.currentTimeMillis() / 1000;
        assertEquals("Aujourd'hui", DateFormatsUtils.getDisplayableMatchDate(nowSeconds, DateFormatsUtils.DATE_FORMAT_MATCH_DETAILS));
        // Adding 86 400 s lands on the next calendar day, hence "Demain".
        assertEquals("Demain", DateFormatsUtils.getDisplayableMatchDate(nowSeconds + 86400, DateFormatsUtils.DATE_FORMAT_MATCH_DETAILS));
        // 2017-02-15 12:00 UTC
        assertEquals("Mercredi 15 févr. 2017", DateFormatsUtils.getDisplayableMatchDate(1487160000, DateFormatsUtils.DATE_FORMAT_STICKY_HEADER));
        // 2017-02-16 00:30 is a later day than 2017-02-15 23:59, not than 2017-02-16 23:00
        assertTrue(DateFormatsUtils.isPosteriorDay(1487205000, 1487203140));
        assertFalse(DateFormatsUtils.isPosteriorDay(1487205000, 1487286000));
    }

    @Test
    public void viewCountsAreShortened() {
        // Counts under 1000 stay as they are; larger counts are cut, not rounded, to one decimal
        // with a suffix: 1_999 gives "1.9k", −1_500 keeps its sign and Long.MIN_VALUE gives
        // "-9.2E".
        long[] values = {999, 1_000, 1_999, 15_000, -1_500, Long.MIN_VALUE};
        String[] expected = {"999", "1k", "1.9k", "15k", "-1.5k", "-9.2E"};
        for (int i = 0; i < values.length; i++) assertEquals(expected[i], RoundViewCountUtils.format(values[i]));
    }

    @Test
    public void configUtilKeepsPronostics() {
        // With nothing stored, the list already holds one empty entry.
        assertEquals(Arrays.asList(""), ConfigUtil.getPronostics(app));
        ConfigUtil.setPronostics(app, "match1-team_1");
        ConfigUtil.setPronostics(app, "match2-team_2");
        // New entries follow that entry in the order they were added.
        assertEquals(Arrays.asList("", "match1-team_1", "match2-team_2"), ConfigUtil.getPronostics(app));
        ConfigUtil.clearPronostics(app, "match1-team_1");
        // Clearing one entry leaves only the empty entry, so match2-team_2 goes as well.
        assertEquals(Arrays.asList(""), ConfigUtil.getPronostics(app));
    }
}
