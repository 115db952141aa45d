/*
 * Launches the app as the launcher does and checks that it opens on the season pager, that the
 * options menu lists the six screens in order with each pick putting the matching fragment in the
 * container, and that Archive and Top Winners render their bundled tables. Each test starts the
 * data server before it and, through Screen.stop, stops it after the downloads in flight have
 * ended.
 */
package com.ralvirex.nflscoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvirex.nflscoreslive.fragment.ArchiveFragment;
import com.ralvirex.nflscoreslive.fragment.NewsFragment;
import com.ralvirex.nflscoreslive.fragment.PlayersFragment;
import com.ralvirex.nflscoreslive.fragment.StandingsFragment;
import com.ralvirex.nflscoreslive.fragment.TopWinnersFragment;
import com.ralvirex.nflscoreslive.fragment.ViewPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import sites.SitesServer;

/** The start, the menu and the two bundled tables. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SitesServer sites;
    private FragmentActivity activity;

    /** The screens' downloads go to the sites' stand-in. */
    @Before
    public void setUp() throws Exception {
        sites = Screen.sites("src/test/resources/sites-test.tsv");
    }

    @After
    public void tearDown() throws Exception {
        Screen.stop(sites);
    }

    private Fragment shown() {
        // The fragment the container holds now, whichever showScreen put there last.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment choose(int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        // Fragment transactions commit asynchronously; a condition that is already true still
        // makes waitFor run the main looper once, which executes the pending replace before shown
        // reads the container.
        Screen.waitFor(() -> true);
        return shown();
    }

    @Test
    public void launcherOpensSeasonPagerAndMenuReachesEveryScreen() throws Exception {
        activity = (FragmentActivity) Screen.launch();
        assertTrue(shown() instanceof ViewPagerFragment);
        // Robolectric builds no action bar menu of its own: the test builds it as the bar does
        RoboMenu menu = new RoboMenu(activity);
        // The activity adds its items to this menu and must return true for the menu to be shown.
        assertTrue(activity.onCreateOptionsMenu(menu));
        String[] titles = {"Scores", "News", "Standings", "Players", "Archive", "Top Winners"};
        Class<?>[] screens = {ViewPagerFragment.class, NewsFragment.class, StandingsFragment.class,
                PlayersFragment.class, ArchiveFragment.class, TopWinnersFragment.class};
        assertEquals(6, menu.size());
        // Walking from the last item down means every pick changes the shown class, even the last
        // one, since the pager is already showing at launch; a pick that did nothing would fail
        // the check.
        for (int i = screens.length - 1; i >= 0; i--) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
            // onOptionsItemSelected returns true for each of the six ids it handles.
            assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
            Screen.waitFor(() -> true);
            assertEquals(screens[i], shown().getClass());
        }
    }

    private String table(int item) throws Exception {
        activity = (FragmentActivity) Screen.launch();
        final LinearLayout content = choose(item).getView().findViewById(R.id.contentLayout);
        // The content layout gets its one child once the table has been rendered.
        Screen.waitFor(() -> content.getChildCount() == 1);
        // Screen.text reads the table's HTML with each cell ending in " | " and each row in a
        // newline.
        return Screen.text(content);
    }

    @Test
    public void archiveShowsEverySuperBowlFromTheBundledFile() throws Exception {
        // Item 4 is Archive in the menu's order.
        String text = table(4);
        assertTrue(text, text.startsWith("Season | Winner | Runner Up | \n2018 | Patriots | Rams | \n2017 | Eagles | Patriots | \n"));
        assertTrue(text, text.contains("1966 | Packers | Chiefs | \n"));
        // A header line plus one line for each season from 1966 to 2018, 2018 - 1966 + 1 = 53,
        // gives 54 lines.
        assertEquals(54, text.split("\n").length);
    }

    @Test
    public void topWinnersShowsTeamsByWins() throws Exception {
        // Item 5 is Top Winners.
        String text = table(5);
        assertTrue(text, text.startsWith("Team | Wins | \nPatriots | 6 | \nSteelers | 6 | \nCowboys | 5 | \n49ers | 5 | \n"));
        // A header line plus 20 team lines.
        assertEquals(21, text.split("\n").length);
    }
}
