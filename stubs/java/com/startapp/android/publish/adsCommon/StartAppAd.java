/*
 * Stand-in for the StartApp ad SDK's StartAppAd (not the real SDK): it never has an ad to show.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    private StartAppAd() {
    }

    /**
     * Returns whether an ad was shown: never.
     */
    public static boolean showAd(Context context) {
        return false;
    }
}
