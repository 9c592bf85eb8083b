/*
 * A card view that inflates a native-ad layout, registers its asset views with a
 * UnifiedNativeAdView, and fills them from a UnifiedNativeAd in populate. Styling comes from
 * Builder: the values are copied into fields before init runs, because init converts the dp values
 * to pixels and applies them. The action button either keeps a fixed colour set in init, or takes
 * a colour extracted from the ad's icon, applied asynchronously when populate runs.
 */
package com.evrodex.nativeads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evrodex.nativeads.R;

public class NativeAdView extends CardView {

    private static final int DEFAULT_CORNER_RADIUS_DP = 3;
    private static final int DEFAULT_ELEVATION_DP = 2;
    private static final int DEFAULT_MAX_ELEVATION_DP = 4;

    private static final int DEFAULT_ICON_CORNER_RADIUS = 1;

    private static final int DEFAULT_ICON_START_MARGIN = 8;

    private static final boolean DEFAULT_ADAPTIVE_ACTION_BUTTON = false;
    private static final int DEFAULT_ACTION_BUTTON_COLOR = Color.parseColor("#4286F4");

    private int cornerRadiusDP;
    private int cardElevationDP;
    private int maxCardElevationDP;

    private int iconCornerRadiusDP;

    private int iconStartMarginDP;

    private boolean adaptiveActionButton;
    private int actionButtonColor;

    private int adBadgeColor;

    private UnifiedNativeAdView adView;
    private ImageView icon;
    private Button callToAction;

    private NativeAdView(Context context, String tag) {
        super(context);
    }

    private NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The fields are assigned before init because init reads every one of them; calling init first
     * would style the card with zero values.
     */
    private NativeAdView(Context context, Builder builder){
        super(context);

        this.cornerRadiusDP = builder.cornerRadiusDP;
        this.cardElevationDP = builder.cardElevationDP;
        this.maxCardElevationDP = builder.maxCardElevationDP;

        this.iconCornerRadiusDP = builder.iconCornerRadiusDP;

        this.iconStartMarginDP = builder.iconStartMarginDP;

        this.adaptiveActionButton = builder.adaptiveActionButton;
        this.actionButtonColor = builder.actionButtonColor;

        this.adBadgeColor = builder.adBadgeColor;

        init(context, null);
    }

    private void init(Context context, AttributeSet attrs){
        // Inflating into this attaches the layout as children of the card, so the findViewById
        // calls below search it.
        inflate(context, R.layout.view_ad_native_twice_perfect, this);

        setCardBackgroundColor(Color.parseColor("#ffffff"));
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.adView = findViewById(R.id.unified_native_ad);
        this.icon = findViewById(R.id.ad_app_icon);
        this.callToAction = findViewById(R.id.ad_call_to_action);

        // Multiplying by density converts dp to pixels: the default 4 dp max elevation at density
        // 2.0 becomes 8 px.
        setMaxCardElevation(maxCardElevationDP * getResources().getDisplayMetrics().density);
        setCardElevation(cardElevationDP * getResources().getDisplayMetrics().density);
        setPreventCornerOverlap(true);
        setUseCompatPadding(true);
        setRadius(cornerRadiusDP * getResources().getDisplayMetrics().density);

        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
        // The cast truncates: the default 8 dp margin at density 1.5 gives 12 px, and 1.3 would
        // give 10.4, which becomes 10.
        iconLayoutParams.leftMargin = (int) (iconStartMarginDP * getResources().getDisplayMetrics().density);
        icon.setLayoutParams(iconLayoutParams);

        // -1 is the Builder's "not set" value, which leaves the layout's own badge background in
        // place. The badge corner radius reuses the 2 dp elevation constant.
        if (adBadgeColor != -1){
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DEFAULT_ELEVATION_DP * getResources().getDisplayMetrics().density);
            shape.setColor(adBadgeColor);
            findViewById(R.id.ad_badge).setBackground(shape);
        }

        // A fixed colour is applied once here; the adaptive colour has to wait for an icon, which
        // only exists once populate runs.
        if (!adaptiveActionButton){
            updateActionButton(actionButtonColor);
        }

