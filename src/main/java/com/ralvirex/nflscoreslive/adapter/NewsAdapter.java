/*
 * Binds each news item, a String[] indexed as the Javadoc below lists, to a list row: headline,
 * summary, an author and publish line, and an image fetched by Glide from a fixed base URL plus
 * the item's image id.
 */
package com.ralvirex.nflscoreslive.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.nflscoreslive.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<String[]> {

	private Context mContext;
	private int mLayoutResourceId;
	private ArrayList<String[]> mNewsItem;

	public NewsAdapter(Context context, int resource, ArrayList<String[]> newsItem) {
		super(context, resource, newsItem);
		mContext = context;
		mNewsItem = newsItem;
		mLayoutResourceId = resource;
	}

    /**
     * Layout:
     * 0: Headline
     * 1: Summary
     * 3: ImageId
     * 4: Author
     * 5: PublishedTime
     */
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String[] item = mNewsItem.get(position);
        String publishedInfo = "By: " + item[4] + ", Published: " + item[5];

		// Recycled rows are reused; inflating through a cast to Activity requires the adapter's
		// context to be an Activity.
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(mLayoutResourceId, parent, false);
		}

        TextView newsTitle = convertView.findViewById(R.id.tv_title);
        newsTitle.setText(item[0]);

        ImageView newsImage = convertView.findViewById(R.id.iv_title);
        // Index 3 is appended as a path to the fixed content base URL; index 2 is never read.
        String url = "http://static.nfl.com/static/content/" + item[3];

        Glide.with(mContext).load(url).into(newsImage);

        TextView publishInfo = convertView.findViewById(R.id.tv_publish);
        publishInfo.setText(publishedInfo);

        TextView desc = convertView.findViewById(R.id.tv_description);
        desc.setText(item[1]);

		return convertView;
	}
}
