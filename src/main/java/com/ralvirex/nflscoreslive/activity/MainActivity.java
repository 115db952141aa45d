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

        if (savedInstanceState == null) {
            showScreen(new ViewPagerFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < screens.length; i++) {
            menu.add(Menu.NONE, i, i, screens[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                showScreen(new ViewPagerFragment());
                return true;
            case 1:
                showScreen(new NewsFragment());
                return true;
            case 2:
                showScreen(new StandingsFragment());
                return true;
            case 3:
                showScreen(new PlayersFragment());
                return true;
            case 4:
                showScreen(new ArchiveFragment());
                return true;
            case 5:
                showScreen(new TopWinnersFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
