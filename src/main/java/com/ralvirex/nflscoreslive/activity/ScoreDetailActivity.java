/*
 * Shows one match's detail screen: it downloads the page named by the "link" extra with Jsoup on a
 * background task, then rebuilds the page's box-score rows and scorer rows as two inline HTML
 * tables, each shown in a WebView under a title. onCreate finds the content container before
 * starting the task, because both task callbacks add views to it. The parsed page is passed from
 * doInBackground to onPostExecute through the xmlData field, not through the task result. Any
 * parsing failure logs the page HTML and the exception to Crashlytics and shows an error title
 * instead. Closing the screen deletes the app's cache directory recursively.
 */
package com.ralvirex.nflscoreslive.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nflscoreslive.R;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoreDetailActivity extends Activity {

	HashMap<String, String> listData = new LinkedHashMap<String, String>();
	private LinearLayout lytContent;
	private String url;
	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * onPostExecute, which AsyncTask runs afterwards; stays null when the download fails.
	 */
	private Document xmlData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score_detail);
		// Must run before the task starts, since onPreExecute adds its wait text to lytContent
		// straight away.
		setupUI();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("link");
		} else {
			Toast.makeText(this, getResources().getString(R.string.err_text), Toast.LENGTH_SHORT).show();
			finish();
		}

		// onPreExecute runs on the main thread at once; the download then runs off the main
		// thread.
		new scrapData().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears the whole cache directory, not only files written by this screen.
		trimCache(this);
	}

	/**
	 * Any exception during cleanup is swallowed, so onDestroy cannot fail here.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first: children are deleted before their directory because File.delete only removes
	 * empty directories. It stops at the first child that cannot be deleted and returns false,
	 * leaving the rest in place; a plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else {
			return dir != null && dir.delete();
		}
	}

	private void setupUI() {
		lytContent = findViewById(R.id.contentLayout);
	}

	private class scrapData extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			TextView tvWait = new TextView(getApplicationContext());
			tvWait.setTextColor(Color.BLACK);
			tvWait.setGravity(Gravity.CENTER);
			tvWait.setLayoutParams(params);
			tvWait.setText(R.string.str_wait);
			lytContent.addView(tvWait);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			listData = new LinkedHashMap<String, String>();

			try {

				// The download gives up after 10 s. ignoreContentType lets non-HTML responses
				// through to parsing.
				xmlData = Jsoup.connect(url).timeout(10000).ignoreContentType(true).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36").get();

			} catch (Exception e) {
				// Errors are only printed; xmlData keeps its earlier value, null on the first run,
				// and onPostExecute handles that.
				e.printStackTrace();
			}
			// The result is always null; onPostExecute reads xmlData instead.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Removes the wait text added in onPreExecute.
			lytContent.removeAllViews();

			// Period table
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			TextView tv_title = new TextView(ScoreDetailActivity.this);
			// The same params, weight 1, are reused for all four added views, so they share the
			// container's space evenly. tv_title also serves as the error line in the catch block.
			tv_title.setLayoutParams(params);
			tv_title.setPadding(15, 10, 0, 0);
			tv_title.setText(R.string.str_box);
			tv_title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_text));
			tv_title.setTextSize(16);

			try {

				// On a failed download xmlData is null and this call throws, landing in the catch.
				Elements scoreboards = xmlData.select("table.box_score-board-table tr");

				StringBuilder tableInfo = new StringBuilder();
				tableInfo.append("<table border=\"1\" bordercolor=\"#D5D3D6\" style=\"border-collapse:separate;border-radius:2px;border-spacing:0;border-style:solid;text-align:center;\" width='100%'>");

				boolean firstRow = true;
				for (Element row : scoreboards) {
					tableInfo.append("<tr>");

					// The period cell has rowspan 2, so it is written only in the first row; the
					// next row's cells then line up to its right.
					if (firstRow) {

						Element ePeriod = row.getElementsByClass("box_score-period").first();
						String period = "";
						if (ePeriod != null) {
							period = ePeriod.text();
						}

						tableInfo.append("<td rowspan='2' style='font-size:12px'>");
						tableInfo.append(period);
						tableInfo.append("</td>");

						firstRow = false;
					}

					// Every row must hold all six classes: a missing one makes first() return null
					// and its text() call throws, sending the whole screen to the error path.
					Element eTeam = row.getElementsByClass("box_score-team").first();
					Element eP1 = row.getElementsByClass("p1s").first();
					Element eP2 = row.getElementsByClass("p2s").first();
					Element eP3 = row.getElementsByClass("p3s").first();
					Element eP4 = row.getElementsByClass("p4s").first();
					Element eTotal = row.getElementsByClass("total").first();

					tableInfo.append("<td style='font-size:12px'>");
					tableInfo.append(eTeam.text());
					tableInfo.append("</td>");

					tableInfo.append("<td style='font-size:12px'>");
					tableInfo.append(eP1.text());
					tableInfo.append("</td>");

					tableInfo.append("<td style='font-size:12px'>");
					tableInfo.append(eP2.text());
					tableInfo.append("</td>");

					tableInfo.append("<td style='font-size:12px'>");
					tableInfo.append(eP3.text());
					tableInfo.append("</td>");

					tableInfo.append("<td style='font-size:12px'>");
					tableInfo.append(eP4.text());
					tableInfo.append("</td>");

					tableInfo.append("<td style='background-color:#F0F0F0;font-size:12px'>");
					tableInfo.append(eTotal.text());
					tableInfo.append("</td></tr>");
				}

				tableInfo.append("</table>");

				WebView wv_period = new WebView(ScoreDetailActivity.this);
				wv_period.setLayoutParams(params);
				wv_period.loadDataWithBaseURL("", tableInfo.toString(), "text/html", "UTF-8", "");

				// Scorers
				TextView tv_title1 = new TextView(ScoreDetailActivity.this);
				tv_title1.setLayoutParams(params);
				tv_title1.setPadding(15, 10, 0, 0);
				tv_title1.setText(R.string.str_scorer);
				tv_title1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_text));
				tv_title1.setTextSize(16);

				// Only the first matches table is used; if there is none, first() is null and this
				// throws into the catch.
				Elements scores = xmlData.select("table.matches").first().getElementsByTag("tr");

				StringBuilder scorersTable = new StringBuilder();
				scorersTable.append("<table border=\"1\" bordercolor=\"#D5D3D6\" style=\"border-collapse:separate;border-radius:2px;border-spacing:0;border-style:solid\" width='100%'>");

				for (Element score : scores) {
					scorersTable.append("<tr>");

					Elements tds = score.getElementsByTag("td");
					System.out.println("Table size: " + tds.size());
					// A one-cell row is a section heading: it becomes a header cell spanning the
					// three columns (player a, event, player b) and skips the player handling.
					if (tds.size() == 1) {
						scorersTable.append("<th colspan='3' style='background-color:#CCCCCC;font-size:12px;text-align:left'>");
						scorersTable.append(tds.text());
						scorersTable.append("</th></tr>");
						continue;
					} else {
						String tmp = "";

						Element a = score.select("td.player-a").first();

						// A missing or blank player-a cell becomes a non-breaking-space cell, so
						// the row keeps three columns.
						if (a != null && a.text().trim().length() != 0) {

							scorersTable.append("<td style='background-color:#F4F4F4;text-align:right'>");

							// Cell text containing "None" is written as the literal None with no
							// further parsing.
							if (a.text().trim().contains("None")) {
								scorersTable.append("None");
							} else {

								tmp = "";

								Element linkA = a.getElementsByTag("a").first();
								Element minuteA = a.select("span.minute").first();
								// Each non-empty, non-None player-a cell needs a span.minute; its
								// text is used below and to strip the name.
								String minute = minuteA.text();

								// Link text gives the name directly; otherwise the name is derived
								// from the cell text.
								if (linkA != null) {
									tmp = linkA.text();
									scorersTable.append("<span style='font-size:12px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span> ");
								} else {
									tmp = a.text();
									// Without a link the name is the cell text minus the minute,
									// extra and assists text. For example, "Smith 14" with minute
									// "14" gives "Smith ".
									tmp = tmp.replace(minute, "").replace(a.select("span.extra").text(), "")
											.replace(a.select("span.assists").text(), "");
									scorersTable.append("<span style='font-size:12px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span> ");
								}

								// Jsoup's select returns an empty Elements, not null, so this
								// block always runs and adds an empty span when there is no extra
								// text.
								Elements extra = a.select("span.extra");
								if (extra != null) {
									tmp = extra.text();
									scorersTable.append("<span style='font-size:8px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span> ");
								}

								scorersTable.append("<span style='font-size:12px;font-weight:bold'>");
								scorersTable.append(minuteA.text());
								scorersTable.append("</span>");

								Elements assists = a.select("span.assists");
								if (assists != null) {
									tmp = assists.text();
									scorersTable.append("<span style='display:block;font-size:8px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span>");
								}
							}

							scorersTable.append("</td>");
						} else {
							scorersTable.append("<td style='background-color:#F4F4F4'>&nbsp;</td>");
						}

						// The middle column holds the event-icon text, or "-" when the row has no
						// such cell.
						Element eventIcons = score.select("td.event-icon").first();
						if (eventIcons != null) {
							tmp = eventIcons.text();
						} else {
							tmp = "-";
						}

						scorersTable.append("<td style='background-color:#F4F4F4;font-size:12px;text-align:center'>");
						scorersTable.append(tmp);
						scorersTable.append("</td>");

						Element b = score.select("td.player-b").first();

						// Side b mirrors side a but puts the minute before the name, so both
						// minutes sit next to the middle column.
						if (b != null && b.text().trim().length() != 0) {

							scorersTable.append("<td style='background-color:#F4F4F4;text-align:left'>");

							if (b.text().trim().contains("None")) {
								scorersTable.append("None");
							} else {

								tmp = "";
								Element minuteB = b.select("span.minute").first();

								scorersTable.append("<span style='font-size:12px;font-weight:bold'>");
								scorersTable.append(minuteB.text());
								scorersTable.append("</span> ");

								Element linkB = b.select("a").first();
								if (linkB != null) {
									tmp = linkB.text();
									scorersTable.append("<span style='font-size:12px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span> ");
								} else {
									tmp = b.text();
									tmp = tmp.replace(minuteB.text(), "").replace(b.select("span.extra").text(), "")
											.replace(b.select("span.assists").text(), "");
									scorersTable.append("<span style='font-size:12px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span> ");
								}

								// Unlike side a, a missing extra span is shown here as "-".
								Element extraB = b.select("span.extra").first();
								if (extraB != null) {
									tmp = extraB.text();
								} else {
									tmp = "-";
								}

								scorersTable.append("<span style='font-size:8px'>");
								scorersTable.append(tmp);
								scorersTable.append("</span>");

								Elements assistsB = b.select("span.assists");
								if (assistsB != null) {
									tmp = assistsB.text();
									scorersTable.append("<span style='display:block;font-size:8px'>");
									scorersTable.append(tmp);
									scorersTable.append("</span>");
								}
							}

							scorersTable.append("</td>");
						} else {
							scorersTable.append("<td style='background-color:#F4F4F4'>&nbsp;</td>");
						}
					}

					scorersTable.append("</tr>");
				}
				scorersTable.append("</table>");

				WebView wv_scores = new WebView(ScoreDetailActivity.this);
				wv_scores.setLayoutParams(params);
				wv_scores.loadDataWithBaseURL("", scorersTable.toString(), "text/html", "UTF-8", "");

				// Views are added only after both tables are built, so a failure partway leaves
				// only the error title.
				lytContent.addView(tv_title);
				lytContent.addView(wv_period);
				lytContent.addView(tv_title1);
				lytContent.addView(wv_scores);
			} catch (Exception e) {
				// The raw page HTML goes to the crash log with the exception, showing which markup
				// broke the parsing.
				if (xmlData != null) {
					Crashlytics.log(xmlData.html());
				}
				Crashlytics.logException(e);

				// The unused box-score title is reused to show the error text.
				tv_title.setText(getResources().getString(R.string.err_text));
				lytContent.addView(tv_title);
			}
			super.onPostExecute(result);
		}
	}
}
