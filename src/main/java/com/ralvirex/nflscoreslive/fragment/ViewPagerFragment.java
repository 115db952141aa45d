/*
 * Builds 29 schedule tabs (four preseason weeks, seventeen regular-season weeks and eight playoff
 * games) and shows them in a ViewPager with a sliding tab strip. The tab list is filled once in
 * onCreate. onViewCreated attaches the adapter and opens the tab for today by counting how many
 * dates in dateStr have already passed.
 */
package com.ralvirex.nflscoreslive.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.adapter.ViewPagerAdapter;
import com.ralvirex.nflscoreslive.sliding.SamplePagerItem;
import com.ralvirex.nflscoreslive.sliding.SlidingTabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewPagerFragment extends Fragment {

    /**
     * Filled in onCreate, which runs once per fragment instance, so re-creating the view does not
     * add the tabs twice.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<>();

    /**
     * 28 boundary dates for 29 tabs; each date already past moves the opening tab one place
     * further.
     */
    private String[] dateStr = {"12/08/2018", "22/08/2018", "29/08/2018",
            "02/09/2018", "12/09/2018",
            "20/09/2018", "27/09/2018",
            "04/10/2018", "11/10/2018",
            "18/10/2018", "25/10/2018",
            "01/11/2018", "09/11/2018",
            "15/11/2018", "21/11/2018",
            "28/11/2018", "05/12/2018",
            "12/12/2018", "20/12/2018",
            "27/12/2018", "02/01/2019",
            "08/01/2019", "09/01/2019",
            "15/01/2019", "16/01/2019",
            "22/01/2019", "23/01/2019",
            "30/01/2019"
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids 1 to 29: ids 1–4 are preseason, ids 5–21 are regular-season weeks renumbered from 1,
        // and ids 22–29 are the named playoff games.
        for (int i = 1; i <= 29; i++) {
            String preseason = "";
            if (i < 5) {
                preseason = "Preseason ";
            }
            switch (i) {
                case 22:
                    mTabs.add(new SamplePagerItem(i, "AFC Wild Card"));
                    break;
                case 23:
                    mTabs.add(new SamplePagerItem(i, "NFC Wild Card"));
                    break;
                case 24:
                    mTabs.add(new SamplePagerItem(i, "AFC Divisional Playoffs"));
                    break;
                case 25:
                    mTabs.add(new SamplePagerItem(i, "NFC Divisional Playoffs"));
                    break;
                case 26:
                    mTabs.add(new SamplePagerItem(i, "AFC Championship"));
                    break;
                case 27:
                    mTabs.add(new SamplePagerItem(i, "NFC Championship"));
                    break;
                case 28:
                    mTabs.add(new SamplePagerItem(i, "Pro Bowl"));
                    break;
                case 29:
                    mTabs.add(new SamplePagerItem(i, "Super Bowl"));
                    break;
                default:
                    if (i > 4) {
                        // Example: i = 5 gives "Week 1" and i = 21 gives "Week 17".
                        mTabs.add(new SamplePagerItem(i, "Week " + (i - 4)));
                    } else {
                        mTabs.add(new SamplePagerItem(i, preseason + "Week " + i));
                    }


            }
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        ViewPager mPager = view.findViewById(R.id.mPager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        // Child fragment manager, because the pages are fragments nested inside this one.
        mPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mTabs));
        //set tabs on swipe page and get current page based on date
        int currentPage = 0;

        // Parsed dates fall at local midnight, so a date counts as passed from the start of that
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date;
        // A ParseException stops the count, keeping the dates already counted.
        try {
            // The count does not depend on the order of the list. Example: a time after the third
            // date but before the fourth gives 3, which opens index 3, "Preseason Week 4". After
            // all 28 dates, it opens index 28, "Super Bowl".
            for (String value : dateStr) {

                date = sdf.parse(value);
                if (System.currentTimeMillis() > date.getTime()) {
                    currentPage++;
                }
            }
        } catch (ParseException e) {

        }

        mPager.setCurrentItem(currentPage);
        SlidingTabLayout tabLayout = view.findViewById(R.id.mTabs);
        tabLayout.setBackgroundResource(R.color.white);
        tabLayout.setViewPager(mPager);

    }


}
