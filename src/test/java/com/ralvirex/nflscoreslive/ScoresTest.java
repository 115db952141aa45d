/*
 * Works the season pager the app opens on: 29 week tabs, a week page's list of games, the left and
 * right arrows that change the week within one page, pull-to-refresh, and a failed download. setUp
 * starts the data server, launches the app and waits for the first page. Pages are taken from the
 * adapter through Screen.page, and a page counts as loaded once its tv_wait view is GONE.
 */
package com.ralvirex.nflscoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.fragment.ScoresFragment;
import com.ralvirex.nflscoreslive.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.SitesServer;

/** The season pager, a week's scores, the week arrows and pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    private SitesServer sites;
    private Activity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        sites = Screen.sites("src/test/resources/sites-test.tsv");
        activity = Screen.launch();
        pager = activity.findViewById(R.id.mPager);
        // Every test starts from the current page with its games already loaded.
        waitForPage();
    }

    @After
    public void tearDown() throws Exception {
        Screen.stop(sites);
    }

    /** The current page, once its download has landed. */
    private View waitForPage() throws Exception {
        // page() is null until the fragment's view has been created.
        Screen.waitFor(() -> page() != null && page().findViewById(R.id.tv_wait).getVisibility() == View.GONE);
        return page();
    }

    private ScoresFragment fragment() {
        return (ScoresFragment) Screen.page(activity, pager.getCurrentItem());
    }

    private View page() {
        return fragment().getView();
    }

    private View tab(int position) {
        // The first child of mTabs is SlidingTabLayout's tab strip, whose children are the tabs,
        // one per page.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mTabs)).getChildAt(0)).getChildAt(position);
    }

    private View showTab(int position) throws Exception {
        tab(position).performClick();
        // A tab click calls setCurrentItem, so the current item changes before the page's download
        // ends.
        Screen.waitFor(() -> pager.getCurrentItem() == position);
        return waitForPage();
    }

    private String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    private View clickArrow(View page, int arrow) throws Exception {
        page.findViewById(arrow).performClick();
        // An arrow reloads the same page in place, so the wait is on this page's tv_wait rather
        // than on a new page.
        Screen.waitFor(() -> page.findViewById(R.id.tv_wait).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void pagerHasTheSeasonsWeeksAndOpensOnTodaysWeek() throws Exception {
        // Index 0 is Preseason Week 1 and 4 is Week 1, so four preseason weeks and 17 regular
        // weeks fill indexes 0 to 20, and the playoffs start at 21.
        assertEquals(29, pager.getAdapter().getCount());
        assertEquals("Preseason Week 1", pager.getAdapter().getPageTitle(0));
        assertEquals("Week 1", pager.getAdapter().getPageTitle(4));
        assertEquals("Week 17", pager.getAdapter().getPageTitle(20));
        assertEquals("AFC Wild Card", pager.getAdapter().getPageTitle(21));
        // every 2018 date has passed
        assertEquals(28, pager.getCurrentItem());
        assertTrue(tab(28).isSelected());
        assertEquals("Super Bowl", title(page()));
    }

    @Test
    public void tappingATabShowsThatWeeksScores() throws Exception {
        View page = showTab(4);
        assertTrue(tab(4).isSelected());
        assertFalse(tab(28).isSelected());
        assertEquals("Week 1", title(page));
        String text = Screen.text(page.findViewById(R.id.list));
        // Each game line is preceded by its date header, formatted by Utils from the kickoff in
        // milliseconds.
        assertEquals(Utils.getDateInCurrentTimeZone(1536512400000L) + "\nBills | 3  |  10 | Ravens\n"
                + Utils.getDateInCurrentTimeZone(1536523200000L) + "\nJets | 7  |  7 | Patriots\n", text);
    }

    @Test
    public void weekRowsShowScoresLiveInRedAndKickoffTimesForLaterGames() throws Exception {
        ListView list = page().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View live = list.getAdapter().getView(0, null, list);
        assertEquals("Rams", ((TextView) live.findViewById(R.id.teamH)).getText().toString());
        // Each score is padded with a space on the side toward the other team's score.
        assertEquals("3 ", ((TextView) live.findViewById(R.id.teamH_score)).getText().toString());
        assertEquals(" 10", ((TextView) live.findViewById(R.id.teamA_score)).getText().toString());
        assertEquals(activity.getColor(R.color.red_light), ((TextView) live.findViewById(R.id.teamH_score)).getCurrentTextColor());
        // A game that has started is drawn red and offers no alarm.
        assertEquals(View.GONE, live.findViewById(R.id.iv_alarm).getVisibility());

        View later = list.getAdapter().getView(1, null, list);
        long kickoff = Long.parseLong(((String[]) list.getAdapter().getItem(1))[4]) * 1000;
        // For a game not yet started the home score field shows the kickoff time and the away
        // score field is hidden.
        assertEquals(Utils.getTimeInCurrentTimeZone(kickoff), ((TextView) later.findViewById(R.id.teamH_score)).getText().toString());
        assertEquals(View.VISIBLE, later.findViewById(R.id.iv_alarm).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.teamA_score).getVisibility());
        assertEquals("Chiefs\nSaints\n", ((TextView) later.findViewById(R.id.teamH)).getText() + "\n"
                + ((TextView) later.findViewById(R.id.teamA)).getText() + "\n");

        ListView week1 = showTab(4).findViewById(R.id.list);
        View finished = week1.getAdapter().getView(0, null, week1);
        // A finished game's score is grey.
        assertEquals(activity.getColor(R.color.grey), ((TextView) finished.findViewById(R.id.teamH_score)).getCurrentTextColor());
    }

    @Test
    public void arrowsStepTheWeekAndHideAtEitherEnd() throws Exception {
        View page = page();
        // The last page hides the right arrow.
        assertEquals(View.GONE, page.findViewById(R.id.img_right).getVisibility());
        clickArrow(page, R.id.img_left);
        // One step left from the Super Bowl is the Pro Bowl, which has no games.
        assertEquals("Pro Bowl", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_right).getVisibility());
        assertEquals(0, ((ListView) page.findViewById(R.id.list)).getCount());

        page = showTab(4);
        clickArrow(page, R.id.img_right);
        assertEquals("Week 2", title(page));
        assertTrue(Screen.text(page.findViewById(R.id.list)).contains("Dolphins | 2  |  0 | Jets"));

        page = showTab(0);
        // The first page hides the left arrow.
        assertEquals(View.GONE, page.findViewById(R.id.img_left).getVisibility());
        clickArrow(page, R.id.img_right);
        assertEquals("Preseason Week 2", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_left).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsOnlyALiveCurrentWeek() throws Exception {
        View page = page();
        ListView list = page.findViewById(R.id.list);
        // Called directly, as the swipe layout calls it on a pull.
        fragment().onRefresh();
        // the reload starts at once: the rows are cleared and the wait text shown
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_wait).getVisibility());
        waitForPage();
        assertEquals(2, list.getCount());

        // a live game in another week is not reloaded
        page = showTab(4);
        // Tab 4's page now shows Week 2 by way of the arrow; its game is live but this is not
        // today's week, so the refresh leaves its one row and stops the spinner.
        clickArrow(page, R.id.img_right);
        ListView week2 = page.findViewById(R.id.list);
        fragment().onRefresh();
        assertEquals(1, week2.getCount());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void aSecondArrowTapBeforeTheFirstWeekLandsShowsOnlyTheLastWeek() throws Exception {
        View page = showTab(4);
        page.findViewById(R.id.img_right).performClick();
        // The left tap comes before the Week 2 download has landed.
        page.findViewById(R.id.img_left).performClick();
        // both downloads have time to land
        long landed = System.currentTimeMillis() + 1000;
        Screen.waitFor(() -> System.currentTimeMillis() > landed);
        assertEquals("Week 1", title(page));
        assertEquals(View.GONE, page.findViewById(R.id.tv_wait).getVisibility());
        // Two Week 1 rows show that the Week 2 answer, one row, did not overwrite the later week.
        assertEquals(2, ((ListView) page.findViewById(R.id.list)).getCount());
    }

    @Test
    public void aFailedDownloadShowsAnErrorNotAnEmptyWeek() throws Exception {
        View page = page();
        // Port 0 makes the socket take any free port.
        try (ServerSocket failing = new ServerSocket(0)) {
            // it answers every request with a server error
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = failing.accept()) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                            String line;
                            // Reads the request's header lines up to the blank line that ends them
                            // before answering.
                            while ((line = request.readLine()) != null && !line.isEmpty()) { }
                            client.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
                        }
                    }
                } catch (IOException closed) { }
            }).start();
            // Only the proxy port changes, so the app's next download reaches this socket instead
            // of the data server.
            System.setProperty("http.proxyPort", String.valueOf(failing.getLocalPort()));
            // Stepping left from the Super Bowl starts a download that now gets the 500 answer.
            page.findViewById(R.id.img_left).performClick();
            TextView wait = page.findViewById(R.id.tv_wait);
            Screen.waitFor(() -> wait.getText().toString().equals(activity.getString(R.string.err_load)));
            assertEquals(View.VISIBLE, wait.getVisibility());
            // The list stays empty and the error text stays visible, rather than the page reading
            // as a week without games.
            assertEquals(0, ((ListView) page.findViewById(R.id.list)).getCount());
            // Waiting for the download task to end keeps it from meeting a closed socket when the
            // try block closes it.
            Screen.drain();
        }
    }
}
