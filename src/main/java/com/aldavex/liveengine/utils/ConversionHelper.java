package com.aldavex.liveengine.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.aldavex.liveengine.R;

/**
 * This class has the responsability to provide helper methods to perform unit conversions.
 */
public class ConversionHelper {
    /**
     * Activity context needed to retreive app resources
     **/
    private Context mContext;

    /**
     * The context is kept for the helper's lifetime, so an Activity passed here stays referenced
     * while the helper lives.
     */
    public ConversionHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Convert the dp value into an equivalent pixel value.
     *
     * @param dp Value representing a unit in density pixels
     */
    public int dpToPx(int dp) {
        // The cast truncates. At density 1.5, 3 dp = 4.5 px, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * This method convert px to dp.
     *
     * @param px Value representing a unit in pixels
     */
    public float pxToDp(float px) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The scale is densityDpi / 160. At 480 dpi, 90 px gives 30 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * This method convert px to dp.
     *
     * @param px Value representing a unit in pixels
     */
    public static float pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Return the latest news image link with the pixel dimensions appended
     */
    public static String fetchLatestNewsImageLink(Context context, String url) {
        // Sizes are appended with no separator before the first one. At density 2.0 this adds
        // "166_222" to the url.
        return url + dpToPx(83, context) + "_" + dpToPx(111, context);
    }

    /**
     * Return the popular news image link with the pixel dimensions appended
     */
    public static String fetchPopularNewsImageLink(Context context, String url) {
        // At density 3.0 this adds "234_351" to the url.
        return url + dpToPx(78, context) + "_" + dpToPx(117, context);
    }

    /**
     * This method is aimed to fetch pixel value corresponding to the one of dp
     *
     * @param dp Density pixel value
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Retreive action bar attribte size
     */
    public int getAttribute() {
        TypedValue tv = new TypedValue();
        // Passing true resolves theme references. Returns 0 if the theme defines no actionBarSize.
        if (mContext.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }
}
