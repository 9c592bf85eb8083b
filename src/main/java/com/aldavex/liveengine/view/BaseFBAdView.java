/*
 * Fixes one contract for native ad views: a subclass inflates its own layout, and load fills it
 * from a NativeAd. Adapters can then keep any subclass as this type.
 */
package com.aldavex.liveengine.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;

/**
 * Base of the views that show a Facebook Audience Network native ad. The adapters bind an ad with
 * load, whatever the layout of the subclass.
 */
public abstract class BaseFBAdView extends FrameLayout {

    /**
     * Only the code constructor exists, so subclasses are created in code rather than inflated
     * from XML.
     */
    public BaseFBAdView(Context context) {
        super(context);
    }

    /**
     * Fills the views with the ad and registers them for its clicks and impressions.
     */
    public abstract void load(NativeAd nativeAd);
}
