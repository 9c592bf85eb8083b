/*
 * Shows the videos of one replay program in a vertical list, with native ads from one of two
 * networks chosen by a stored preference. newInstance puts the program into the arguments.
 * onCreate reads the preference, starts the ad load and builds the video observer. onCreateView
 * then builds the adapter, asks the activity-scoped ProgramViewModel to fetch that program's
 * videos, and registers the observer, which pushes each list into the adapter. Loaded ads reach
 * the same adapter through the AdMob callback or, on the FAN path, through onAdsLoaded.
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
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.ProgramViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplayProgramFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String KEY_SHOW_NAME = "show_name";
    /**
     * Created only on the FAN path; onAdsLoaded hands it to the adapter.
     */
    private NativeAdsManager nativeAdsManager;
    private ProgramViewModel programViewModel;
    private ShowAdapter mAdapter;
    /**
     * Created once in onCreate so that the same instance registered in onCreateView can be removed
     * in onDestroyView.
     */
    private Observer<LinkedList<Video>> observer;
    private RecyclerView recyclerView;
    private String nativeAdType;
    private String admobNativeAdUnit;
    private AdLoader adLoader;
    /**
     * Collects every AdMob ad as it arrives; the whole list is what the adapter receives.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();


    /**
     * The program travels in the arguments bundle under its class name, so it must be
     * Serializable; onCreateView reads it back with the same key.
     */
    public static ReplayProgramFragment newInstance(ReplayProgram program) {

        Bundle bundle = new Bundle();

        bundle.putSerializable(ReplayProgram.class.getName(), program);

        ReplayProgramFragment fragment = new ReplayProgramFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSettings.addTestDevice("a2789b8b-73b6-4823-ba0e-b4b5a8a7c6bf");
        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // With no stored value this method loads AdMob ads, the type onCreateView gives the adapter.
        nativeAdType = preferences.getString("native_ad_type", "ADMOB");
        admobNativeAdUnit = preferences.getString("admob_native_ad", getString(R.string.admob_native_ad));
        // "FAN" asks the Facebook manager for 5 ads; a value other than "FAN" or "ADMOB" starts no
        // ad load at all.
        if (nativeAdType.equals("FAN")) {
            nativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebook_native_ad), 5);
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        } else if (nativeAdType.equals("ADMOB")) {

            adLoader = new AdLoader.Builder(getActivity(), admobNativeAdUnit).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    mNativeAds.add(unifiedNativeAd);
                    // The list is passed only when the loader no longer reports a load in
                    // progress, so with 3 ads requested the adapter is normally updated after the
                    // last of the batch rather than after each one.
                    if (!adLoader.isLoading()) {
                        mAdapter.setAdmobNativeAds(mNativeAds);
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            // Requests up to 3 ads in one batch.
            adLoader.loadAds(new AdRequest.Builder().addTestDevice("4DEA7629CBB874413DE594622A4037BC").build(), 3);

        }
        // Reads the adapter from recyclerView, which onCreateView assigns before the observer is
        // registered.
        this.observer = listVideos -> {
            ShowAdapter adapter = (ShowAdapter) recyclerView.getAdapter();
            adapter.updateData(listVideos);
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.show_fragment, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Read again here because the adapter, built in this method, needs the ad type to lay out
        // its rows.
        nativeAdType = preferences.getString("native_ad_type", "ADMOB");
        recyclerView = view.findViewById(R.id.showRecycler);
        mAdapter = new ShowAdapter(getContext(), new ArrayList<>(), nativeAdType);


        LinearLayoutManager phoneLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        ReplayProgram replayProgram = (ReplayProgram) getArguments().getSerializable(ReplayProgram.class.getName());

        recyclerView.setLayoutManager(phoneLayoutManager);
        recyclerView.setAdapter(mAdapter);
        programViewModel = ViewModelProviders.of(getActivity()).get(ProgramViewModel.class);
        // Starts the fetch by program identifier; results arrive through the live data observed
        // below.
        programViewModel.retrieveProgramShowVideo(replayProgram.getIdentifier());
        // The owner is the activity, not the fragment, so the observer has to be removed by hand
        // in onDestroyView.
        programViewModel.getProgramVideoLiveData().observe(getActivity(), observer);


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is added again in onCreateView, with the next view.
        programViewModel.getProgramVideoLiveData().removeObserver(observer);
    }

    @Override
    public void onAdsLoaded() {
        // FAN callback: the manager is handed over, then every row is rebound so ad slots can be
        // filled.
        mAdapter.setNativeAds(nativeAdsManager);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onAdError(AdError adError) {

        // Only logs; the list keeps showing videos without FAN ads.
        Log.d("error", "error");
    }
}
