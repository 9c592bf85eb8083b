/*
 * Binds one Facebook NativeAd to a list card. The constructor inflates the card layout into this
 * view and keeps its child views. load fills those views from the ad each time the card is given
 * one. Because load can run again on the same card with a different ad, it replaces the AdChoices
 * icon rather than adding another. It then registers the layout, the media view and the clickable
 * views with that ad.
 */
package com.aldavex.liveengine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.aldavex.liveengine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook native ad shown as a card of the news and video lists: advertiser, media, body text
 * and call to action, with the AdChoices icon in the corner.
 */
public class NativeFbNewsAdView extends BaseFBAdView {
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adChoicesContainer;
    private TextView title;
    private MediaView media;
    private TextView body;
    private Button callToAction;

    public NativeFbNewsAdView(Context context) {
        super(context);
        // Inflating with attach set to true makes the layout a child of this view, so the
        // findViewById lookups below search the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.view_native_fb_news_ad, this, true);
        // Built in code, so the card is given the list's full width here.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdLayout = findViewById(R.id.nativeFbAd_layout);
        adChoicesContainer = findViewById(R.id.nativeFbAd_adChoicesContainer);
        title = findViewById(R.id.nativeFbAd_title);
        media = findViewById(R.id.nativeFbAd_media);
        body = findViewById(R.id.nativeFbAd_body);
        callToAction = findViewById(R.id.nativeFbAd_callToAction);
    }

    /**
     * The title and the call to action are the clickable views. The AdChoices icon is made for
     * each ad, since it is tied to it.
     */
    @Override
    public void load(NativeAd nativeAd) {
        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        callToAction.setText(nativeAd.getAdCallToAction());

        // Cleared first because load may run again on a reused card; without this, each new ad
        // would add another icon beside the old ones.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(new AdOptionsView(getContext(), nativeAd, nativeAdLayout));

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        // Registration comes last, after the texts are set. The media view is handed to the SDK to
        // show the ad's media. The list limits clicks to the title and the button, so tapping the
        // body text does nothing.
        nativeAd.registerViewForInteraction(nativeAdLayout, media, clickableViews);
    }
}
