/*
 * Downloads a standings page with Jsoup on a background thread and, back on the UI thread, turns
 * each league table in it into a block of views added to the fragment's content layout.
 * onCreateView sets the container and the activity before starting the AsyncTask, because its
 * onPreExecute immediately puts a wait message into that container. onPostExecute clears the
 * container and builds one block per table: a division title, a column header row and one row per
 * team. The parsed page passes from doInBackground to onPostExecute through the doc field. A
 * parsing or lookup error stops building and adds an error message below any blocks already added.
 */
package com.ralvirex.nflscoreslive.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.utils.Constants;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StandingsFragment extends Fragment {


    /**
     * Captured in onCreateView and used as the Context for every view built in the task callbacks.
     */
    private Activity mActivity;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * AsyncTask makes the write visible there. It stays null if the first download fails.
     */
    private Document doc;
    /**
     * Division titles are given to tables by position: the first table on the page gets AFC EAST
     * and the eighth gets NFC WEST. A ninth table would index past the end, and the resulting
     * exception ends rendering with the error text.
     */
    private String[] group = {"AFC EAST", "AFC NORTH", "AFC SOUTH", "AFC WEST", "NFC EAST", "NFC NORTH", "NFC SOUTH", "NFC WEST"};

    private Constants mConstants;

    /**
     * Receives the wait text, then the table blocks or the error text; its children are cleared
     * only in onPostExecute.
     */
    LinearLayout lytContent;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        lytContent = view.findViewById(R.id.contentLayout);
        // Both fields must be set before execute(), because execute() calls onPreExecute
        // synchronously on this thread, and onPreExecute builds a view with mActivity and adds it
        // to lytContent.
        mActivity = getActivity();

        mConstants = Constants.getInstance();

        // A new task starts each time the view is created, so each re-creation downloads and
        // parses the page again.
        new scrapData().execute();

        return view;
    }

    /**
     * scrape the standings tables and render one table per division
     */
    private class scrapData extends AsyncTask<Void, Void, Integer> {


        /**
         * Only fetches and parses the page, with no view work, because this runs off the UI
         * thread; the returned value is not used.
         */
        @Override
        protected Integer doInBackground(Void... device) {

            try {

                // The download gives up after 10 s. ignoreContentType lets the body be parsed
                // whatever content type the server sends. On any failure doc keeps its previous
                // value.
                doc = Jsoup.connect("http://www.scoresway.com/?sport=american_football&page=competition&id=1&view=tables").timeout(10000).ignoreContentType(true).get();
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {

            // Any exception below ends rendering and adds the error text, including a null doc or
            // getResources() after the fragment has been detached. Tables already added stay on
            // screen.
            try {



                // This runs before parsing, so a failed parse shows the error text rather than the
                // wait message.
                lytContent.removeAllViews();

                // Used only for the division title, which is the single child of its row.
                LinearLayout.LayoutParams parambtnGroupNameLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                // The logo cell's weight of 1 plus the team name's weight of 4 equals the header
                // Team cell's weight of 5, so the data cells line up under their headers.
                LinearLayout.LayoutParams parambtnTeamLeft = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                // Shared by every numeric column at weight 2. With the Team column at 5 and the
                // percentage column at 3, both the header row and each team row total 20 (5 + 6 ×
                // 2 + 3), so each column gets the same share of the width in both.
                LinearLayout.LayoutParams parambtn = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);

                LinearLayout.LayoutParams parambtnPct = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);

                LinearLayout.LayoutParams parambtnTeamRight = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 4f);

                LinearLayout.LayoutParams paramTeamHead = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);


                // Full width with content height, reused for the title row, the header row, each
                // team row and each table block.
                LinearLayout.LayoutParams paramHeadTable = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);


                //GET TABLE CONTENT
                Elements contents = doc.getElementsByClass("block_competition_tables");

                //GET TABLE BODY
                Elements bodyTables = contents.first().getElementsByClass("leaguetable");
                // Index of the current table, used to pick its division title.
                int counterGroup = 0;

                // Finds the first run of digits in a team link; that number is used to look up the
                // team's logo.
                Pattern p = Pattern.compile("\\d+");
                // Each table produces one block, and blocks are added to lytContent in page order.
                for (Element bodyTable : bodyTables) {


                    TextView btnGroup = new TextView(mActivity);
                    btnGroup.setText(group[counterGroup]);
                    btnGroup.setGravity(Gravity.START);
                    btnGroup.setTextColor(Color.WHITE);
                    btnGroup.setLayoutParams(parambtnGroupNameLeft);

                    // Incremented right after use so that the next table takes the next title.
                    counterGroup++;

                    TextView btnTeamHead = new TextView(mActivity);
                    btnTeamHead.setText(getResources().getString(R.string.str_team));
                    btnTeamHead.setGravity(Gravity.START);
                    btnTeamHead.setTextColor(Color.BLACK);
                    btnTeamHead.setLayoutParams(paramTeamHead);

                    TextView btnMP = new TextView(mActivity);
                    btnMP.setText(getResources().getString(R.string.str_mp));
                    btnMP.setGravity(Gravity.CENTER);
                    btnMP.setTextColor(Color.BLACK);
                    btnMP.setLayoutParams(parambtn);

                    TextView btnW = new TextView(mActivity);
                    btnW.setText("W");
                    btnW.setGravity(Gravity.CENTER);
                    btnW.setTextColor(Color.BLACK);
                    btnW.setLayoutParams(parambtn);

                    TextView btnT = new TextView(mActivity);
                    btnT.setText("T");
                    btnT.setGravity(Gravity.CENTER);
                    btnT.setTextColor(Color.BLACK);
                    btnT.setLayoutParams(parambtn);

                    TextView btnL = new TextView(mActivity);
                    btnL.setText("L");
                    btnL.setGravity(Gravity.CENTER);
                    btnL.setTextColor(Color.BLACK);
                    btnL.setLayoutParams(parambtn);

                    TextView btnSf = new TextView(mActivity);
                    btnSf.setText(getResources().getString(R.string.str_sf));
                    btnSf.setGravity(Gravity.CENTER);
                    btnSf.setTextColor(Color.BLACK);
                    btnSf.setLayoutParams(parambtn);

                    TextView btnSra = new TextView(mActivity);
                    btnSra.setText(getResources().getString(R.string.str_sa));
                    btnSra.setGravity(Gravity.CENTER);
                    btnSra.setTextColor(Color.BLACK);
                    btnSra.setLayoutParams(parambtn);

                    TextView btnD = new TextView(mActivity);
                    btnD.setText("D");
                    btnD.setGravity(Gravity.CENTER);
                    btnD.setTextColor(Color.BLACK);
                    btnD.setLayoutParams(parambtn);

                    TextView btnP = new TextView(mActivity);
                    btnP.setText("P");
                    btnP.setGravity(Gravity.CENTER);
                    btnP.setTextColor(Color.BLACK);
                    btnP.setLayoutParams(parambtnPct);


                    // Title row holding only the division name, drawn on the group header
                    // background.
                    LinearLayout lytNewHead = new LinearLayout(mActivity);
                    lytNewHead.setBackgroundResource(R.drawable.group_header);
                    lytNewHead.setLayoutParams(paramHeadTable);
                    lytNewHead.setOrientation(LinearLayout.HORIZONTAL);
                    lytNewHead.addView(btnGroup);


                    // Column header row. Its child order (Team, W, L, T, P, SF, SA, D) matches the
                    // order in which team rows add their cells. Its padding equals the team rows'
                    // padding, so the columns stay aligned.
                    LinearLayout lytHead = new LinearLayout(mActivity);
                    lytHead.setBackgroundColor(getResources().getColor(R.color.pastel_grey));
                    lytHead.setLayoutParams(paramHeadTable);
                    lytHead.setOrientation(LinearLayout.HORIZONTAL);
                    lytHead.setPadding(20, 10, 0, 10);
                    lytHead.addView(btnTeamHead);
                    lytHead.addView(btnW);
                    lytHead.addView(btnL);
                    lytHead.addView(btnT);
                    lytHead.addView(btnP);
                    lytHead.addView(btnSf);
                    lytHead.addView(btnSra);
                    lytHead.addView(btnD);


                    // Vertical block that holds the title row, the header row and then one row per
                    // team.
                    LinearLayout lytLeagueTable = new LinearLayout(mActivity);
                    lytLeagueTable.setBackgroundResource(R.drawable.box_table);
                    lytLeagueTable.setLayoutParams(paramHeadTable);
                    lytLeagueTable.setOrientation(LinearLayout.VERTICAL);
                    lytLeagueTable.addView(lytNewHead);
                    lytLeagueTable.addView(lytHead);

                    // isHeader skips the first tr. switchColor starts true, so the first team row
                    // is white and later rows alternate platinum, white, platinum.
                    boolean isHeader = true;
                    boolean switchColor = true;
                    int idTeam;

                    Iterator<Element> iterRow = bodyTable.getElementsByTag("tr").iterator();
                    while (iterRow.hasNext()) {
                        Element row = iterRow.next();

                        // the first row is the table's own header
                        if (isHeader) {
                            isHeader = false;
                            continue;
                        }

                        // If a row has no element with class team, elTeam is null and the text()
                        // call below throws, which ends rendering with the error text.
                        Element elTeam = row.getElementsByClass("team").first();
                        Elements elHref = row.select("a");
                        // The first link in the row supplies the team id; a row with no link
                        // throws here.
                        String hrefTeam = elHref.get(0).attr("href");

                        Matcher m = p.matcher(hrefTeam);
                        // Example: an href whose first digit run is 42 gives idTeam 42; an href
                        // with no digits gives 0.
                        if (m.find()) {
                            idTeam = Integer.parseInt(m.group());
                        } else {
                            idTeam = 0;
                        }

                        // Logo cell at weight 1, with right padding to separate it from the team
                        // name.
                        ImageView imgTeam = new ImageView(mActivity);
                        imgTeam.setPadding(0, 0, 10, 0);
                        imgTeam.setAdjustViewBounds(true);
                        imgTeam.setLayoutParams(parambtnTeamLeft);
                        imgTeam.setImageResource(mConstants.teamLogo.get(idTeam));


                        TextView btnTeam = new TextView(mActivity);
                        btnTeam.setText(elTeam.text());
                        btnTeam.setGravity(Gravity.START);
                        btnTeam.setTextColor(Color.BLACK);
                        btnTeam.setTextSize(12);
                        btnTeam.setLayoutParams(parambtnTeamRight);

                        Element elMP = row.getElementsByClass("mp").first();
                        TextView btmMP = new TextView(mActivity);
                        btmMP.setText(elMP.text());
                        btmMP.setGravity(Gravity.CENTER);
                        btmMP.setTextColor(Color.BLACK);
                        btmMP.setTextSize(12);
                        btmMP.setLayoutParams(parambtn);


                        // Each stat comes from the first cell in the row with the matching class;
                        // if a class is missing, first() gives null and text() throws.
                        Element elW = row.getElementsByClass("won").first();
                        TextView btmW = new TextView(mActivity);
                        btmW.setText(elW.text());
                        btmW.setGravity(Gravity.CENTER);
                        btmW.setTextColor(Color.BLACK);
                        btmW.setTextSize(12);
                        btmW.setLayoutParams(parambtn);

                        Element elT = row.getElementsByClass("draw").first();
                        TextView btmT = new TextView(mActivity);
                        btmT.setText(elT.text());
                        btmT.setGravity(Gravity.CENTER);
                        btmT.setTextColor(Color.BLACK);
                        btmT.setTextSize(12);
                        btmT.setLayoutParams(parambtn);

                        Element elL = row.getElementsByClass("lost").first();
                        TextView btmL = new TextView(mActivity);
                        btmL.setText(elL.text());
                        btmL.setGravity(Gravity.CENTER);
                        btmL.setTextColor(Color.BLACK);
                        btmL.setTextSize(12);
                        btmL.setLayoutParams(parambtn);

                        Element elSf = row.getElementsByClass("sf").first();
                        TextView btmSf = new TextView(mActivity);
                        btmSf.setText(elSf.text());
                        btmSf.setGravity(Gravity.CENTER);
                        btmSf.setTextColor(Color.BLACK);
                        btmSf.setTextSize(12);
                        btmSf.setLayoutParams(parambtn);

                        Element elSra = row.getElementsByClass("sa").first();
                        TextView btmSra = new TextView(mActivity);
                        btmSra.setText(elSra.text());
                        btmSra.setGravity(Gravity.CENTER);
                        btmSra.setTextColor(Color.BLACK);
                        btmSra.setTextSize(12);
                        btmSra.setLayoutParams(parambtn);

                        Element elSd = row.getElementsByClass("sd").first();
                        TextView btnSd = new TextView(mActivity);
                        btnSd.setText(elSd.text());
                        btnSd.setGravity(Gravity.CENTER);
                        btnSd.setTextColor(Color.BLACK);
                        btnSd.setTextSize(12);
                        btnSd.setLayoutParams(parambtn);

                        // The percentage cell uses the wider weight 3, the same as the P header
                        // above it.
                        Element elPct = row.getElementsByClass("pct").first();
                        TextView btnPct = new TextView(mActivity);
                        btnPct.setText(elPct.text());
                        btnPct.setGravity(Gravity.CENTER);
                        btnPct.setTextColor(Color.BLACK);
                        btnPct.setTextSize(12);
                        btnPct.setLayoutParams(parambtnPct);


                        LinearLayout lytNewRow;

                        // Flips switchColor on every row so that row backgrounds alternate.
                        if (switchColor) {
                            lytNewRow = new LinearLayout(mActivity);
                            lytNewRow.setBackgroundColor(getResources().getColor(R.color.white));
                            switchColor = false;
                        } else {

                            lytNewRow = new LinearLayout(mActivity);
                            lytNewRow.setBackgroundColor(getResources().getColor(R.color.platinum));
                            switchColor = true;
                        }


                        lytNewRow.setLayoutParams(paramHeadTable);
                        lytNewRow.setOrientation(LinearLayout.HORIZONTAL);
                        lytNewRow.setPadding(20, 10, 0, 10);
                        // The order here must match the header row: logo and name under Team, then
                        // W, L, T, the percentage under P, SF, SA, and the sd cell under D.
                        lytNewRow.addView(imgTeam);
                        lytNewRow.addView(btnTeam);
                        lytNewRow.addView(btmW);
                        lytNewRow.addView(btmL);
                        lytNewRow.addView(btmT);
                        lytNewRow.addView(btnPct);
                        lytNewRow.addView(btmSf);
                        lytNewRow.addView(btmSra);
                        lytNewRow.addView(btnSd);

                        // Rows are appended in document order, so teams appear in the order the
                        // page lists them.
                        lytLeagueTable.addView(lytNewRow);
                    }

                    // The block is added only after all its rows are built, so a row that throws
                    // keeps its whole block off screen while earlier blocks stay.
                    lytContent.addView(lytLeagueTable);
                }


            } catch (Exception err) {

                // Appended after whatever is already in the container, so it appears below any
                // complete tables.
                TextView txtError = new TextView(mActivity);
                txtError.setGravity(Gravity.CENTER);
                txtError.setText(R.string.err_load);
                lytContent.addView(txtError);
            }
        }

        /**
         * Runs on the UI thread inside execute(), before the download starts. The wait text stays
         * until onPostExecute clears the container.
         */
        @Override
        protected void onPreExecute() {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView txtWait = new TextView(mActivity);
            txtWait.setGravity(Gravity.CENTER);
            txtWait.setLayoutParams(layoutParams);
            txtWait.setText(R.string.str_wait);
            lytContent.addView(txtWait);

        }
    }
}
