/*
 * Adapter for a list of replay videos mixed with native ads. The constructor reads the ad interval
 * from the "prefs" file. placeAds then rebuilds itemList from videoList and the ad list chosen by
 * nativeAdType. It runs again whenever the videos or either ad list change, and each change ends
 * with notifyDataSetChanged. getItemViewType picks a holder from the class of each item.
 * onBindViewHolder sends holders whose getType is NativeAds to the ad binder and all others to
 * bindVideo. A tapped video is opened as a News item for result from the hosting Activity.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.SplashScreenActivity;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.utils.DateFormatsUtils;
import com.aldavex.liveengine.utils.RoundViewCountUtils;
import com.aldavex.liveengine.view.BaseFBAdView;
import com.aldavex.liveengine.view.NativeFbNewsAdView;
import com.evrodex.nativeads.view.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the videos of a replay show or program, with the native ads it is given placed between
 * them. Only the ads of the provider named by nativeAdType ("FAN" or "ADMOB") are placed.
 */
public class ShowAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Type of video rows: returned by getItemViewType for a Video, and by VideoViewHolder.getType.
     */
    private static final int VIDEO_VIEW_TYPE = 6;
    /**
     * View type of AdMob UnifiedNativeAd items, built as a NativeAdView.
     */
    private static final int NATIVE_AD_ADVANCED_VIEW_TYPE = 11;
    /**
     * View type of Facebook NativeAd items, built as a NativeFbNewsAdView.
     */
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 10;
    /**
     * Not a view type; it is the getType value of NativeAdViewHolder, which onBindViewHolder uses
     * to route to bindNativeAdView.
     */
    private static final int NativeAds = 7;
    // The videos are played from the embed page of their Dailymotion identifier.
    private static final String DAILYMOTION_EMBED_URL = "https://www.dailymotion.com/embed/video/";
    /**
     * Used for Glide, resources, building the ad views and, cast to Activity, for opening videos.
     */
    private Context mContext;
    /**
     * The caller's list itself; updateData empties and refills it in place.
     */
    private List<Video> videoList;
    // The videos with the ads placed between them, as shown.
    private List<Object> itemList = new ArrayList<>();
    /**
     * Replaced by setAdmobNativeAds, so it may be the caller's own list.
     */
    private List<UnifiedNativeAd> mAdmobNativeAds = new ArrayList<>();
    /**
     * Owned by the adapter; setNativeAds clears and refills it.
     */
    private List<NativeAd> mFbNativeAds = new ArrayList<>();
    /**
     * Compared with "FAN" and "ADMOB" exactly. Any other value places no ads, and a null value
     * makes placeAds throw.
     */
    private String nativeAdType;
    /**
     * The video count before the first ad and between ads; never 0 after the constructor, since a
     * stored 0 is replaced.
     */
    private int mItemPerAD;

    /**
     * The context must be an Activity because a tapped video is opened for result from it. The
     * given list is stored as is and refilled by updateData.
     */
    public ShowAdapter(Context mContext, List<Video> videoList, String nativeAdType) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.nativeAdType = nativeAdType;
        // Read once; a later change to "ads_every" reaches only adapters built after it.
        SharedPreferences pref = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Same interval as the news feed: a stored 0 falls back to the splash screen's value.
        this.mItemPerAD = pref.getInt("ads_every", 5);
        if (mItemPerAD == 0) {
            mItemPerAD = SplashScreenActivity.DISPLAY_ADS_VALUE;
        }
        // Builds itemList before the first layout; at this point only videos can be placed,
        // because both ad lists are still empty.
        placeAds();
    }

    /**
     * New videos are coming in. A null list (a show missing from the map) empties the list.
     */
    public void updateData(List<Video> newData) {
        if (newData == null) {
            newData = new ArrayList<>();
        }
        // Clearing first keeps videoList the same object, shared with the caller.
        videoList.clear();
        videoList.addAll(newData);
        // Ads are placed again over the new videos from the start of the ad list.
        placeAds();
        notifyDataSetChanged();
    }

    /**
     * The list is kept as given, so ads the caller adds to it later are placed on the next call.
     */
    public void setAdmobNativeAds(List<UnifiedNativeAd> nativeAds) {
        // The ads are not copied; placeAds reads this list each time it runs.
        mAdmobNativeAds = nativeAds;
        placeAds();
        notifyDataSetChanged();
    }

    /**
     * Takes each distinct ad the manager has loaded once.
     */
    public void setNativeAds(NativeAdsManager nativeAds) {
        mFbNativeAds.clear();
        // Loops once per distinct loaded ad, so the list holds as many ads as the manager reports;
        // zero loaded ads leave it empty.
        for (int i = 0; i < nativeAds.getUniqueNativeAdCount(); i++) {
            mFbNativeAds.add(nativeAds.nextNativeAd());
        }
        placeAds();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the shown list: the videos, with the next ad inserted every mItemPerAD positions
     * as the news feed does, while ads are left. The loop rereads the size because each insert
     * grows the list. With 12 videos, an interval of 5 and two ads, the ads land at indexes 5 and
     * 10, leaving 4 videos between them.
     */
    private void placeAds() {
        // Falls back to an empty list when nativeAdType names neither provider, so only videos are
        // shown.
        List<?> ads = new ArrayList<>();
        if (nativeAdType.equals("FAN")) {
            ads = mFbNativeAds;
        } else if (nativeAdType.equals("ADMOB")) {
            ads = mAdmobNativeAds;
        }
        // Rebuilt from scratch each time, so no ad from an earlier run is left over.
        itemList.clear();
        itemList.addAll(videoList);
        int adIndex = 0;
        // An ad goes in only where more items follow, so it never ends the list: with 5 videos and
        // an interval of 5, i = 5 is not below the size 5 and no ad is placed; with 6 videos one
        // ad goes at index 5, before the last video. The loop stops early when ads run out.
        for (int i = mItemPerAD; i < itemList.size() && adIndex < ads.size(); i += mItemPerAD) {
            itemList.add(i, ads.get(adIndex++));
        }
    }

    /**
     * Ad views are built in code. Videos inflate the news card layout.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The type comes from getItemViewType, which checks the class of the item at that
        // position.
        if (viewType == NATIVE_AD_ADVANCED_VIEW_TYPE) {
            // The AdMob ad card is built in code with a 2 dp elevation and an 8 dp maximum
            // elevation.
            NativeAdView nativeAdView = new NativeAdView.Builder(mContext)
                    .setCardElevationDP(2)
                    .setMaxCardElevationDP(8)
                    .build();
            return new UnifiedNativeAdViewHolder(nativeAdView);
        } else if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            // Wraps the Facebook ad view in a holder whose getType routes its binding to
            // bindNativeAdView.
            return new NativeAdViewHolder(new NativeFbNewsAdView(mContext));
        } else {
            // Covers VIDEO_VIEW_TYPE and any other type; the layout is inflated against the parent
            // without attaching it.
            return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_adapter_video_latest, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Routing goes by the holder's own getType, not by the item, so a holder and its item must
        // agree.
        if (holder.getType() == NativeAds) {
            bindNativeAdView(holder, position);
        } else {
            bindVideo((VideoViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks UnifiedNativeAd first; an item that is neither ad class counts as a video.
        if (itemList.get(position) instanceof UnifiedNativeAd) {
            return NATIVE_AD_ADVANCED_VIEW_TYPE;
        } else if (itemList.get(position) instanceof NativeAd) {
            return NATIVE_EXPRESS_AD_VIEW_TYPE;
        } else {
            return VIDEO_VIEW_TYPE;
        }
    }

    /**
     * The item at this position must be a Video. The play button is always shown in this list.
     */
    private void bindVideo(VideoViewHolder holder, int position) {
        // Set on every bind, so a recycled card always shows the play button.
        holder.playButton.setVisibility(View.VISIBLE);
        // Safe only for video positions; an ad here would throw ClassCastException.
        Video video = (Video) itemList.get(position);

        // The video picture
        GlideApp.with(mContext)
                .load(video.getImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.picture);

        holder.title.setText(video.getTitle());

        // getDate() is in seconds, as for news.
        holder.date.setText(DateFormatsUtils.getDisplayableTime(video.getDate() * 1000L));

        // The view count is rounded by RoundViewCountUtils, and then the view-count suffix
        // resource is appended.
        holder.viewCount.setText(RoundViewCountUtils.format(video.getViewCount()) + mContext.getResources().getString(R.string.news_videos_view_count_suffix));
    }

    /**
     * The holder's view must match the item's ad class: a BaseFBAdView for a NativeAd and a
     * NativeAdView for a UnifiedNativeAd.
     */
    private void bindNativeAdView(BaseViewHolder holder, int position) {
        // The type is read again from the item, so the cast of the view matches the class of the
        // item.
        if (getItemViewType(position) == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            ((BaseFBAdView) holder.itemView).load((NativeAd) itemList.get(position));
        }
        if (getItemViewType(position) == NATIVE_AD_ADVANCED_VIEW_TYPE) {
            ((NativeAdView) holder.itemView).populate((UnifiedNativeAd) itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts videos and placed ads together, as they sit in itemList.
        return itemList.size();
    }

    /**
     * Binds the video card views and opens the video page on tap.
     */
    class VideoViewHolder extends BaseViewHolder implements View.OnClickListener {
        ImageView picture;
        ImageView playButton;
        TextView title;
        TextView date;
        TextView viewCount;

        /**
         * Looks up the card's views once per holder, so binding only sets their values.
         */
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.mainAdapterVideosLatest_picture);
            playButton = itemView.findViewById(R.id.mainAdapterVideosLatest_playButton);
            title = itemView.findViewById(R.id.mainAdapterVideosLatest_title);
            date = itemView.findViewById(R.id.mainAdapterVideosLatest_date);
            viewCount = itemView.findViewById(R.id.mainAdapterVideosLatest_viewCount);
            CardView container = itemView.findViewById(R.id.mainAdapterVideosLatest_container);
            // Videos are neither bookmarked nor shared from this list.
            itemView.findViewById(R.id.main_adapter_video_latest_bookmark).setVisibility(View.GONE);
            itemView.findViewById(R.id.main_adapter_video_latest_share).setVisibility(View.GONE);
            // Taps are taken on the card container, not on the whole item view.
            container.setOnClickListener(this);
        }

        /**
         * Opens the video page with a News made from the video: its title and the embed page of
         * its identifier. Request code 200 runs MainActivity's news video path on return.
         */
        @Override
        public void onClick(View view) {
            // The layout position indexes itemList, which holds the ads too, so it points at the
            // tapped video directly.
            Video video = (Video) itemList.get(getLayoutPosition());
            News news = new News();
            news.setTitle(video.getTitle());
            // The News is built only to open the page; its URL is the embed prefix followed by the
            // video's identifier.
            news.setUrl(DAILYMOTION_EMBED_URL + video.getIdentifier());
            Intent i = new Intent(mContext, PlayVideoDetailsActivity.class);
            i.putExtra("news", news);
            ((Activity) mContext).startActivityForResult(i, 200);
        }

        /**
         * Makes onBindViewHolder route this holder to bindVideo.
         */
        @Override
        int getType() {
            return VIDEO_VIEW_TYPE;
        }
    }

    /**
     * Holder for NativeFbNewsAdView items. Its type sends it to bindNativeAdView.
     */
    class NativeAdViewHolder extends BaseViewHolder {

        /**
         * The view passed in must be a BaseFBAdView, because bindNativeAdView casts it to call
         * load.
         */
        NativeAdViewHolder(View view) {
            super(view);
        }

        @Override
        int getType() {
            return NativeAds;
        }
    }
}
