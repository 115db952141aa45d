/*
 * Each test writes a one-game data file, launches the app through Screen and works the game row's
 * alarm icon on the Super Bowl page. The dialog's two number pickers set an offset before kickoff;
 * saving schedules an RTC_WAKEUP alarm and writes three preference entries keyed by the game id,
 * removing cancels both, and firing posts a notification and clears the entries. sites is set only
 * by open, so tearDown stops it only then.
 */
package com.ralvirex.nflscoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ralvirex.nflscoreslive.activity.MainActivity;
import com.ralvirex.nflscoreslive.utils.AlarmReceiver;
import com.ralvirex.nflscoreslive.utils.Constants;
import com.ralvirex.nflscoreslive.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import sites.SitesServer;

/** A game alert set from the game list, removed, dropped, and fired. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    private SitesServer sites;
    private Activity activity;
    private ListView list;

    @After
    public void tearDown() throws Exception {
        // The test that calls AlarmReceiver directly never opens a page, so sites stays null
        // there.
        if (sites != null) Screen.stop(sites);
    }

    /** The Super Bowl page of a season whose one game kicks off at the given time. */
    private void open(String kickoff) throws Exception {
        File data = File.createTempFile("sites", ".tsv");
        // Team ids 13 and 27 tie the game line to the two team lines; only the kickoff field
        // varies between tests.
        Files.write(data.toPath(), Arrays.asList("team\t13\tChiefs", "team\t27\tSaints",
                "game\t3001\t470\t0\t" + kickoff + "\t13\t27\tfinal"));
        sites = Screen.sites(data.getPath());
        activity = Screen.launch();
        // Index 28 is the last pager page, the one the Super Bowl game is shown on.
        list = Screen.page(activity, 28).getView().findViewById(R.id.list);
        Screen.waitFor(() -> list.getCount() == 1);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);
    }

    private AlertDialog dialog(ImageView alarm) {
        alarm.performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Waiting for the dialog to close lets the button's work finish before the test reads the
        // alarm and preferences.
        Screen.waitFor(() -> !dialog.isShowing());
    }

    /**
     * The minute picker counts tens, so a value of 3 stands for 30 minutes in the dialog's
     * message.
     */
    private String pick(AlertDialog dialog, int hours, int tens) {
        NumberPicker hour = dialog.findViewById(R.id.np_hour);
        NumberPicker minute = dialog.findViewById(R.id.np_minute);
        hour.setValue(hours);
        // NumberPicker.setValue does not call the OnValueChangeListener, so the listener the
        // dialog installed is called by hand through the shadow to make the dialog rewrite its
        // message.
        shadowOf(hour).getOnValueChangeListener().onValueChange(hour, 0, hours);
        minute.setValue(tens);
        shadowOf(minute).getOnValueChangeListener().onValueChange(minute, 0, tens);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void alertIsSetFromTheGameListAndFiresAsANotificationThatOpensTheApp() throws Exception {
        open("+48h");
        View row = list.getAdapter().getView(0, null, list);
        ImageView alarm = row.findViewById(R.id.iv_alarm);
        assertEquals(View.VISIBLE, alarm.getVisibility());

        AlertDialog dialog = dialog(alarm);
        // A game with no saved entries starts at ten minutes.
        assertEquals("Before 10 Minutes", shadowOf(dialog).getMessage().toString());
        // Zero hours and zero tens read as kickoff itself, and tens value 2 reads as 20 minutes.
        assertEquals("When match starts", pick(dialog, 0, 0));
        assertEquals("Before 1 Hour", pick(dialog, 1, 0));
        assertEquals("Before 20 Minutes", pick(dialog, 0, 2));
        assertEquals("Before 2 Hours, 30 Minutes", pick(dialog, 2, 3));
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // The row's item is a String[] whose fifth field is the kickoff in seconds, hence the
        // factor 1000.
        long kickoff = Long.parseLong(((String[]) list.getAdapter().getItem(0))[4]) * 1000;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // The last pick, 2 hours and tens 3, gives 2 × 3,600,000 + 30 × 60,000 = 9,000,000 ms
        // before kickoff.
        assertEquals(kickoff - 9000000, scheduled.getTriggerAtMs());
        assertTrue(prefs().getBoolean("3001a", false));
        // The stored values are the picker values, 2 and 3, not a count of minutes.
        assertEquals(2, prefs().getInt("3001h", -1));
        assertEquals(3, prefs().getInt("3001m", -1));
        // The icon of the row that was tapped is tinted in the alarm colour right after saving.
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.alarm), PorterDuff.Mode.SRC_ATOP), alarm.getColorFilter());

        // a later row for the game is drawn tinted, and its dialog starts from the saved offsets
        ImageView again = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_alarm);
        assertTrue(again.getColorFilter() != null);
        assertEquals("Before 2 Hours, 30 Minutes", shadowOf(dialog(again)).getMessage().toString());

        // the alarm fires
        scheduled.operation.send();
        Screen.waitFor(() -> shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size() == 1);
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The title is the away team, Saints, before the home team, Chiefs.
        assertEquals("Saints @ Chiefs", shadowOf(n).getContentTitle().toString());
        assertEquals("Game starting at " + Utils.getTimeInCurrentTimeZone(kickoff) + "!", shadowOf(n).getContentText().toString());
        assertEquals("Default", n.getChannelId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(prefs().contains("3001a"));
        assertFalse(prefs().contains("3001h"));
        assertFalse(prefs().contains("3001m"));
    }

    @Test
    public void removeCancelsTheAlarmAndClearsTheEntries() throws Exception {
        open("+48h");
        ImageView alarm = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_alarm);
        press(dialog(alarm), AlertDialog.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The neutral button is the one that removes an alert.
        press(dialog(alarm), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(prefs().contains("3001a"));
        assertNull(alarm.getColorFilter());
    }

    @Test
    public void aGameThatHasStartedDropsItsSavedEntries() throws Exception {
        // A kickoff six seconds ahead lets the later wait pass well inside waitFor's 20 s limit.
        open("+6s");
        // commit writes synchronously, so the entries exist before the row is built.
        prefs().edit().putBoolean("3001a", true).putInt("3001h", 1).putInt("3001m", 2).commit();
        long kickoff = Long.parseLong(((String[]) list.getAdapter().getItem(0))[4]) * 1000;
        Screen.waitFor(() -> System.currentTimeMillis() > kickoff);

        // Building a row once its game has started drops the saved entries and leaves the icon
        // without a click listener.
        ImageView alarm = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_alarm);
        assertFalse(prefs().contains("3001a"));
        assertFalse(prefs().contains("3001h"));
        assertFalse(alarm.hasOnClickListeners());
    }

    @Test
    public void anAlarmWithoutExtrasPostsNothing() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // An empty Intent carries none of the game extras, and nothing is posted.
        new AlarmReceiver().onReceive(context, new Intent());
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
