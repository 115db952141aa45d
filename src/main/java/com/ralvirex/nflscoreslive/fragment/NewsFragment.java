/*
 * Lists news items fetched as JSON and opens a tapped item in a browser. onCreateView starts a
 * background download, then binds newsItems to a NewsAdapter. onPostExecute parses the JSON array
 * into string arrays, appends them to newsItems and notifies the adapter, then hides or updates
 * the wait text. newsItems is the list shared by the task, the adapter and the click handler.
 */
package com.ralvirex.nflscoreslive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.adapter.NewsAdapter;
import com.ralvirex.nflscoreslive.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private NewsAdapter adapter;
    private TextView tvWait;
    /**
     * Each entry is {title, caption, url, img, author, pubDate}; the click handler reads index 2
     * as a path appended to the site root.
     */
    private ArrayList<String[]> newsItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        ListView list  = rootView.findViewById(R.id.list);
        tvWait = rootView.findViewById(R.id.tv_wait);

        // execute runs onPreExecute at once, before adapter is assigned, so onPreExecute touches
        // only newsItems and tvWait; onPostExecute runs after this method returns, when adapter
        // exists.
        new scrapData().execute();

        adapter = new NewsAdapter(getActivity(), R.layout.item_news, newsItems);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String url = "http://www.nfl.com"+newsItems.get(position)[2];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(Intent.createChooser(intent, "Chose Browser"));
            }
        });

        return rootView;
    }


    private class scrapData extends AsyncTask<Void, Void, Integer> {

        String scrapedHtml;

        @Override
        protected void onPreExecute() {

            newsItems.clear();
            tvWait.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            try {
                // On any failure scrapedHtml stays null, which onPostExecute reports as a load
                // error.
                scrapedHtml = Utils.downloadUrl("http://www.nfl.com/ajax/news?partnerId=around-the-league&maxResults=10&batchNum=0");
            } catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try{
                if(scrapedHtml != null){

                    // A body that is not a JSON array throws here; the catch leaves the list
                    // empty, and the wait text is still hidden.
                    JSONArray jsonArray = new JSONArray(scrapedHtml);
                    for( int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        // A missing key reads as "", so one incomplete item doesn't end the list.
                        String title = obj.optString("storyHeadline");
                        String caption = obj.optString("caption");
                        String url = obj.optString("articleUri");
                        String img = obj.optString("relatedImageUri");
                        String author = obj.optString("writerName");
                        // With both fields missing this reads " at ".
                        String pubDate = obj.optString("originalPublishedDate")+" at "+obj.optString("originalPublishedTime");

                        // Items lacking a headline or a caption are dropped; the adapter is
                        // notified after every element either way.
                        if(!title.equals("") && !caption.equals("")) newsItems.add(new String[] {title, caption, url, img, author, pubDate});
                        adapter.notifyDataSetChanged();
                    }

                }

            }catch (Exception e) { }

            // This sits outside the try so the wait text is hidden even when parsing fails; a
            // failed download shows the error text instead.
            if (scrapedHtml == null) tvWait.setText(R.string.err_load);
            else tvWait.setVisibility(View.GONE);
        }
    }
}
