package com.aldavex.liveengine.fragment;

import com.aldavex.liveengine.model.Video;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Rebuilds the replay tabs in the order given by handleOrder.
 */
class ReplayTabsUpdateTask implements Runnable {
    final ReplayContainerFragment replayContainerFragment;
    final HashMap<String, LinkedList<Video>> stringListHashMap;

    ReplayTabsUpdateTask(ReplayContainerFragment replayContainerFragment, HashMap<String, LinkedList<Video>> stringListHashMap) {
        this.replayContainerFragment = replayContainerFragment;
        this.stringListHashMap = stringListHashMap;
    }

    /**
     * Runs 500 ms after posting. Clearing with notify makes the pager briefly see zero pages.
     * Fresh fragments are then added in handleOrder's order, followed by a second notify.
     */
    @Override
    public void run() {
        LinkedHashMap<String, LinkedList<Video>> newMap = replayContainerFragment.handleOrder(stringListHashMap);
        ReplayContainerFragment.SectionPagerAdapter adapter = (ReplayContainerFragment.SectionPagerAdapter) replayContainerFragment.viewPager.getAdapter();
        adapter.clear(true);
        for (String key : newMap.keySet()) {
            adapter.addNewTab(ReplayShowFragment.newInstance(key), key);
        }
        adapter.notifyDataSetChanged();
    }

}