        assignViews();
    }

    private void assignViews() {
        // Each asset view is registered with the ad view, and populate reads these views back
        // through the getters rather than by id.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        ((MediaView) findViewById(R.id.ad_media)).setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public void populate(UnifiedNativeAd ad){
        // The loading placeholder is hidden and the ad content revealed on the first populate.
        findViewById(R.id.loadingLogo).setVisibility(GONE);
        adView.setVisibility(VISIBLE);

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        adView.getMediaView().setMediaContent(ad.getMediaContent());

        if (ad.getBody() == null) {
            // Missing body, call to action, rating and advertiser become INVISIBLE and keep their
            // space. Missing icon, price and store become GONE and collapse.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            // The cast assumes the SDK icon is a BitmapDrawable, because Palette and the rounded
            // drawable both need a Bitmap.
            Bitmap bitmap = ((BitmapDrawable)ad.getIcon().getDrawable()).getBitmap();
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedDrawable.setCircular(false);
            // The dp value is scaled by ten: the default of 1 dp at density 2.0 gives a 20 px
            // corner radius.
            roundedDrawable.setCornerRadius(iconCornerRadiusDP * getResources().getDisplayMetrics().density * 10);
            ((ImageView) adView.getIconView()).setImageDrawable(roundedDrawable);
            adView.getIconView().setVisibility(View.VISIBLE);

            if (adaptiveActionButton){
                // Palette runs in the background and recolours the button later. With no light
                // vibrant swatch, or no palette at all, it falls back to actionButtonColor.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@Nullable Palette palette) {
                        int color;
                        if (palette == null){
                            color = actionButtonColor;
                        } else {
                            color = palette.getLightVibrantColor(actionButtonColor);
                        }
                        updateActionButton(color);
                    }
                });
            }
        }

        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            String storeSeparator = "";
            if (ad.getStore() != null) {
                // When a store is present, the price gets a bullet separator prefixed: price "$1"
                // with any store reads "  •  $1" beside the store name.
                storeSeparator = "  \u2022  ";
            }
            ((TextView) adView.getPriceView()).setText(storeSeparator + ad.getPrice());
        }

        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            ((TextView) adView.getAdvertiserView()).setText("");
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is bound only after every asset view holds its content.
        adView.setNativeAd(ad);

        // Check if the ad contains video and add a listener.
        VideoController videoController = ad.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    private void updateActionButton(int color){
        // From Lollipop on, the existing background is tinted and keeps its shape. Older versions
        // replace it with a plain rectangle with 3 dp corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            callToAction.getBackground().setTint(color);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(color);
            shape.setCornerRadius(DEFAULT_CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
            callToAction.setBackground(shape);
        }

    }

    /**
     * Every field starts at the class defaults, so build works with no setters called.
     * adBadgeColor defaults to -1, which init treats as unset.
     */
    public static class Builder {
        private Context context;

        private int cornerRadiusDP = DEFAULT_CORNER_RADIUS_DP;

        private int cardElevationDP = DEFAULT_ELEVATION_DP;
        private int maxCardElevationDP = DEFAULT_MAX_ELEVATION_DP;

        private int iconCornerRadiusDP = DEFAULT_ICON_CORNER_RADIUS;

        private int iconStartMarginDP = DEFAULT_ICON_START_MARGIN;

        private boolean adaptiveActionButton = DEFAULT_ADAPTIVE_ACTION_BUTTON;
        private int actionButtonColor = DEFAULT_ACTION_BUTTON_COLOR;

        private int adBadgeColor = -1;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setCornerRadiusDP(int value){
            this.cornerRadiusDP = value;
            return this;
        }

        public Builder setCardElevationDP(int value){
            this.cardElevationDP = value;
            return this;
        }

        public Builder setMaxCardElevationDP(int value){
            this.maxCardElevationDP = value;
            return this;
        }

        public Builder setIconCornerRadiusDP(int value){
            this.iconCornerRadiusDP = value;
            return this;
        }


        public Builder setIconStartMarginDP(int value){
            this.iconStartMarginDP = value;
            return this;
        }

        public Builder setAdaptiveActionButton(boolean value){
            this.adaptiveActionButton = value;
            return this;
        }

        public Builder setActionButtonColor(int value){
            this.actionButtonColor = value;
            return this;
        }

        public Builder setAdBadgeColor(int value){
            this.adBadgeColor = value;
            return this;
        }

        public NativeAdView build(){
            // Only reachable when null was passed to the constructor, which is the Builder's only
            // way to receive a context.
            if (context == null){
                throw new IllegalStateException("Method with(Context context) is mandatory, you should provide the context to the builder before building");
            }
            return new NativeAdView(context, this);
        }
    }

}
