package com.ralvirex.nflscoreslive;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): the sites' stand-in up, the app launched
 * from its launcher entry, the main looper run until the first screen's downloads land, and what
 * the screen shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screen.sites(System.getProperty("sites.data", "stubs/sites/season2018.tsv"));
        Activity activity = Screen.launch();
        final View content = activity.findViewById(android.R.id.content);
        String wait = activity.getString(R.string.str_wait);
        Screen.waitFor(() -> !Screen.text(content).contains(wait));
        System.out.println("===== " + activity.getTitle() + " =====\n" + Screen.text(content));
    }
}
