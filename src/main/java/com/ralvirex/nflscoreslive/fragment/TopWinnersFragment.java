/*
 * Loads the top-winners data from a bundled asset on a background thread, then on the UI thread
 * passes it to Utils.generateTable with the team and wins keys and shows the resulting HTML table
 * in a WebView added to the content layout.
 */
package com.ralvirex.nflscoreslive.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.utils.Constants;
import com.ralvirex.nflscoreslive.utils.Utils;

public class TopWinnersFragment extends Fragment {


    private LinearLayout lytContent;
    /**
     * Set by doInBackground and read by onPostExecute; it stays null if loading throws.
     */
    private String json;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        lytContent = view.findViewById(R.id.contentLayout);

        new scrapData().execute();

        return view;
    }

    /**
     * load the top winners from the bundled asset and show them as an HTML table
     */
    private class scrapData extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(Void... device) {

            try {

                json = Utils.loadJSONFromAsset(getContext(), Constants.FILE_TOP_WINNERS);


            } catch (Exception e) {

            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {

            try {


                // Any exception after this point is swallowed, so a failure leaves the container
                // empty.
                lytContent.removeAllViews();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);



                // The keys name the fields that generateTable turns into table columns.
                String table = Utils.generateTable(json, new String[]{"team", "wins"});
                WebView webView = new WebView(getActivity());
                webView.setLayoutParams(layoutParams);
                // The HTML string is loaded directly, with an empty base URL and history URL.
                webView.loadDataWithBaseURL("", table, "text/html", "UTF-8", "");

                lytContent.addView(webView);

            } catch (Exception err) {

            }
        }

        /**
         * Nothing is shown while the asset loads.
         */
        @Override
        protected void onPreExecute() {

        }
    }
}
