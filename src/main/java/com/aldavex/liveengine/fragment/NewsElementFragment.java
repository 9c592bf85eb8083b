/*
 * Shows the news for one show, named in its arguments, in a grid and mixes native ads into that
 * list. onCreate builds two observers. The news observer replaces the list with this show's
 * entries and, when the remote params select AdMob ads, subscribes the ads observer. The ads
 * observer inserts each ad at a slot taken from a shared counter. For Audience Network ads,
 * onStart starts a NativeAdsManager whose onAdsLoaded callback inserts ads using a local counter
 * instead. onStop removes both observers and resets the shared counter.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.NewsAdapter;
import com.aldavex.liveengine.model.NativeAdRemoteParams;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsElementFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String KEY_SHOW_NAME = "show_name";
    private RecyclerView recyclerView;
    private NewsAdapter mAdapter;
    private NativeAdsManager nativeAdsManager;
    private Observer<HashMap<String, LinkedList<News>>> observer;
    private String showName;
    /**
     * Next list index for an AdMob ad. It advances by the remote delta for each ad and is reset to
     * the starting position in onStop.
     */
    private AtomicInteger nextAdPosition;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private String nativeAdType;
    private NativeAdRemoteParams nativeAdRemoteParams;
    private String admobNativeAdUnit;
    private AdLoader adLoader;
    private Observer<List<UnifiedNativeAd>> adsObserver;

    public static NewsElementFragment newInstance(String showName) {
        Bundle args = new Bundle();
        args.putString(KEY_SHOW_NAME, showName);
        NewsElementFragment fragment = new NewsElementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAdRemoteParams = NativeAdRemoteParams.getInstance();
        // The remote ad parameters are read once, each time the fragment is created.
        nextAdPosition = new AtomicInteger(nativeAdRemoteParams.getStartingPosition());
        // Without this argument, showName stays null.
        if (getArguments() != null && getArguments().containsKey(KEY_SHOW_NAME)) {
            showName = getArguments().getString(KEY_SHOW_NAME);
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        observer = newsByShow ->
        {
            mAdapter = (NewsAdapter) recyclerView.getAdapter();
            // The map is keyed by show name, the same key newInstance stored. A show missing from
            // the map yields null from get.
            mAdapter.updateData(newsByShow.get(showName));

            if (nativeAdRemoteParams.getAdType().equals("ADMOB") && nativeAdRemoteParams.isShow()) {
                // Runs on every news emission. LiveData ignores a second observe call with the
                // same observer and owner, so the ads observer stays registered once.
                ViewModelProviders.of(getActivity()).get(MainViewModel.class).getAdMobUnifiedAds().observe(getActivity(), adsObserver);
            }
        };

        adsObserver = unifiedNativeAds -> {
            // Each ad takes the next slot. The counter carries over between emissions until
            // onStop resets it.
            for (int i = 0; i < unifiedNativeAds.size(); i++) {
                mAdapter = (NewsAdapter) recyclerView.getAdapter();
                // Example: starting position 3, delta 5 and two ads fill slots 3 and 8, leaving 13
                // for the next emission.
                mAdapter.updateData(nextAdPosition.getAndAdd(nativeAdRemoteParams.getDelta()), unifiedNativeAds.get(i), false);
            }

            // One full refresh after all ads are inserted.
            recyclerView.getAdapter().notifyDataSetChanged();
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_fragment, container, false);
        getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.showRecycler);
        mAdapter = new NewsAdapter(getContext(), new ArrayList<>(), nativeAdType);
        // One column by default, three when the "is_tv" preference is true.
        int columnCount = 1;
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_tv", false))
            columnCount = 3;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each onStart creates a new manager. The requested count comes from the remote params,
        // and results arrive in onAdsLoaded or onAdError.
        if (nativeAdRemoteParams.getAdType().equals("FAN") && nativeAdRemoteParams.isShow()) {
            nativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebook_native_ad), nativeAdRemoteParams.getCount());
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        }

        // Owned by the activity, so it is removed by hand in onStop.
        ViewModelProviders.of(getActivity()).get(MainViewModel.class).getNewsLiveData().observe(getActivity(), observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restarts ad placement so the next start fills slots from the starting position again.
        nextAdPosition.set(nativeAdRemoteParams.getStartingPosition());
        // Each removal is guarded against a null LiveData from the view model.
        if (ViewModelProviders.of(getActivity()).get(MainViewModel.class).getNewsLiveData() != null)
            ViewModelProviders.of(getActivity()).get(MainViewModel.class).getNewsLiveData().removeObserver(observer);

        if (ViewModelProviders.of(getActivity()).get(MainViewModel.class).getAdMobUnifiedAds() != null)
            ViewModelProviders.of(getActivity()).get(MainViewModel.class).getAdMobUnifiedAds().removeObserver(adsObserver);
    }

    @Override
    public void onAdsLoaded() {
        // A local counter, so each load places ads from the starting position regardless of the
        // field. With start 2, delta 4 and three unique ads, the slots are 2, 6 and 10.
        AtomicInteger nextAdPosition = new AtomicInteger(NativeAdRemoteParams.getInstance().getStartingPosition());

        // nextNativeAd is called once for each unique ad the manager reports.
        for (int i = 0; i < nativeAdsManager.getUniqueNativeAdCount(); i++) {
            mAdapter = (NewsAdapter) recyclerView.getAdapter();
            mAdapter.updateData(nextAdPosition.getAndAdd(nativeAdRemoteParams.getDelta()), nativeAdsManager.nextNativeAd(), false);
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {

        // Errors are only logged. The list keeps showing news without these ads.
        Log.d("error", "error");
    }

}
