/*
 * Builds one TextView per pager page inside a LinearLayout that is the scroll view's only child.
 * setViewPager reads the adapter's count and titles once, so it must run after the pager has its
 * adapter, and later adapter changes are not reflected. A tap on a tab sets the pager's current
 * item; the pager's page-change listener then calls selectTab, which marks that tab bold, black
 * and selected and scrolls it to the middle.
 */
package com.ralvirex.nflscoreslive.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of the pager's page titles. A tap on a title shows its page, and
 * the row follows the pager: the selected title is marked and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        // A WRAP_CONTENT width lets the strip grow wider than the view, which is what makes the
        // row scroll.
        addView(mTabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager viewPager) {
        // Removing the old tabs keeps a second call from appending another full set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // setPadding takes pixels, so the tab spacing does not scale with screen density.
            tab.setPadding(24, 16, 24, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }

        // The listener fires for swipes and for setCurrentItem calls alike, including those from
        // tab taps, so one path keeps the marked tab in step.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the tab of the page already showing when the pager is attached.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
        // getChildAt gives null for a position with no tab, such as 0 when the adapter is empty,
        // so the scroll is skipped.
        final View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Posting defers the scroll until after layout, since before it the tab's getLeft and
            // getWidth are still 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 600 and 100 wide in a 400-wide view scrolls
                    // to 600 - (400 - 100) / 2 = 450, showing the tab at 150 to 250;
                    // smoothScrollTo clamps targets below 0 or past the end.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }
}
