/*
 * Feeds a RecyclerView with a mixed list of news items and ad entries. The constructor reads the
 * ad spacing from shared preferences and inserts placeholder entries into the caller's own list at
 * that spacing. getItemViewType picks a card from the class of each entry, and onCreateViewHolder
 * builds the matching holder. onBindViewHolder then routes on the holder's getType: holders
 * reporting NativeAds (7) go to bindNativeAdView and all others go to bindNews. Real ads can be
 * inserted at chosen positions later through updateData(int, Object, boolean).
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.SplashScreenActivity;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.NewsDetailsActivity;
import com.aldavex.liveengine.utils.ConfigUtil;
import com.aldavex.liveengine.utils.DateFormatsUtils;
import com.aldavex.liveengine.utils.RoundViewCountUtils;
import com.aldavex.liveengine.view.BaseFBAdView;
import com.aldavex.liveengine.view.NativeFbNewsAdView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.evrodex.nativeads.view.NativeAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Used both as the news view type and as NewsViewHolder's getType value.
     */
    private static final int NEWS_VIEW_TYPE = 6;
    private static final int NATIVE_AD_ADVANCED_VIEW_TYPE = 11;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 10;
    /**
     * The getType value of both ad holders and of the placeholder entries.
     * UnifiedNativeAdViewHolder returns the literal 7, so the two must stay equal.
     */
    private static final int NativeAds = 7;
    /**
     * The caller's list itself, changed in place here. It mixes News, UnifiedNativeAd, NativeAd
     * and placeholder entries.
     */
    private List<Object> newsList;
    private List<UnifiedNativeAd> mAdmobNativeAds = new ArrayList<>();
    private Context mContext;
    private NativeAdsManager nativeAds;
    private int lastPosition;
    private String nativeAdType;
    private MainViewModel viewModel;
    /**
     * Spacing between ad slots in the list.
     */
    private int mItemPerAD;

    private UnifiedNativeAd unifiedNativeAd;

    public NewsAdapter(Context mContext, List<Object> newsList, String adType) {
        this.mContext = mContext;
        this.newsList = newsList;
        this.nativeAdType = adType;
        // Requires mContext to be a FragmentActivity; any other Context fails this cast.
        this.viewModel = ViewModelProviders.of((FragmentActivity) mContext).get(MainViewModel.class);
        SharedPreferences pref = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.mItemPerAD = pref.getInt("ads_every", 5);
        // A stored 0 is replaced by SplashScreenActivity.DISPLAY_ADS_VALUE, because a step of 0
        // would never advance the insertion loop.
        if (mItemPerAD == 0) {
            mItemPerAD = SplashScreenActivity.DISPLAY_ADS_VALUE;
        }
        // Placeholders are inserted only once, here; updateData(List) later replaces the whole
        // list without adding them again.
        generateNativeAdsItems();
    }

    /**
     * The size is re-read after every insert, so later news items shift right. With spacing 5 and
     * 12 news items, placeholders land at 5 and 10. That leaves news at 0-4, 6-9 and 11-13, so
     * after the first run each run holds spacing minus one items. A list whose size equals the
     * spacing gets no placeholder.
     */
    private void generateNativeAdsItems() {
        if (this.newsList != null && this.newsList.size() > mItemPerAD) {
            for (int i = mItemPerAD; i < this.newsList.size(); i += mItemPerAD) {
                // This is the app's model Object, not java.lang.Object. getItemViewType matches
                // that class, so the placeholder gets the advanced ad card.
                newsList.add(i, new com.aldavex.liveengine.model.Object() {
                    @Override
                    public long getDate() {
                        return 0;
                    }

                    @Override
                    public long getInsertDate() {
                        return 0;
                    }

                    @Override
                    public int getType() {
                        return NativeAds;
                    }
                });
            }
        }
    }

    /**
     * New data is coming in.
     */
    public void updateData(List<News> newData) {
        if (newData == null) {
            newData = new ArrayList<>();
        }
        // Inserted ads and placeholders are dropped along with the news. newData must not be this
        // same list instance, or clear empties it before addAll.
        newsList.clear();
        newsList.addAll(newData);
        notifyDataSetChanged();
    }

    public void updateData(int adPosition, Object nativeAd, boolean isAdded) {
        // A position equal to the size appends; anything larger is ignored. With isAdded false the
        // entry is inserted silently, so the caller must refresh the adapter itself.
        if (adPosition > newsList.size()) return;
        newsList.add(adPosition, nativeAd);
        if (isAdded)
            notifyItemInserted(adPosition);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == NATIVE_AD_ADVANCED_VIEW_TYPE) {
            // An advanced ad card is built in code rather than inflated, with card elevation
            // between 2 and 8 dp.
            NativeAdView nativeAdView = new NativeAdView.Builder(mContext)
                    .setCardElevationDP(2)
                    .setMaxCardElevationDP(8)
                    .build();
            return new UnifiedNativeAdViewHolder(nativeAdView);
        } else if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            // bindNativeAdView casts this view to BaseFBAdView when loading a NativeAd.
            return new NativeAdViewHolder(new NativeFbNewsAdView(mContext));
        } else {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new NewsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_adapter_video_latest, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Both ad holders report NativeAds, so either kind of ad card reaches bindNativeAdView,
        // and only NewsViewHolder reaches bindNews.
        if (holder.getType() == NativeAds) {
            bindNativeAdView(holder, position);
        } else {
            bindNews(holder, position);
        }
    }

    public void setAdmobNativeAds(List<UnifiedNativeAd> nativeAds) {
        // Keeps the caller's list itself rather than a copy.
        mAdmobNativeAds = nativeAds;
    }

    /**
     * UnifiedNativeAd is checked first. A placeholder takes the same card, which shows its loading
     * logo until an ad fills it. Anything else that is not a NativeAd is treated as news.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsList.get(position) instanceof UnifiedNativeAd || newsList.get(position) instanceof com.aldavex.liveengine.model.Object) {
            return NATIVE_AD_ADVANCED_VIEW_TYPE;
        } else if (newsList.get(position) instanceof NativeAd) {
            return NATIVE_EXPRESS_AD_VIEW_TYPE;
        } else {
            return NEWS_VIEW_TYPE;
        }
    }

    /**
     * Reached only for NewsViewHolder rows, so the cast and the News cast hold. Each Glide into()
     * call replaces any earlier load still pending on that recycled view.
     */
    private void bindNews(BaseViewHolder holder, int position) {
        NewsViewHolder newsHolder = (NewsViewHolder) holder;
        // News rows never show the play button.
        newsHolder.playButton.setVisibility(View.GONE);
        // Get the News object and fill the fields
        News news = (News) newsList.get(position);

        // The news picture
        GlideApp.with(mContext)
                .load(news.getImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(newsHolder.picture);

        // The source logo
        GlideApp.with(mContext)
                .load(news.getSourceLogo())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.circular_placeholder)
                .error(R.drawable.circular_placeholder)
                .into(newsHolder.sourcePicture);
        // The news title
        newsHolder.title.setText(news.getTitle());

        // The source name
        newsHolder.Source.setText(news.getSource());

        // The publication date
        String pubDate = DateFormatsUtils.getDisplayableTime(news.getDate() * 1000L);
        // The date is multiplied by 1000, so getDate() is taken as seconds and the formatter as
        // milliseconds. For example, 90 becomes 90000. The long literal keeps the product from
        // overflowing int.
        newsHolder.date.setText(pubDate);
    }

    /**
     * The holder's view must match the item's ad class: a BaseFBAdView for a NativeAd and a
     * NativeAdView for a UnifiedNativeAd. A placeholder's NativeAdView is left unfilled.
     */
    private void bindNativeAdView(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            ((BaseFBAdView) holder.itemView).load((NativeAd) newsList.get(position));
        }
        if (newsList.get(position) instanceof UnifiedNativeAd) {
            ((NativeAdView) holder.itemView).populate((UnifiedNativeAd) newsList.get(position));
        }

    }

    /**
     * Only positions past the highest one already animated slide in. lastPosition starts at 0, so
     * row 0 never animates. Binding 0,1,2,3 animates 1, 2 and 3; binding 2 again afterwards
     * animates nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    private void setFormattedViewCount(TextView textView, long viewCount) {
        // The suffix string is appended directly after the rounded count, with no separator added
        // here.
        textView.setText(RoundViewCountUtils.format(viewCount) + mContext.getResources().getString(R.string.news_videos_view_count_suffix));
    }

    @Override
    public int getItemCount() {
        // Counts placeholders and ads as well as news.
        return newsList.size();
    }

    class NewsViewHolder extends BaseViewHolder implements View.OnClickListener {

        @BindView(R.id.mainAdapterVideosLatest_picture)
        ImageView picture;
        @BindView(R.id.mainAdapterVideosLatest_playButton)
        ImageView playButton;
        @BindView(R.id.mainAdapterVideosLatest_sourceLogo)
        CircleImageView sourcePicture;
        @BindView(R.id.mainAdapterVideosLatest_title)
        TextView title;
        @BindView(R.id.mainAdapterVideosLatest_source)
        TextView Source;
        @BindView(R.id.mainAdapterVideosLatest_date)
        TextView date;
        @BindView(R.id.main_adapter_video_latest_bookmark)
        ImageButton bookmark;
        @BindView(R.id.main_adapter_video_latest_share)
        ImageButton share;
        @BindView(R.id.mainAdapterVideosLatest_viewCount)
        TextView viewCount;
        @BindView(R.id.mainAdapterVideosLatest_container)
        CardView container;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Must run before the listener calls below, since it fills container, bookmark and
            // share.
            ButterKnife.bind(this, itemView);
            container.setOnClickListener(this);
            bookmark.setOnClickListener(this);
            share.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only news rows use this holder, so the cast to News holds for the clicked position.
            News receivedNews = (News) newsList.get(getLayoutPosition());
            switch (view.getId()) {
                case R.id.mainAdapterVideosLatest_container:
                    Intent i = new Intent(mContext, NewsDetailsActivity.class);
                    // putExtra with an object needs News to be Serializable or Parcelable;
                    // NewsDetailsActivity is started for result with request code 200.
                    i.putExtra("news", receivedNews);
                    ((Activity) mContext).startActivityForResult(i, 200);
                    break;

                case R.id.main_adapter_video_latest_share:
                    // Shares the news URL under the header string.
                    ConfigUtil.shareContent(mContext, receivedNews.getUrl(), mContext.getString(R.string.share_video_header));
                    break;
            }
        }

        /**
         * Makes onBindViewHolder route this holder to bindNews.
         */
        @Override
        int getType() {
            return NEWS_VIEW_TYPE;
        }
    }

    public class NativeAdViewHolder extends BaseViewHolder {

        /**
         * Wraps the view built for NATIVE_EXPRESS_AD_VIEW_TYPE.
         */
        NativeAdViewHolder(View view) {
            super(view);
        }

        @Override
        int getType() {
            return NativeAds;
        }
    }

    /**
     * Only stored and handed back by getNativeAds.
     */
    public void setNativeAds(NativeAdsManager nativeAds) {
        this.nativeAds = nativeAds;
    }

    public NativeAdsManager getNativeAds() {
        return nativeAds;
    }

}
