/*
 * Turns timestamps into French display text: a short elapsed-time label, a day label for matches
 * with "Aujourd'hui" and "Demain" as special cases, and a day-level comparison of two timestamps.
 * getDisplayableTime takes milliseconds, while the two match-date methods take seconds and
 * multiply them by 1000. The methods share no state and can be called in any order.
 */
package com.aldavex.liveengine.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class DateFormatsUtils {

    //Formats
    public static final String DATE_FORMAT_MATCH_DETAILS = "match_details";
    /**
     * These two format keys are the only ones accepted by getDisplayableMatchDate; any other key
     * has no pattern in its map.
     */
    public static final String DATE_FORMAT_STICKY_HEADER = "matches_sticky_header";

    /**
     * **********************************************************************************************
     * ******************************** Texts Values
     * ***********************************************************************************************
     */

    private static final String ONE_YEAR = "1 ans";
    private static final String MONTHS_AGO = " mois";
    private static final String ONE_MONTH = "1 mois";
    private static final String DAYS_AGO = " jours";
    private static final String YESTERDAY = "1 jour";
    private static final String HOURS_AGO = "h";
    private static final String ONE_HOUR = "1h";
    private static final String MINUTES_AGO = "m";
    private static final String ONE_MINUTE = "1m";
    private static final String SECONDS_AGO = "s";
    private static final String ONE_SECOND = "1s";
    private static final String YEARS_AGO = " ans";

    /**
     * Returns humanly displayable time.
     *
     * @param timeStamp in milliseconds
     * @return Time in format like 1h, 1s, 1 jour ...
     */
    public static String getDisplayableTime(long timeStamp) {
        long currentTime = System.currentTimeMillis();

        // A timestamp equal to or later than now skips every branch and yields an empty string.
        if (currentTime > timeStamp) {
            // Initialize time
            long timeDiff = (currentTime - timeStamp) / 1000;        //in sec

            // Where timeDiff is in seconds:
            int secondsInAMinute = 60;
            int minuteInAnHour = 60;
            int hourInADay = 24;
            int dayInAMonth = 31;
            int dayInAYear = 365;

            long minutes = timeDiff / secondsInAMinute;
            long hours = minutes / minuteInAnHour;
            long days = hours / hourInADay;
            long months = days / dayInAMonth;
            // Months are counted in 31-day blocks and years in 365-day blocks, while the branch
            // limits below use 30 and 360 days. So 30 days gives months 0 and 360 days gives years
            // 0, and the <= 1 tests turn both into the one-month and one-year labels.
            long years = days / dayInAYear;

            // Case not yet
            if (timeDiff < 0) {
                return "not yet";
            } else if (timeDiff < 60) {
                return (timeDiff == 1) ? ONE_SECOND
                        : timeDiff + SECONDS_AGO;
            } else if (timeDiff < 60 * 2) {
                return ONE_MINUTE;
            } else if (timeDiff < 60 * 45) {
                // Minutes are shown from 2 up to 44; from 45 to 89 minutes the label is rounded to
                // 1h, so 3000 s gives 1h.
                return minutes + MINUTES_AGO;
            } else if (timeDiff < 60 * 90) {
                return ONE_HOUR;
            } else if (timeDiff < 60 * 60 * 24) {
                // Hours are whole and truncated: 10800 s gives 3h and 86399 s gives 23h.
                return hours + HOURS_AGO;
            } else if (timeDiff < 60 * 60 * 24 * 2) {
                return YESTERDAY;
            } else if (timeDiff < 60 * 60 * 24 * 30) {
                return days + DAYS_AGO;
            } else if (timeDiff < 60 * 60 * 24 * 360) {
                return months <= 1 ? ONE_MONTH : months + MONTHS_AGO;
            } else {
                return years <= 1 ? ONE_YEAR : years + YEARS_AGO;
            }
        }
        return "";

    }

    /**
     * Allow to generate a Displayable date from timestamps: 1487426100
     *
     * @param timeStamp  in seconds
     * @param dateFormat param to select a date format (Sticky headers, match details...)
     */
    public static String getDisplayableMatchDate(long timeStamp, String dateFormat) {

        Map<String, String> dateFormats = new HashMap<>();
        dateFormats.put(DATE_FORMAT_MATCH_DETAILS, "EEEE dd MMM");
        dateFormats.put(DATE_FORMAT_STICKY_HEADER, "EEEE dd MMM yyyy");

        // dateFormat must be one of the two constants above. The French locale gives lowercase day
        // and month names, which are capitalised at the end.
        SimpleDateFormat liveSdf = new SimpleDateFormat(dateFormats.get(dateFormat), Locale.FRANCE);
        Date liveDate = new Date();

        liveDate.setTime(timeStamp * 1000L);

        // Return "Today" "Demain"
        if (DateUtils.isSameDay(new Date(), new Date(timeStamp * 1000L))) {

            // isSameDay compares the calendar day in the default time zone and ignores the time of
            // day, so any time today returns this label.
            return "Aujourd'hui";

        } else if (DateUtils.isSameDay(DateUtils.addDays(new Date(), 1), new Date(timeStamp * 1000L))) {
            return "Demain";
        }

        // Format with the selected pattern and capitalize the first letter
        String wordDate = liveSdf.format(liveDate);
        // For example, a pattern result of "mardi 14 mars" becomes "Mardi 14 mars".
        return wordDate.substring(0, 1).toUpperCase() + wordDate.substring(1);
    }

    /**
     * Compare two timesStamp to determine if First timeStamp is after second (Return true if yes)
     */
    public static boolean isPosteriorDay(long firstTimeStamp, long secondTimeStamp) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);

        Date currentDateLive = new Date();
        currentDateLive.setTime(firstTimeStamp * 1000L);

        Date nextLiveDate = new Date();
        nextLiveDate.setTime(secondTimeStamp * 1000L);

        String currentDateLiveStr = simpleDateFormat.format(currentDateLive);
        String nextLiveDateStr = simpleDateFormat.format(nextLiveDate);

        // Formatting to yyyyMMdd and parsing back drops the time of day, so only dates are
        // compared. 00:10 on one day is after 23:50 of the previous day, while two times on the
        // same day return false.
        try {
            Date firstDate = simpleDateFormat.parse(currentDateLiveStr);
            Date secondDate = simpleDateFormat.parse(nextLiveDateStr);


            return firstDate.after(secondDate);


        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

}
