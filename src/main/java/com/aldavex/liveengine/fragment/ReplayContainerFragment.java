package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One tab per show in the channel-shows map, ordered by the order value of each show's first
 * video.
 */
public class ReplayContainerFragment extends Fragment {

    private MainViewModel viewModel;
    ViewPager viewPager;
    private SectionPagerAdapter adapter;
    private Observer<HashMap<String, LinkedList<Video>>> observer;
    private long mLastReplayUpdate;
    private final Handler handler = new Handler();
    private Runnable pendingReplayUpdate;

    public static ReplayContainerFragment newInstance() {
        return new ReplayContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observer = videosByShow -> {
            // Skips emissions that arrive while the fragment has no activity.
            if (getActivity() == null)
                return;
            // An emission within 500 ms of the last one replaces the update still waiting, so the
            // newest map is applied, 500 ms after it arrives.
            if (System.currentTimeMillis() - mLastReplayUpdate < 500)
                handler.removeCallbacks(pendingReplayUpdate);
            mLastReplayUpdate = System.currentTimeMillis();
            pendingReplayUpdate = new ReplayTabsUpdateTask(this, videosByShow);
            handler.postDelayed(pendingReplayUpdate, 500);

        };
    }

    /**
     * Sorts keys by the first video's getOrder(). A null list, a null first item or an order of 0
     * uses the entry's iteration index instead. Keys that share a sort value, for example index 1
     * and order 1, are all kept, in iteration order.
     */
    final LinkedHashMap<String, LinkedList<Video>> handleOrder(HashMap<String, LinkedList<Video>> from) {
        try {
            LinkedHashMap<String, LinkedList<Video>> to = new LinkedHashMap<>();
            List<Map.Entry<Integer, String>> orderAndNames = new ArrayList<>();

            int i = 0;
            for (Map.Entry<String, LinkedList<Video>> show : from.entrySet()) {
                // getFirst() throws on an empty list, which leads to the fallback below.
                orderAndNames.add(new AbstractMap.SimpleEntry<>(show.getValue() == null || (show.getValue().getFirst() == null) || (show.getValue().getFirst().getOrder() == 0) ?
                        i : show.getValue().getFirst().getOrder(), show.getKey()));
                i++;
            }
            // A stable sort, so equal values keep their iteration order.
            Collections.sort(orderAndNames, (a, b) -> a.getKey().compareTo(b.getKey()));

            for (Map.Entry<Integer, String> orderAndName : orderAndNames) {
                to.put(orderAndName.getValue(), from.get(orderAndName.getValue()));
            }
            return to;
        } catch (Exception e) {
            // On any failure, all keys are kept, in HashMap iteration order.
            return new LinkedHashMap<>(from);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replay_container_fragment, container, false);
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        viewPager = view.findViewById(R.id.viewPager);
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // The TabLayout comes from the host activity, whose layout must already contain
        // R.id.tabLayout.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // The strip is hidden in the layout; it shows while this fragment has a view.
        tabLayout.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.getChannelShowsLiveData().observe(getActivity(), observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Observation stops here and starts again at the next onStart.
        viewModel.getChannelShowsLiveData().removeObserver(observer);
    }

    class SectionPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> tabTitleList = new ArrayList<>();

        SectionPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        /**
         * One id per show, so the pager reuses a cached page only for the same show.
         */
        @Override
        public long getItemId(int position) {
            return tabTitleList.get(position).hashCode();
        }

        /**
         * Every page is placed again after a change, as the shows may have moved.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        void addNewTab(Fragment fragment, String title) {
            fragmentList.add(fragment);
            tabTitleList.add(title);
        }

        public void clear(boolean notify) {
            fragmentList.clear();
            tabTitleList.clear();
            if (notify)
                notifyDataSetChanged();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitleList.get(position);
        }

    }

    /**
     * Rebuilds the replay tabs in the order given by handleOrder.
     */
    static class ReplayTabsUpdateTask implements Runnable {
        final ReplayContainerFragment replayContainerFragment;
        final HashMap<String, LinkedList<Video>> videosByShow;

        ReplayTabsUpdateTask(ReplayContainerFragment replayContainerFragment, HashMap<String, LinkedList<Video>> videosByShow) {
            this.replayContainerFragment = replayContainerFragment;
            this.videosByShow = videosByShow;
        }

        /**
         * Runs 500 ms after posting. Clearing with notify makes the pager briefly see zero pages.
         * Fresh fragments are then added in handleOrder's order, followed by a second notify.
         */
        @Override
        public void run() {
            LinkedHashMap<String, LinkedList<Video>> newMap = replayContainerFragment.handleOrder(videosByShow);
            SectionPagerAdapter adapter = (SectionPagerAdapter) replayContainerFragment.viewPager.getAdapter();
            adapter.clear(true);
            for (String key : newMap.keySet()) {
                adapter.addNewTab(ReplayShowFragment.newInstance(key), key);
            }
            adapter.notifyDataSetChanged();
        }

    }
}
