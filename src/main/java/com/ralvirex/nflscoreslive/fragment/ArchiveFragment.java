/*
 * Shows a table built from a bundled JSON file. onCreateView inflates the layout and starts a
 * background task, which reads the file into the json field. Back on the UI thread, the task
 * replaces the layout's contents with a WebView that shows the HTML Utils.generateTable builds
 * from that JSON.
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

public class ArchiveFragment extends Fragment {

    /**
     * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread; it
     * stays null if loading throws.
     */
    private String json;
    private LinearLayout lytContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);
        lytContent = v.findViewById(R.id.contentLayout);

        new scrapData().execute();

        return v;
    }

    private class scrapData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected Integer doInBackground(Void... arg0) {

            try {
                json = Utils.loadJSONFromAsset(getContext(), Constants.FILE_ARCHIVE);
            } catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try{
                // Clears the layout before adding the table, so only one WebView is shown.
                lytContent.removeAllViews();

                LinearLayout.LayoutParams webTblParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                String [] titles = {"season", "winner", "runner_up"};
                String data = Utils.generateTable(json, titles);

                WebView webView = new WebView(getActivity());
                webView.setLayoutParams(webTblParams);
                // Loads the generated HTML from a string, with empty base and history URLs.
                webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                lytContent.addView(webView);

        }catch (Exception e){e.printStackTrace();}
        }
    }
}
