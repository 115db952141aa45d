package com.ralvirex.nflscoreslive.sliding;

/**
 * One tab of the season pager: the game week it shows (1 to 29) and its title.
 */
public class SamplePagerItem {

    private final int mId;
    private final String mTitle;

    public SamplePagerItem(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
