/*
 * Robolectric checks of a first launch through AppHost.launchMain: the stored profile defaults,
 * today's step and sleep rows, the four ViewPager pages and the daily reminder alarm, then the
 * same rows on a device set to Arabic. Each check reads back what the activity wrote during
 * start-up, through a fresh ProfileModel or the shadow AlarmManager.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.pelneza.whealthkit.helpers.NotificationReceiver;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartStoresDefaultsShowsFourTabsAndSchedulesTheReminder() {
        MainActivity activity = AppHost.launchMain().get();

        // A fresh ProfileModel reads what the launch stored, so this checks the saved defaults and
        // not fields held by the activity.
        ProfileItem profile = new ProfileModel(activity).getProfile();
        assertEquals("John Doe", profile.getName());
        assertEquals(5000, profile.getTargetStep());
        String today = Utils.dateToString(new Date());
        assertEquals(today, activity.stepRecordItem.getDate());
        assertEquals(today, activity.sleepRecordItem.getDate());
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest scheduled alarm, which must be this daily
        // reminder.
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        assertNotNull(reminder);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // The saved intent is the one the PendingIntent will broadcast; getIntExtra's default 0
        // would fail the check if the extra were missing.
        Intent fired = shadowOf(reminder.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(2, fired.getIntExtra("notification_type", 0));
    }

    // Arabic formats dates in its own digits; the rows are still found by today's date.
    @Test
    @Config(qualifiers = "ar")
    public void aDeviceInArabicStartsWithTodaysRows() {
        MainActivity activity = AppHost.launchMain().get();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, activity.stepRecordItem.getDate());
        assertEquals(today, activity.sleepRecordItem.getDate());
        // A second row for today, or no row found for a date written in other digits, would make
        // this count differ from 1.
        assertEquals(1, activity.stepRecordModel.getCurrentWeekStepsRecord(Utils.dateToString(new Date())).size());
    }
}
