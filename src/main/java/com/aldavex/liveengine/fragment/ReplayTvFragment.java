/*
 * Shows the replay programs held by the activity-scoped MainViewModel in a two-column grid.
 * onCreateView inflates the layout, initViews installs an empty adapter, and retrieveData observes
 * the replay live data and feeds each new list to that adapter. The order matters, since
 * retrieveData's observer reads the adapter that initViews set on the RecyclerView.
 */
package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.ReplayTvAdapter;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplayTvFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<ReplayProgram> mReplays = new LinkedList<>();

    /**
     * The bundle is empty but set, so getArguments never returns null for instances made here.
     */
    public static ReplayTvFragment newInstance() {

        Bundle bundle = new Bundle();

        ReplayTvFragment fragment = new ReplayTvFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);

        MainViewModel mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        recyclerView = view.findViewById(R.id.live_tv_recycler);

        initViews(recyclerView);

        retrieveData(mainViewModel, recyclerView);

        return view;
    }


    void initViews(RecyclerView recyclerView) {
        // Starts empty; the grid fills only once the observer in retrieveData receives a list.
        ReplayTvAdapter adapter = new ReplayTvAdapter(new ArrayList<>(), getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void retrieveData(MainViewModel mainViewModel, RecyclerView recyclerView) {

        // Without an activity nothing is observed, so the grid stays empty.
        if (getActivity() == null) {
            return;
        }
        // The owner is this fragment's view, so the observer goes with the view it updates.
        mainViewModel.getReplayTVLiveData().observe(getViewLifecycleOwner(), replayPrograms -> {
            // Replays the layout animation on every update, so each new list animates in.
            recyclerView.scheduleLayoutAnimation();
            ReplayTvAdapter adapter = (ReplayTvAdapter) recyclerView.getAdapter();
            adapter.updateData(replayPrograms);
        });

    }

}
