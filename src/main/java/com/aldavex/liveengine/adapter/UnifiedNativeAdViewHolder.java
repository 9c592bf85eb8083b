/*
 * Wraps a native ad card for the news list, keeping the child view with id unified_native_ad that
 * it finds at construction.
 */
package com.aldavex.liveengine.adapter;

import android.view.View;

import com.aldavex.liveengine.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class UnifiedNativeAdViewHolder extends BaseViewHolder {
    private UnifiedNativeAdView adView;
    public UnifiedNativeAdView getAdView() {
        return adView;
    }
    UnifiedNativeAdViewHolder(View view) {
        super(view);
        // findViewById returns null if the view has no such child, and getAdView then returns
        // null.
        adView = view.findViewById(R.id.unified_native_ad);
    }
    @Override
    int getType() {
        // Must equal NewsAdapter's NativeAds so onBindViewHolder sends this holder to
        // bindNativeAdView.
        return 7;
    }
}
