package com.aldavex.liveengine.fragment;

import com.aldavex.liveengine.model.News;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Rebuilds the news tabs from the given map.
 */
class NewsTabsUpdateTask implements Runnable {
    final NewsContainerFragment newsContainerFragment;
    final HashMap<String, LinkedList<News>> stringListHashMap;

    NewsTabsUpdateTask(NewsContainerFragment newsContainerFragment, HashMap<String, LinkedList<News>> stringListHashMap) {
        this.newsContainerFragment = newsContainerFragment;
        this.stringListHashMap = stringListHashMap;
    }

    /**
     * Reads viewPager's adapter when it runs, not when it was posted. Tabs follow HashMap key
     * order, which is unspecified.
     */
    @Override
    public void run() {
        ((NewsContainerFragment.SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).clear(false);
        for (String key : stringListHashMap.keySet())
            ((NewsContainerFragment.SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).addNewTab(NewsElementFragment.newInstance(key), key);
        ((NewsContainerFragment.SectionPagerAdapter) newsContainerFragment.viewPager.getAdapter()).notifyDataSetChanged();
    }

}
