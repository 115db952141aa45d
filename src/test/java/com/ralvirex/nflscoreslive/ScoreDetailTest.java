/*
 * Checks ScoreDetailActivity three ways: opened from a tap on a Super Bowl game row of the pager,
 * opened with a link to a game the data file lacks, and opened with no extras at all. detail
 * builds the activity from a given intent and returns the text of its content layout once the wait
 * message is gone, so it serves both a loaded game and the error page.
 */
package com.ralvirex.nflscoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvirex.nflscoreslive.activity.ScoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sites.SitesServer;

/** A game's box score and scoring plays, and the error text. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailTest {

    private SitesServer sites;

    @Before
    public void setUp() throws Exception {
        // Every test reads the same data file; tearDown stops the server after the running
        // downloads end.
        sites = Screen.sites("src/test/resources/sites-test.tsv");
    }

    @After
    public void tearDown() throws Exception {
        Screen.stop(sites);
    }

    private String detail(Intent intent) throws Exception {
        Activity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
        LinearLayout content = detail.findViewById(R.id.contentLayout);
        String wait = detail.getString(R.string.str_wait);
        // The content shows str_wait while the download runs; if it never leaves, waitFor fails
        // after 20 s.
        Screen.waitFor(() -> !Screen.text(content).contains(wait));
        return Screen.text(content);
    }

    @Test
    public void tappingAGameShowsItsBoxScoreAndScoringPlays() throws Exception {
        Activity activity = Screen.launch();
        ListView list = Screen.page(activity, 28).getView().findViewById(R.id.list);
        // The Super Bowl page holds two games once its download has landed.
        Screen.waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Robolectric records the started activity instead of creating it, so its intent is taken
        // from the shadow and replayed through detail.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The highlight extra is passed as the string "true", not a boolean.
        assertEquals("true", intent.getStringExtra("highlight"));
        // Each box score row is team, four quarter scores and total: Patriots 0 + 3 + 0 + 7 = 10
        // and Rams 0 + 0 + 3 + 0 = 3; scoring plays follow, grouped under a header per quarter.
        assertEquals("Box Score\nQ4 | Rams | 0 | 0 | 3 | 0 | 3 | \nPatriots | 0 | 3 | 0 | 7 | 10 | \n\n"
                + "Scoring Plays\n2nd Quarter | \nNone | FG | 10:33 Stephen Gostkowski  | \n"
                + "3rd Quarter | \nGreg Zuerlein  2:11 | FG | None | \n4th Quarter | \nNone | TD | 7:00 Sony Michel (PAT) | \n\n", detail(intent));
    }

    @Test
    public void unknownGameShowsTheErrorText() throws Exception {
        // Game id 9999 is absent from the data file, so the download yields no details.
        Intent intent = new Intent().putExtra("link", "http://www.scoresway.com/?sport=american_football&page=match&id=9999");
        assertEquals("Sorry, the game details could not be loaded.\n", detail(intent));
    }

    @Test
    public void noExtrasToastsTheErrorAndCloses() throws Exception {
        // With no extras the activity shows err_text as a toast and finishes during setup.
        Activity detail = Robolectric.buildActivity(ScoreDetailActivity.class).setup().get();
        assertEquals(detail.getString(R.string.err_text), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
