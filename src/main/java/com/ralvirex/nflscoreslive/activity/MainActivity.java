/*
 * Hosts one fragment at a time in R.id.container: the season pager on a fresh start, then a new
 * instance of whichever screen the options menu picks. onCreateOptionsMenu adds one item per entry
 * of screens, and onOptionsItemSelected maps those item ids back to fragment classes, so the two
 * must keep the same order. Every switch goes through showScreen, which replaces the container's
 * content.
 */
package com.ralvirex.nflscoreslive.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.fragment.ArchiveFragment;
import com.ralvirex.nflscoreslive.fragment.NewsFragment;
import com.ralvirex.nflscoreslive.fragment.PlayersFragment;
import com.ralvirex.nflscoreslive.fragment.StandingsFragment;
import com.ralvirex.nflscoreslive.fragment.TopWinnersFragment;
import com.ralvirex.nflscoreslive.fragment.ViewPagerFragment;

/**
 * Opens on the season pager; the options menu shows each of the app's screens.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Menu titles; an item's id is its index here, as used by onOptionsItemSelected.
     */
    private String[] screens = {"Scores", "News", "Standings", "Players", "Archive", "Top Winners"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a restart the fragment manager puts the previous fragment back into the container
        // itself, so the pager is added only on a fresh start and the restored screen is kept.
        if (savedInstanceState == null) {
            showScreen(new ViewPagerFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < screens.length; i++) {
            // Both the id and the order of an item are its index i, so the case labels below must
            // follow the order of screens.
            menu.add(Menu.NONE, i, i, screens[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen;
        switch (item.getItemId()) {
            case 0:
                screen = new ViewPagerFragment();
                break;
            case 1:
                screen = new NewsFragment();
                break;
            case 2:
                screen = new StandingsFragment();
                break;
            case 3:
                screen = new PlayersFragment();
                break;
            case 4:
                screen = new ArchiveFragment();
                break;
            case 5:
                screen = new TopWinnersFragment();
                break;
            // Ids outside 0 to 5 go to the superclass, whose return value tells the framework
            // whether the item was handled.
            default:
                return super.onOptionsItemSelected(item);
        }
        showScreen(screen);
        return true;
    }

    private void showScreen(Fragment fragment) {
        // commit schedules the replace on the main thread rather than running it at once; without
        // addToBackStack, Back does not return to the screen that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
