/*
 * Static helpers for network access, time formatting, bundled assets and HTML tables. downloadUrl
 * fetches a URL with HTTP GET and returns the body as one string through readIt. The two time
 * methods format epoch milliseconds in the device's time zone and locale, and loadJSONFromAsset
 * reads an asset file into a string. generateTable turns a JSON array into an HTML table whose
 * headers come from getText and whose team columns are resolved through Constants.
 */
package com.ralvirex.nflscoreslive.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods containing some utilities
 */
public class Utils {

    /**
     * Throws IOException if connecting, the HTTP exchange or reading fails; the finally block
     * closes the stream even when reading fails.
     */
    public static String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The request gives up after 15 seconds trying to connect, or after 10 seconds waiting
            // for data.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            return readIt(is);

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private static String readIt(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        StringBuilder sb = new StringBuilder();

        // readLine strips line endings, so the returned text has all lines joined with no
        // separators, which JSON parsing does not need.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        stream.close();
        return sb.toString();
    }

    /**
     * Formats the weekday and month/day in the device's time zone, for example "Sun, 09/10", and
     * returns an empty string if formatting throws.
     */
    public static String getDateInCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MM/dd", Locale.getDefault());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, so 13:05 local time becomes "01:05 PM" in an
     * English locale; AlarmReceiver puts this string into its message.
     */
    public static String getTimeInCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null when the file cannot be opened or read, or when read reports end of stream.
     */
    public static String loadJSONFromAsset(Context context, String filename) {
        String json;
        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            int result = is.read(buffer);
            is.close();

            if (result != -1) {
                json = new String(buffer, "UTF-8");
            } else {
                json = null;
            }
        } catch (IOException ex) {
            return null;
        }
        return json;
    }

    /**
     * Turns a snake_case column key into a header by upper-casing each segment's first letter and
     * lower-casing the rest, so "runner_up" becomes "Runner Up"; an empty input gives "".
     */
    private static String getText(String text) {
        String[] strings = text.split("_");

        StringBuilder outputBuilder = new StringBuilder();

        if (strings[0].length() > 0) {
            outputBuilder.append(Character.toUpperCase(strings[0].charAt(0)) + strings[0].subSequence(1, strings[0].length()).toString().toLowerCase());

            for (int i = 1; i < strings.length; i++) {
                outputBuilder.append(" ");
                outputBuilder.append(Character.toUpperCase(strings[i].charAt(0))
                        + strings[i].subSequence(1, strings[i].length()).toString().toLowerCase());
            }
        }

        return outputBuilder.toString();
    }

    /**
     * Each row comes from one JSON object. The columns "team", "winner" and "runner_up" hold ids
     * that are replaced by the short name from Constants.teamInfo. "season" is copied as a string,
     * and every other column is read as an int. For example, with columns season and winner,
     * {"season":"2017","winner":2} becomes the cells "2017" and the short name of team 2.
     */
    public static String generateTable(String data, String[] columns) {
        Constants constants = Constants.getInstance();
        String table = "<table border=\"1\" bordercolor=\"#33b5e5\" style=\"border-collapse:collapse\" width=\"100%\"><tr>";

        try {
            for (String column : columns) {
                table += "<th bgcolor=\"#33b5e5\">" + getText(column) + "</th>";
            }

            table += "</tr>";

            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                table += "<tr>";
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (String column : columns) {
                    if (column.equals("team") || column.equals("winner") || column.equals("runner_up")) {
                        table += "<td>" + constants.teamInfo.get(jsonObject.getInt(column))[1] + "</td>";
                    } else if (column.equals("season")) {
                        table += "<td>" + jsonObject.getString(column) + "</td>";
                    } else {
                        table += "<td>" + jsonObject.getInt(column) + "</td>";
                    }
                }
                table += "</tr>";
            }

            table += "</table>";
        } catch (JSONException ex) {
            // Do nothing
        }

        // On a JSONException the table built so far is returned, without its closing tag.
        return table;
    }
}
