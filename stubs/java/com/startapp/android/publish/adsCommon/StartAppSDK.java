/*
 * Stand-in for the StartApp ad SDK (not the real SDK): an ad service that is never set up and
 * shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
        Log.d("StartAppSDK", "init " + appId + ": stand-in, no ads");
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.d("StartAppSDK", "consent " + consentType + " = " + enabled);
    }
}
