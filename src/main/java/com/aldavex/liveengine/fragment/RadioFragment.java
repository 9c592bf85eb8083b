/*
 * Supplies a radio station grid through the initViews and retrieveData hooks of LiveTvFragment. It
 * binds a RadioAdapter and feeds it each radio list from the shared view model.
 */
package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.adapter.RadioAdapter;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;

public class RadioFragment extends LiveTvFragment {

    /**
     * The arguments are an empty bundle.
     */
    public static RadioFragment newInstance() {

        Bundle args = new Bundle();

        RadioFragment fragment = new RadioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void initViews(RecyclerView recyclerView) {
        RadioAdapter adapter = new RadioAdapter(getContext(), new ArrayList<>());
        // Two columns by default, four when the "is_tv" preference is true.
        int columnCount = 2;
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_tv", false))
            columnCount = 4;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void retrieveData(MainViewModel viewModel, RecyclerView recyclerView) {
        // The activity is the observer's lifecycle owner, so nothing is observed without one.
        if (getActivity() == null)
            return;
        viewModel.getRadiosLiveData().observe(getActivity(), radios ->
                ((RadioAdapter) recyclerView.getAdapter()).updateData(radios));
    }


}
