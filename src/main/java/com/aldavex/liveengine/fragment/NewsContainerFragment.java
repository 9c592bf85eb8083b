/*
 * Hosts one news page per show in a ViewPager and rebuilds those pages from the view model's map
 * of news by show name. onAttach requires the hosting context to implement CommunicationLister.
 * onCreateView calls it to set up the pager and tab view, and onDestroy calls it to release them.
 * onStart subscribes the observer built in onCreate, which either rebuilds the adapter at once or
 * posts a NewsTabsUpdateTask to do it later. Each rebuild clears the adapter, adds one
 * NewsElementFragment per key and notifies once.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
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

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NewsContainerFragment extends Fragment {

    private MainViewModel viewModel;
    ViewPager viewPager;
    private SectionPagerAdapter adapter;
    private Observer<HashMap<String, LinkedList<News>>> observer;
    /**
     * Time of the last accepted emission in milliseconds. It is 0 until the first emission, which
     * makes that emission pass the 300 ms check.
     */
    private long mLastNewsUpdate;
    private CommunicationLister communicationLister;

    public static NewsContainerFragment newInstance() {
        return new NewsContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observer = newsByShow -> {
            // An emission within 300 ms of the last accepted one is dropped, not deferred.
            if (System.currentTimeMillis() - mLastNewsUpdate < 300)
                return;

            boolean rebuildNow = false;
            // Only the first accepted emission with more than two shows rebuilds at once. For
            // example, three shows at time T rebuild now, an emission at T+100 is dropped, and one
            // at T+400 is rebuilt at T+700.
            if (mLastNewsUpdate == 0L && newsByShow.size() > 2) {
                rebuildNow = true;
            }
            mLastNewsUpdate = System.currentTimeMillis();

            if (rebuildNow) {
                // Takes the adapter from the pager, then clears it without notifying so the pager
                // sees a single change after all tabs are added. Tab order follows the HashMap's
                // key iteration.
                adapter = (SectionPagerAdapter) viewPager.getAdapter();
                adapter.clear(false);
                for (String key : newsByShow.keySet()) {
                    adapter.addNewTab(NewsElementFragment.newInstance(key), key);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Handler() binds to the calling thread's looper, here the main thread on which
                // LiveData delivers.
                new Handler().postDelayed(new NewsTabsUpdateTask(this, newsByShow), 300);
            }

        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replay_container_fragment, container, false);
        // The view model is scoped to the activity, so this fragment reads the same news data as
        // other fragments of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        viewPager = view.findViewById(R.id.viewPager);
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        // onRequestSetup receives the pager first, then onRequestTabView is called.
        if (communicationLister != null) {
            communicationLister.onRequestSetup(viewPager);
            communicationLister.onRequestTabView();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is the owner, so this registration ends when this fragment's view is destroyed.
        viewModel.getNewsLiveData().observe(getViewLifecycleOwner(), observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onRequestTabView call made in onCreateView.
        if (communicationLister!=null)
            communicationLister.onReleaseTabView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails at once, with a message naming the context, when the context does
            // not implement CommunicationLister.
            communicationLister = (CommunicationLister) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CommunicationLister");
        }
    }

    /**
     * Callbacks the hosting context implements so it can wire its tab view to this pager and
     * release it later.
     */
    public interface CommunicationLister
    {
        void onRequestSetup(ViewPager viewPager);
        void onRequestTabView();
        void onReleaseTabView();
    }

    /**
     * Fragments and titles are kept in parallel lists. Index i in one always matches index i in
     * the other. Pages are known by their title, so after a rebuild each page shows its own
     * title's news wherever that title now sits.
     */
    class SectionPagerAdapter extends FragmentPagerAdapter
    {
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

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter keys its cached fragments by this id, so a page is found by
            // show name rather than by index.
            return tabTitleList.get(position).hashCode();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reads the show name that NewsElementFragment.newInstance stored in the arguments. A
            // show no longer listed returns POSITION_NONE, so the pager removes that page.
            int position = tabTitleList.indexOf(((Fragment) object).getArguments().getString(NewsElementFragment.KEY_SHOW_NAME));
            return position < 0 ? POSITION_NONE : position;
        }

        void addNewTab(Fragment fragment, String title)
        {
            fragmentList.add(fragment);
            tabTitleList.add(title);
        }

        public void clear(boolean notify)
        {
            // Both lists are cleared together to keep their indices aligned.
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
     * Rebuilds the news tabs from the given map.
     */
    static class NewsTabsUpdateTask implements Runnable {
        /**
         * Holds the fragment and the map until the delayed run.
         */
        final NewsContainerFragment newsContainerFragment;
        final HashMap<String, LinkedList<News>> newsByShow;

        NewsTabsUpdateTask(NewsContainerFragment newsContainerFragment, HashMap<String, LinkedList<News>> newsByShow) {
            this.newsContainerFragment = newsContainerFragment;
            this.newsByShow = newsByShow;
        }

        @Override
        public void run() {
            ((SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).clear(false);
            // Same steps as the immediate rebuild in onCreate: clear without notifying, add one
            // tab per key, then notify once.
            for (String key : newsByShow.keySet())
                ((SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).addNewTab(NewsElementFragment.newInstance(key), key);
            ((SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).notifyDataSetChanged();
        }

    }
}
