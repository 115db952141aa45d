/*
 * Shows the games of one schedule week, fetched as an HTML table, with arrows to step between
 * weeks and pull-to-refresh for live games. calculateWeek derives the current week from a table of
 * start dates, and getURL turns gameWeek into a title and a feed URL. Each scrapData task
 * downloads that URL, parses its rows into string arrays in scores and notifies the ScoreAdapter.
 * A newer task cancels the one recorded in loading, so rapid week changes leave only the last
 * week's rows. Tapping a row that has a match id opens ScoreDetailActivity.
 */
package com.ralvirex.nflscoreslive.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.activity.ScoreDetailActivity;
import com.ralvirex.nflscoreslive.adapter.ScoreAdapter;
import com.ralvirex.nflscoreslive.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoresFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ScoreAdapter adapter;
    private RelativeLayout ivLeftArrow, ivRightArrow;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows of {matchId, id_a, id_b, score_time, utcTime, highlight, field_type}; the click handler
     * reads indices 0 and 5.
     */
    private ArrayList<String[]> scores = new ArrayList<>();
    private TextView tvTitle, tvWait;
    /**
     * Set true by onPostExecute when a loaded row has the highlight class; onRefresh reloads only
     * while it is true.
     */
    private boolean isLive = false;
    /**
     * The week that today falls in, as computed by calculateWeek; starts at 1.
     */
    private int currentGameWeek = 1;
    /**
     * The week on screen, kept in 1..29 by getURL; weeks 1-4 are preseason, 5-21 regular season
     * and 22-29 the named rounds.
     */
    private int gameWeek = 1;
    /**
     * 28 dates in dd/MM/yyyy, so calculateWeek can raise gameWeek to at most 1 + 28 = 29, the
     * bound getURL enforces.
     */
    private String[] dateStr = {"12/08/2018", "22/08/2018", "29/08/2018", "02/09/2018", "12/09/2018", "20/09/2018", "27/09/2018",
            "04/10/2018", "11/10/2018", "18/10/2018", "25/10/2018", "01/11/2018", "09/11/2018", "15/11/2018", "21/11/2018",
            "28/11/2018", "05/12/2018", "12/12/2018", "20/12/2018", "27/12/2018", "02/01/2019", "08/01/2019", "09/01/2019",
            "15/01/2019", "16/01/2019", "22/01/2019", "23/01/2019", "30/01/2019"};
    private String gameUrl = "";
    /** The latest week load; a newer one cancels it, so only the last week's rows are shown. */
    private scrapData loading;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scores, container, false);
        ListView list  = rootView.findViewById(R.id.list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvWait = rootView.findViewById(R.id.tv_wait);
        ivLeftArrow = rootView.findViewById(R.id.img_left);
        ivRightArrow = rootView.findViewById(R.id.img_right);

        // The current week is computed first; a "week" argument then overrides only the week
        // shown, and a missing key reads as 0, which getURL raises to 1.
        calculateWeek();
        if (getArguments() != null) gameWeek = getArguments().getInt("week");
        getURL();

        ivLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getURL clamps a step below 1 back to 1 and hides this arrow there.
                gameWeek--;
                ivRightArrow.setVisibility(View.VISIBLE);
                getURL();

                new scrapData().execute();
            }
        });

        ivRightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gameWeek++;
                ivLeftArrow.setVisibility(View.VISIBLE);
                getURL();

                new scrapData().execute();
            }
        });

        adapter = new ScoreAdapter(getActivity(), R.layout.item_game, scores);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String[] items = scores.get(position);
                // A row whose second link yielded no digits has an empty match id and opens
                // nothing.
                if(!"".equals(items[0])){

                    String url = "http://www.scoresway.com/?sport=american_football&page=match&id="+items[0];
                    Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("link", url);
                    // Passes the row's "true" or "false" highlight flag on as a string.
                    bundle.putString("highlight", items[5]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue so it runs after onCreateView returns; this also performs the
        // first load.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new scrapData().execute();
                }
        });

        return rootView;
    }


    /**
     * Called by the SwipeRefreshLayout on a pull; when no reload starts, the spinner must be
     * stopped here or it keeps spinning.
     */
    @Override
    public void onRefresh() {

        // only a live game in the current week is reloaded
        if(gameWeek == currentGameWeek && isLive){

            new scrapData().execute();
        }
        else swipeRefreshLayout.setRefreshing(false);
    }


    private class scrapData extends AsyncTask<Void, Void, Integer> {

        private String scrapedHtml;

        @Override
        protected void onPreExecute() {

            // cancel(true) interrupts the older task's download, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so its rows never reach scores.
            if (loading != null) loading.cancel(true);
            loading = this;

            // Emptying the list and notifying now removes the previous week from the screen while
            // the new one loads.
            scores.clear();

            tvWait.setText(R.string.str_wait);
            tvWait.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }


        @Override
        protected Integer doInBackground(Void... arg0) {

            try {
                // Reads gameUrl when the worker runs; getURL has already set it for the week being
                // loaded. On failure scrapedHtml stays null.
                scrapedHtml = Utils.downloadUrl(gameUrl);

            } catch (Exception e) { }

            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {

            // Any exception ends the row loop; rows added so far stay, and the spinner and wait
            // text are still cleared below. A failed download shows the error text instead.
            try{

                Document doc = Jsoup.parse(scrapedHtml);
                Elements rows = doc.getElementsByTag("tr");

                // Takes the first run of digits in a link; for example, an href ending in id=4821
                // yields 4821.
                Pattern p = Pattern.compile("\\d+");
                boolean isHeader = true;

                for (Element row : rows) {

                    // skip the header row
                    if(isHeader){
                        isHeader = false;
                        continue;
                    }

                    String highlight = "false";
                    String matchId = "";
                    String id_a = "0";
                    String id_b = "0";

                    // A substring test, so any class name containing highlight marks the row as
                    // live.
                    if(row.className().contains("highlight")) {

                        highlight = "true";
                        isLive = true;
                    }

                    // The second link in the row carries the match id; a row with fewer than two
                    // links is skipped.
                    if (row.select("a").size() < 2) continue;
                    Matcher m = p.matcher(row.select("a").get(1).attr("href"));
                    if (m.find()) matchId = m.group();

                    // A team cell reading TBD keeps its id at "0", and its link is not read.
                    if (!row.select("td.team-a").first().text().trim().equals("TBD")){

                        m = p.matcher(row.select("td.team-a a").get(0).attr("href"));
                        if (m.find()) id_a = m.group();
                    }

                    if (!row.select("td.team-b").first().text().trim().equals("TBD")){

                        m = p.matcher(row.select("td.team-b a").get(0).attr("href"));
                        if (m.find()) id_b = m.group();
                    }

                    String score_time = row.select("td.score-time").first().text().trim();


                    String field_type = "";
                    // "-" is tested first, so text with both characters counts as a score. "24 -
                    // 17" gives score and "13:00" gives schedule; text of one character, or
                    // without either character, is skipped.
                    if(score_time.length() > 1 && score_time.contains("-")) field_type = "score";

                    else if(score_time.length() > 1 && score_time.contains(":")) field_type = "schedule";
                    else continue;

                    // The timestamp's data-value is stored unparsed for the adapter.
                    String utcTime = row.select("span.timestamp").first().attr("data-value");

                    scores.add(new String[] {matchId, id_a, id_b, score_time, utcTime, highlight, field_type});
                    // Notified after each added row, so rows appear as they are parsed.
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) { }

            swipeRefreshLayout.setRefreshing(false);
            if (scrapedHtml == null) tvWait.setText(R.string.err_load);
            else tvWait.setVisibility(View.GONE);
        }
    }


    /**
     * Counts the start dates that are earlier than now. Each date is parsed as local midnight in
     * the default time zone, and each passed one adds 1 to gameWeek; with three passed, gameWeek
     * goes from 1 to 4, shown as Preseason Week 4. currentGameWeek is set only after every date
     * parses. It adds to gameWeek's current value, so it must run before getURL and before the
     * week argument is applied.
     */
    private void calculateWeek(){

        Date date;

        DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {
            // one week further for every start date already passed
            for (String value : dateStr) {

                date = df1.parse(value);
                if (System.currentTimeMillis() > date.getTime()) gameWeek++;
            }

            currentGameWeek = gameWeek;
        }
        catch (ParseException e) { }
    }


    /**
     * Clamps gameWeek to 1..29, shows both arrows and hides the one at a bound, then sets the
     * title and gameUrl for that week. Weeks 22-29 each map to a fixed round; the other weeks pick
     * the preseason or regular-season round and pass a gameweek number.
     */
    private void getURL(){

        // Its Date.toString text is appended as the time parameter, so the URL text differs on
        // each call.
        Calendar cal = Calendar.getInstance();

        String txt = "";
        // Both arrows are shown first, so leaving a bound brings its arrow back.
        ivLeftArrow.setVisibility(View.VISIBLE);
        ivRightArrow.setVisibility(View.VISIBLE);

        if(gameWeek <= 1){
            gameWeek = 1;
            ivLeftArrow.setVisibility(View.GONE);
        }

        if(gameWeek >= 29){
            gameWeek = 29;
            ivRightArrow.setVisibility(View.GONE);
        }

        switch(gameWeek){

            case 22:
                txt = "AFC Wild Card";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=463&sport=american_football&time=" + cal.getTime();
                break;

            case 23:
                txt = "NFC Wild Card";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=464&sport=american_football&time=" + cal.getTime();
                break;

            case 24:
                txt = "AFC Divisional Playoffs";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=466&sport=american_football&time=" + cal.getTime();
                break;

            case 25:
                txt = "NFC Divisional Playoffs";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=465&sport=american_football&time=" + cal.getTime();
                break;

            case 26:
                txt = "AFC Championship";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=468&sport=american_football&time=" + cal.getTime();
                break;

            case 27:
                txt = "NFC Championship";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=467&sport=american_football&time=" + cal.getTime();
                break;

            case 28:
                txt = "Pro Bowl";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=469&sport=american_football&time=" + cal.getTime();
                break;

            case 29:
                txt = "Super Bowl";
                gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?competition_id=1&season_id=117&round_id=470&sport=american_football&time=" + cal.getTime();
                break;

            default:

                if(gameWeek > 4){

                    // Regular-season weeks are numbered from 1: gameWeek 5 gives Week 1 and
                    // gameweek=1, and gameWeek 21 gives Week 17.
                    txt = "Week "+ (gameWeek - 4);
                    gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?gameweek="+ (gameWeek-4) +"&competition_id=1&season_id=122&round_id=488&sport=american_football&time=" + cal.getTime();

                }else{

                    // gameWeek 1-4 are used as they are; for example, 3 gives Preseason Week 3.
                    txt = "Preseason Week "+ gameWeek;
                    gameUrl = "http://www.scoresway.com/b/block.competition_matches.fixtures_results?gameweek="+ gameWeek +"&competition_id=1&season_id=122&round_id=489&sport=american_football&time=" + cal.getTime();
                }

                break;
        }

        tvTitle.setText(txt);
    }
}
