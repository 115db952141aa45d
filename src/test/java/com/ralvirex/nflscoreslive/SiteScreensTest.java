/*
 * Each test starts a local sites server from a small test data file, launches the app's activity
 * and opens one menu screen by clicking its item on the activity's shadow. The helper `open` waits
 * until the screen has text and that text no longer holds the app's waiting message, so it returns
 * only after the download has been shown or has failed. Assertions read the shown views through
 * `Screen.text` and compare them with rows derived from the test data. The last test points the
 * HTTP proxy at a socket that never answers, to reach the app's error path.
 */
package com.ralvirex.nflscoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.SitesServer;

/** News, standings and player stat leaders, read from the sites' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteScreensTest {

    private SitesServer sites;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server comes up before the activity launches, so the first screen's downloads
        // already have somewhere to go.
        sites = Screen.sites("src/test/resources/sites-test.tsv");
        activity = (FragmentActivity) Screen.launch();
    }

    @After
    public void tearDown() throws Exception {
        Screen.stop(sites);
    }

    /** Opens a screen from the menu and waits until its download has landed. */
    private View open(int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        // This first wait lets queued main-looper work run, so the fragment picked by the click is
        // in the container before it is looked up.
        Screen.waitFor(() -> true);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        String wait = activity.getString(R.string.str_wait);
        // The empty check matters too: a screen whose content has not been filled in yet has no
        // text, and that alone would pass the waiting-message check.
        Screen.waitFor(() -> !Screen.text(view).isEmpty() && !Screen.text(view).contains(wait));
        return view;
    }

    @Test
    public void newsListsItemsWithCaptionsAndImagesAndOpensTheArticleInAChosenBrowser() throws Exception {
        ListView list = open(1).findViewById(R.id.list);
        // Each news row shows as three lines: the headline, then the writer and publish time, then
        // the caption.
        assertEquals("First headline\nBy: Alice Writer, Published: 09/01/2018 at 10:00 AM\nFirst caption\n"
                + "Second headline\nBy: Carol Writer, Published: 09/03/2018 at 12:00 PM\nSecond caption\n", Screen.text(list));
        // each shown row's image comes from the news images' host
        ImageView image = list.getChildAt(0).findViewById(R.id.iv_title);
        // Row images arrive after the text does, so this waits separately for the drawable.
        Screen.waitFor(() -> image.getDrawable() != null);

        // Position 1 is the second item, so the chosen article must be that item's link.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.nfl.com/news/story/second", view.getDataString());
    }

    @Test
    public void standingsShowEightDivisionsWithRecordsFromTheFinishedGames() throws Exception {
        ViewGroup content = open(2).findViewById(R.id.contentLayout);
        // Eight children means one block per division.
        assertEquals(8, content.getChildCount());
        String text = Screen.text(content);
        // P is (W + 0.5·T) / games, so a single 7–7 tie gives 0.500, and a team with no games
        // shows 0.000. D is SF minus SA, so the Bills' 3–10 loss gives -7.
        assertTrue(text, text.startsWith("AFC EAST\nTeam | W | L | T | P | SF | SA | D\n"
                + "Jets | 0 | 0 | 1 | 0.500 | 7 | 7 | 0\nPatriots | 0 | 0 | 1 | 0.500 | 7 | 7 | 0\n"
                + "Dolphins | 0 | 0 | 0 | 0.000 | 0 | 0 | 0\nBills | 0 | 1 | 0 | 0.000 | 3 | 10 | -7\n"
                + "AFC NORTH\nTeam | W | L | T | P | SF | SA | D\nRavens | 1 | 0 | 0 | 1.000 | 10 | 3 | 7\n"));
        assertTrue(text, text.contains("NFC WEST\nTeam | W | L | T | P | SF | SA | D\nSeahawks | 0 | 0 | 0 |"));
        // Child 1 is the AFC NORTH block. Its child 2, after the title and header rows, is the
        // Ravens row, and the first view in that row is the team logo.
        ImageView logo = (ImageView) ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(2)).getChildAt(0);
        assertEquals(R.drawable.logo_nfl_bal, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playersShowSixLeaderTablesSortedByValue() throws Exception {
        ViewGroup content = open(3).findViewById(R.id.contentLayout);
        assertEquals(6, content.getChildCount());
        String[] titles = {"Passing Yards", "Rushing Yards", "Receiving Yards", "Tackles", "Sacks", "Interceptions"};
        String[] leaders = {"Passer A | PIT | 5000\nPasser B | KC | 4000", "Runner A | DAL | 1400\nPasser B | KC | 20",
                "Catcher A | ATL | 1600\nRunner A | DAL | 500", "Tackler A | IND | 160\nSafety A | ATL | 80",
                "Rusher A | LA | 20.5\nTackler A | IND | 7", "Safety A | ATL | 7\nTackler A | IND | 2"};
        for (int i = 0; i < 6; i++) {
            String table = Screen.text(content.getChildAt(i));
            assertTrue(table, table.startsWith(titles[i] + "\nPlayer | Team | Stat\n" + leaders[i] + "\n"));
            // Seven lines are the title, the header and five player rows.
            assertEquals(7, table.split("\n").length);
        }
    }

    @Test
    public void playersShowAnErrorWhenTheStatsServerStalls() throws Exception {
        // the first screen's downloads end before the server goes quiet
        Screen.waitFor(() -> true);
        // Queued downloads are finished here, so none of them go through the proxy port changed
        // below.
        Screen.drain();
        // Port 0 binds a free port. Nothing ever accepts on this socket, so connections complete
        // in its backlog but no reply comes.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // it takes connections and never answers
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            // Menu item 3 is the players screen. Once the request gets no answer, that screen
            // shows only the load-error message.
            assertEquals(activity.getString(R.string.err_load) + "\n", Screen.text(open(3)));
        }
    }
}
