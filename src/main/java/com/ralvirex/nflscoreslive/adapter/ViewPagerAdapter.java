/*
 * Turns each SamplePagerItem into a ScoresFragment whose "week" argument is the item's id, with
 * the item's title as the page title. FragmentStatePagerAdapter calls getItem whenever it needs a
 * page's fragment.
 */
package com.ralvirex.nflscoreslive.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvirex.nflscoreslive.fragment.ScoresFragment;
import com.ralvirex.nflscoreslive.sliding.SamplePagerItem;

import java.util.List;

/**
 * One page a tab: the ScoresFragment of the tab's game week, titled as the tab.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<SamplePagerItem> mTabs;

    public ViewPagerAdapter(FragmentManager fm, List<SamplePagerItem> tabs) {
        super(fm);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The week goes in the arguments bundle because the framework recreates a fragment with
        // its no-argument constructor and restores only its arguments and saved state.
        args.putInt("week", mTabs.get(position).getId());
        Fragment fragment = new ScoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
