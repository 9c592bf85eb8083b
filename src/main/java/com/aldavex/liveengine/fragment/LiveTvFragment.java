/*
 * Shows the channel list from the activity-scoped MainViewModel in a two-column vertical grid.
 * onCreateView inflates the layout and gives the RecyclerView an empty adapter, then subscribes to
 * the view model's merged channel data. Each emission replays the layout animation and hands the
 * list to the adapter. The adapter must be attached before observing starts, because the observer
 * casts getAdapter() to LiveTvAdapter.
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
import com.aldavex.liveengine.adapter.LiveTvAdapter;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveTvFragment extends Fragment {

    private RecyclerView recyclerView;

    private List<Channel> mChannels = new LinkedList<>();

    public static LiveTvFragment newInstance() {

        Bundle args = new Bundle();

        LiveTvFragment fragment = new LiveTvFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_tv, container, false);

        // Scoped to the activity, so the same view model instance outlives this fragment's view
        // and is returned to other callers using that activity.
        MainViewModel viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        recyclerView = root.findViewById(R.id.live_tv_recycler);

        initViews(recyclerView);

        retrieveData(viewModel, recyclerView);

        return root;
    }

    void initViews(RecyclerView rv){
        // The grid starts empty; rows appear only when retrieveData's observer calls updateData.
        LiveTvAdapter adapter = new LiveTvAdapter(new ArrayList<>(),getActivity(),false);
        rv.setLayoutManager(new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false));
        rv.setAdapter(adapter);
    }

    void retrieveData(MainViewModel viewModel,RecyclerView recyclerView){
        // With no attached activity, no observer is registered and the grid stays empty.
        if(getActivity() == null)
            return;
        // The view is the lifecycle owner, so this observer is removed when the view is destroyed.
        viewModel.getChannelDataMerger().observe(getViewLifecycleOwner(),data->{
            // Each data update replays the layout animation on the next layout pass.
            recyclerView.scheduleLayoutAnimation();
            ((LiveTvAdapter) recyclerView.getAdapter()).updateData((List<Channel>) data);
        });
    }
}
