/*
 * Fills one list row per match from a String[] holding, by index, the match id, home team id, away
 * team id, a "home-away" score, the start time in seconds and a "true" flag that colors the scores
 * red. Team names and logos come from the shared Constants tables keyed by team id. A match
 * without a two-part score shows its local start time and an alarm icon; tapping the icon opens a
 * dialog for how long before the start to notify. The choice is saved in SharedPreferences under
 * the match id with suffixes "a", "h" and "m", and scheduled as an AlarmManager broadcast to
 * AlarmReceiver whose request code is the match id, which lets Remove cancel it later.
 */
package com.ralvirex.nflscoreslive.adapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.utils.AlarmReceiver;
import com.ralvirex.nflscoreslive.utils.Constants;
import com.ralvirex.nflscoreslive.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScoreAdapter extends ArrayAdapter<String[]> {

	private Context mContext;
	private Constants mConstants = Constants.getInstance();
	private LayoutInflater mInflater;
	private int mLayoutResourceId;
	private ArrayList<String[]> mScores;
    private AlertDialog.Builder builder;
    private android.view.View alertView;
    private SharedPreferences sp;
    /**
     * mHour is the hour offset (0 to 15); mMinute is an index 0 to 5 into ten-minute steps.
     */
    private int mHour, mMinute;

    public ScoreAdapter(Context context, int resource, ArrayList<String[]> score) {
		super(context, resource, score);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mScores = score;
		mLayoutResourceId = resource;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String[] score = mScores.get(position);

		final int matchId = Integer.parseInt(score[0]);
        // The start time arrives in seconds and is converted to milliseconds.
        final long millis = Long.parseLong(score[4]) * 1000;
        // A fresh row is inflated on every call and convertView is never reused, so listeners and
        // color filters never carry over from another match.
        View row = mInflater.inflate(mLayoutResourceId, parent, false);

		TextView scoreTime = row.findViewById(R.id.score_date);
		scoreTime.setText(Utils.getDateInCurrentTimeZone(millis));

        // Index 1 of the teamInfo entry is shown as the team name.
        final String homeTeamName = mConstants.teamInfo.get(Integer.parseInt(score[1]))[1];
        int id = mConstants.teamLogo.get(Integer.parseInt(score[1]));
		ImageView teamHLogo = row.findViewById(R.id.teamH_logo);
		teamHLogo.setImageResource(id);

        TextView homeTeam = row.findViewById(R.id.teamH);
		homeTeam.setText(homeTeamName);

        String homeScore = "", awayScore = "";
        // For example, "24-17" gives home 24 and away 17; text that does not split into exactly
        // two parts puts the local start time in the home score slot and leaves awayScore empty.
        String[] match = score[3].split("-");
        if (match.length == 2) {
            homeScore = match[0];
            awayScore = match[1];
        } else {
            homeScore = Utils.getTimeInCurrentTimeZone(millis);
        }

        TextView homeTeamScore = row.findViewById(R.id.teamH_score);
		homeTeamScore.setText(homeScore);

        final String awayTeamName = mConstants.teamInfo.get(Integer.parseInt(score[2]))[1];
        int awayId = mConstants.teamLogo.get(Integer.parseInt(score[2]));
		ImageView teamALogo = row.findViewById(R.id.teamA_logo);
		teamALogo.setImageResource(awayId);

        TextView awayTeam = row.findViewById(R.id.teamA);
		awayTeam.setText(awayTeamName);

        TextView awayTeamScore = row.findViewById(R.id.teamA_score);

        final ImageView ivAlarm = row.findViewById(R.id.iv_alarm);
		// An empty awayScore marks a match without a score: only then is the alarm icon shown, and
		// the same test gates the alarm setup below.
		if (!awayScore.equals("")) {
			awayTeamScore.setText(awayScore);
			ivAlarm.setVisibility(View.GONE);
		} else {
			ivAlarm.setVisibility(View.VISIBLE);
			awayTeamScore.setVisibility(View.GONE);
		}

        if (score[5].equals("true")) {
			homeTeamScore.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
			awayTeamScore.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
		} else {
			homeTeamScore.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
			awayTeamScore.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
		}

		if (awayScore.equals("")) {
            sp = mContext.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);
            mHour = sp.getInt(matchId + "h", 0);
            // Default index 1 means ten minutes before the start when nothing was saved.
            mMinute = sp.getInt(matchId + "m", 1);

            // Once the start time has passed, the match's saved settings are dropped and no click
            // listener is attached.
            if (System.currentTimeMillis() >= millis) {
                sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
            } else {
                // The tint shows that an alarm is saved for this match.
                if (sp.getBoolean(matchId + "a", false)) {
                    ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.alarm));
                }

                ivAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reload this match's saved offsets; the fields may hold another row's values
                        mHour = sp.getInt(matchId + "h", 0);
                        mMinute = sp.getInt(matchId + "m", 1);

                        alertView = mInflater.inflate(R.layout.time_picker, null);

                        final NumberPicker npHour = alertView.findViewById(R.id.np_hour);
                        npHour.setMaxValue(15);
                        npHour.setMinValue(0);
                        npHour.setValue(mHour);

                        final NumberPicker npMinute = alertView.findViewById(R.id.np_minute);
                        // Labels map index i to i*10 minutes; the stored value is the index, not
                        // minutes.
                        String[] minutes = new String[]{"00", "10", "20", "30", "40", "50"};
                        npMinute.setDisplayedValues(minutes);
                        npMinute.setMinValue(0);
                        npMinute.setMaxValue(5);
                        npMinute.setValue(mMinute);

                        builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Notify me:");
                        builder.setMessage(getAlarmMessage(mHour, mMinute));
                        builder.setView(alertView);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                int hour = npHour.getValue();
                                int minute = npMinute.getValue();

                                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                                // Example: hour 1 with index 2 gives 3,600,000 + 1,200,000 ms, so
                                // the alarm fires 80 minutes before the start.
                                long hourMillis = 3600 * 1000 * hour;
                                long minuteMillis = 60 * 10 * 1000 * minute;
                                cal.setTimeInMillis(millis - (hourMillis + minuteMillis));

                                // Setting again for the same match replaces the earlier alarm,
                                // because the PendingIntent has the same request code and target.
                                setAlarm(cal.getTimeInMillis(), matchId, homeTeamName, awayTeamName, millis);
                                sp.edit().putBoolean(matchId + "a", true).putInt(matchId + "h",
                                        hour).putInt(matchId + "m", minute).apply();
                                ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.alarm));

                                Toast.makeText(mContext, "Notification updated for " + awayTeamName + " @ "
                                        + homeTeamName, Toast.LENGTH_SHORT).show();
                            }
                        });

                        builder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelAlarm(matchId);

                                sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
                                ivAlarm.setColorFilter(null);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                        // The value listeners are attached after create, so they can update the
                        // shown dialog's message as the pickers move.
                        final AlertDialog alert = builder.create();
                        alert.show();

                        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                alert.setMessage(getAlarmMessage(newVal, npMinute.getValue()));
                            }
                        });

                        npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                alert.setMessage(getAlarmMessage(npHour.getValue(), newVal));
                            }
                        });
                    }
                });
            }
        }

		return row;
	}

	/**
	 * The PendingIntent is rebuilt with the same request code and receiver as in setAlarm, so it
	 * matches the scheduled one; extras play no part in that match. Cancelling the PendingIntent
	 * as well means a later getBroadcast builds a new one.
	 */
	private void cancelAlarm(int action) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, action, alarmIntent, 0);

        if (alarmManager != null) {
			alarmManager.cancel(alarmPendingIntent);
        }

		alarmPendingIntent.cancel();
	}

	/**
	 * Examples: (0, 0) gives "When match starts", (0, 2) gives "Before 20 Minutes", (1, 3) gives
	 * "Before 1 Hour, 30 Minutes" and (2, 0) gives "Before 2 Hours".
	 */
	private String getAlarmMessage(int hours, int minute) {

		String message = "Before ";
		if (hours == 0 && minute == 0) {
			message = "When match starts";
		} else {
			if (hours > 0) {
				if (hours == 1) {
					message = "Before " + hours + " Hour";
				} else {
					message = "Before " + hours + " Hours";
				}
			}

			if (minute > 0) {
				if (hours == 0) {
					message += minute * 10 + " Minutes";
				} else {
					message += ", " + minute * 10 + " Minutes";
				}
			}
		}
		return message;
	}

	@Override
	public int getCount() {
		return mScores.size();
	}

	/**
	 * The extras carry the match id, both team names and the start time in milliseconds to
	 * AlarmReceiver; RTC_WAKEUP fires at wall-clock time and wakes the device.
	 */
	private void setAlarm(long triggerAtMillis, int matchId, String homeTeamName, String awayTeamName, long matchMilli) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putInt("match_id", matchId);
        bundle.putString("teamH", homeTeamName);
        bundle.putString("teamA", awayTeamName);
        bundle.putLong("match_time", matchMilli);

        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, matchId, intent, 0);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
