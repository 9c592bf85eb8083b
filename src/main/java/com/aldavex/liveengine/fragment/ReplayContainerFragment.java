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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

    public static ReplayContainerFragment newInstance() {
        return new ReplayContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observer = stringListHashMap -> {
            // Skips emissions that arrive while the fragment has no activity.
            if (getActivity() == null)
                return;
            // Emissions within 500 ms of the last accepted one are dropped. The accepted map is
            // applied another 500 ms later.
            if (System.currentTimeMillis() - mLastReplayUpdate < 500)
                return;
            mLastReplayUpdate = System.currentTimeMillis();
            Handler handler = new Handler();
            handler.postDelayed(new ReplayTabsUpdateTask(this, stringListHashMap), 500);

        };
    }

    /**
     * Sorts keys by the first video's getOrder(). A null list, a null first item or an order of 0
     * uses the entry's iteration index instead. Keys that share a sort value overwrite each other
     * in the TreeMap, so only the last one iterated is kept. For example, index 1 and order 1
     * collide.
     */
    final LinkedHashMap<String, LinkedList<Video>> handleOrder(HashMap<String, LinkedList<Video>> from) {
        try {
            LinkedHashMap<String, LinkedList<Video>> to = new LinkedHashMap<>();
            TreeMap<Integer, String> sort = new TreeMap<>();

            int i = 0;
            for (Map.Entry<String, LinkedList<Video>> v : from.entrySet()) {
                // getFirst() throws on an empty list, which leads to the fallback below.
                sort.put(v.getValue() == null || (v.getValue().getFirst() == null) || (v.getValue().getFirst().getOrder() == 0) ?
                        i : v.getValue().getFirst().getOrder(), v.getKey());
                i++;
            }

            for (Map.Entry<Integer, String> k : sort.entrySet()) {
                to.put(k.getValue(), from.get(k.getValue()));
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
    public void onPause() {
        super.onPause();
        // Observation stops at pause and starts again only at the next onStart.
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

}
