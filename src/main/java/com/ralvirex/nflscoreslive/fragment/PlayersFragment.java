/*
 * Builds a table of stat leaders per category from a downloaded HTML page. onCreateView captures
 * the activity and starts a background task. onPreExecute shows a wait text, and doInBackground
 * fetches and parses the page with Jsoup into xmlData. onPostExecute removes the wait text and,
 * for each div.players block, adds a box with a category header, a column-title row and one row
 * per ul.player-info entry. All views are created in code with mActivity as their context, and a
 * failure during rendering adds an error text below whatever was already built.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PlayersFragment extends Fragment {

    /**
     * Container that receives first the wait text and then the stat boxes or the error text.
     */
    LinearLayout lytContent;
    /**
     * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute; null
     * if the download failed.
     */
    Document xmlData;
    private Activity mActivity;
    /**
     * Headers are matched to div.players blocks by position, so this order must follow the page's
     * block order. A seventh block makes group[6] throw; the catch in onPostExecute then stops
     * rendering, keeps the tables added so far and adds the error text.
     */
    private String [] group = {"Passing Yards", "Rushing Yards", "Receiving Yards", "Tackles", "Sacks", "Interceptions"};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);
        lytContent = v.findViewById(R.id.contentLayout);

        // Kept so the task builds its views with the activity the fragment had when its view was
        // created.
        mActivity = getActivity();

        new scrapData().execute();

        return v;
    }


    private class scrapData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

            LinearLayout.LayoutParams waitTxtParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Removed again by removeAllViews at the start of onPostExecute.
            TextView tvWait = new TextView(mActivity);
            tvWait.setGravity(Gravity.CENTER);
            tvWait.setLayoutParams(waitTxtParams);
            tvWait.setText(R.string.str_wait);
            lytContent.addView(tvWait);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            try {
                // Season and season type are fixed in the query string, so the page requested does
                // not change with the date.
                String url = "http://www.nfl.com/stats/player?seasonId=2018&seasonType=REG&Submit=Go";
                // The download gives up after 10 s, and ignoreContentType parses non-HTML
                // responses instead of rejecting them. On failure xmlData stays null, so select()
                // in onPostExecute throws after the wait text is already cleared, and the catch
                // shows the error text.
                xmlData = Jsoup.connect(url)
                        .timeout(10000)
                        .ignoreContentType(true)
                        .get();

            } catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try{
                lytContent.removeAllViews();

                // lp1 gives the category header its natural width. lp2 and lp5 use zero width with
                // weights 5:2:2 for name, team and stat, so a row with 900 px to share gives the
                // name 500 px and the other two 200 px each. Each params object is shared by every
                // view that uses it.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 5.0f);

                LinearLayout.LayoutParams wrapMatch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                // Advances once per block to pick the matching header from group.
                int index_grp = 0;
                for (Element lx : xmlData.select("div.players")){

                    TextView tvGroup = new TextView(mActivity);
                    tvGroup.setText(group[index_grp++]);
                    tvGroup.setGravity(Gravity.START);
                    tvGroup.setTextColor(Color.WHITE);
                    tvGroup.setLayoutParams(lp1);

                    TextView tvName = new TextView(mActivity);
                    // Column titles come from string resources and use the same weights as the
                    // data rows below.
                    tvName.setText(getResources().getString(R.string.str_player));
                    tvName.setGravity(Gravity.START);
                    tvName.setTextColor(Color.BLACK);
                    tvName.setLayoutParams(lp5);

                    TextView tvTeam = new TextView(mActivity);
                    tvTeam.setText(getResources().getString(R.string.str_team));
                    tvTeam.setGravity(Gravity.START);
                    tvTeam.setTextColor(Color.BLACK);
                    tvTeam.setLayoutParams(lp2);

                    TextView tvStat = new TextView(mActivity);
                    tvStat.setText(getResources().getString(R.string.str_stat));
                    tvStat.setGravity(Gravity.CENTER);
                    tvStat.setTextColor(Color.BLACK);
                    tvStat.setLayoutParams(lp2);

                    // Header band holding only the category name.
                    LinearLayout lytGroup = new LinearLayout(mActivity);
                    lytGroup.setBackgroundResource(R.drawable.group_header);
                    lytGroup.setLayoutParams(wrapMatch);
                    lytGroup.setOrientation(LinearLayout.HORIZONTAL);
                    lytGroup.addView(tvGroup);

                    // Grey row of column titles, padded like the data rows so the columns line up.
                    LinearLayout lytGroup2 = new LinearLayout(mActivity);
                    lytGroup2.setBackgroundColor(getResources().getColor(R.color.pastel_grey));
                    lytGroup2.setLayoutParams(wrapMatch);
                    lytGroup2.setOrientation(LinearLayout.HORIZONTAL);
                    lytGroup2.setPadding(20,10,0,10);
                    lytGroup2.addView(tvName);
                    lytGroup2.addView(tvTeam);
                    lytGroup2.addView(tvStat);

                    // Vertical box stacking the header, the column titles and then one row per
                    // player; it is added to lytContent only after all its rows are built.
                    LinearLayout lytGroup3 = new LinearLayout(mActivity);
                    lytGroup3.setBackgroundResource(R.drawable.box_table);
                    lytGroup3.setLayoutParams(wrapMatch);
                    lytGroup3.setOrientation(LinearLayout.VERTICAL);
                    lytGroup3.addView(lytGroup);
                    lytGroup3.addView(lytGroup2);

                    // alternates the row background colour
                    int index = 1;
                    // Each ul.player-info becomes one player row; a block with none gives a box
                    // with only the header and the titles.
                    for (Element rs : lx.select("ul.player-info")){

                        TextView tvName2 = new TextView(mActivity);
                        // Jsoup's Elements.text() on an empty selection gives an empty string, so
                        // a missing cell shows blank instead of throwing.
                        tvName2.setText(rs.select("li.name").text());
                        tvName2.setGravity(Gravity.START);
                        tvName2.setTextColor(Color.BLACK);
                        tvName2.setTextSize(12);
                        tvName2.setLayoutParams(lp5);

                        TextView tvTeam2 = new TextView(mActivity);
                        tvTeam2.setText(rs.select("li.team").text());
                        tvTeam2.setGravity(Gravity.START);
                        tvTeam2.setTextColor(Color.BLACK);
                        tvTeam2.setTextSize(12);
                        tvTeam2.setLayoutParams(lp2);

                        TextView tvStat2 = new TextView(mActivity);
                        tvStat2.setText(rs.select("li.stat").text());
                        tvStat2.setGravity(Gravity.CENTER);
                        tvStat2.setTextColor(Color.BLACK);
                        tvStat2.setTextSize(12);
                        tvStat2.setLayoutParams(lp2);

                        LinearLayout lytChild = new LinearLayout(mActivity);
                        // index is reset for each block, so every table's first player row is
                        // white, the second platinum, and so on.
                        if(index == 1){

                            lytChild.setBackgroundColor(getResources().getColor(R.color.white));
                            index = 0;
                        }else{

                            lytChild.setBackgroundColor(getResources().getColor(R.color.platinum));
                            index = 1;
                        }

                        lytChild.setLayoutParams(wrapMatch);
                        lytChild.setOrientation(LinearLayout.HORIZONTAL);
                        lytChild.setPadding(20,10,0,10);
                        lytChild.addView(tvName2);
                        lytChild.addView(tvTeam2);
                        lytChild.addView(tvStat2);

                        lytGroup3.addView(lytChild);
                    }
                    lytContent.addView(lytGroup3);
                }

            }catch (Exception e){

                // Also reached if the fragment is no longer attached, since getResources() then
                // throws inside the same try.
                TextView tvError = new TextView(mActivity);
                tvError.setGravity(Gravity.CENTER);
                tvError.setText(R.string.err_load);
                lytContent.addView(tvError);
            }
        }
    }
}
