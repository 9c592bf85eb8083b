/*
 * Shows the videos of one show, picked by name out of a map of all channel shows held by the
 * activity-scoped MainViewModel, with native ads loaded the same way as in ReplayProgramFragment.
 * The name comes from the arguments in onCreate, where the observer is also built to look that
 * name up in each map update. onCreateView installs an empty adapter. Observation runs from
 * onStart to onStop instead of over the view's lifetime, and the AdMob path asks for 5 ads instead
 * of 3.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.ShowAdapter;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ReplayShowFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String KEY_SHOW_NAME = "show_name";
    private ShowAdapter mAdapter;
    private String showName;
    /**
     * Receives the whole shows map, not one show's list; the lookup by showName happens inside the
     * observer.
     */
    private Observer<HashMap<String, LinkedList<Video>>> observer;
    private NativeAdsManager nativeAdsManager;
    private RecyclerView recyclerView;
    private String nativeAdType;
    private String admobNativeAdUnit;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    public static ReplayShowFragment newInstance(String showName) {

        Bundle bundle = new Bundle();

        bundle.putString(KEY_SHOW_NAME, showName);

        ReplayShowFragment fragment = new ReplayShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no name in the arguments showName stays null, and the observer then looks up the
        // null key.
        if (getArguments() != null && getArguments().containsKey(KEY_SHOW_NAME)) {
            showName = getArguments().getString(KEY_SHOW_NAME);
        }

        AdSettings.addTestDevice("a2789b8b-73b6-4823-ba0e-b4b5a8a7c6bf");
        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Like ReplayProgramFragment, this defaults to "ADMOB" when nothing is stored.
        nativeAdType = preferences.getString("native_ad_type", "ADMOB");
        admobNativeAdUnit = preferences.getString("admob_native_ad", getString(R.string.admob_native_ad));
        if (nativeAdType.equals("FAN")) {
            nativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebook_native_ad), 5);
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        } else if (nativeAdType.equals("ADMOB")) {

            // Each arriving ad hands the growing list to the adapter, but rows are rebound only
            // when the fifth ad lands, matching the 5 requested below: ads 1 to 4 update the list
            // silently, ad 5 triggers notifyDataSetChanged.
            new AdLoader.Builder(getActivity(), admobNativeAdUnit).forUnifiedNativeAd(unifiedNativeAd -> {
                Log.d("native Ad", "Native Ad Loaded");
                mNativeAds.add(unifiedNativeAd);
                mAdapter.setAdmobNativeAds(mNativeAds);
                if (mNativeAds.size() == 5) {
                    mAdapter.notifyDataSetChanged();
                }

            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("error", "error");
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAds(new AdRequest.Builder().addTestDevice("4DEA7629CBB874413DE594622A4037BC").build(), 5);


        }
        // The map is keyed by show name; a show missing from it yields null for updateData.
        this.observer = videosByShow -> {
            ShowAdapter adapter = (ShowAdapter) recyclerView.getAdapter();
            adapter.updateData(videosByShow.get(showName));
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.show_fragment, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        nativeAdType = preferences.getString("native_ad_type", "ADMOB");
        recyclerView = view.findViewById(R.id.showRecycler);
        // The ad type read just above decides how the adapter builds its rows.
        mAdapter = new ShowAdapter(getContext(), new ArrayList<>(), nativeAdType);
        LinearLayoutManager phoneLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(phoneLayoutManager);
        recyclerView.setAdapter(mAdapter);

        return view;
    }


    /**
     * Observation starts here and ends in onStop. Both use the activity as owner, so removal is
     * manual.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The view model is scoped to the activity, so onStart and onStop get the same instance
        // and the same live data.
        MainViewModel mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        mainViewModel.getChannelShowsLiveData().observe(getActivity(), observer);

    }

    @Override
    public void onStop() {
        super.onStop();
        MainViewModel mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // Without this removal a stopped fragment would keep receiving map updates for as long as
        // the activity lives.
        mainViewModel.getChannelShowsLiveData().removeObserver(observer);
    }

    @Override
    public void onAdsLoaded() {
        // FAN callback: hands the manager over and rebinds every row.
        mAdapter.setNativeAds(nativeAdsManager);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onAdError(AdError adError) {

        // Only logs; the list keeps showing videos without FAN ads.
        Log.d("error", "error");
    }
}
