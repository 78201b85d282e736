/*
 * Robolectric checks of the walk tab: starting and stopping a workout, counting steps from
 * accelerometer events, sensitivity, the timed phase marks, a recreate mid-workout, and the alarms
 * a workout sets. Tests open the walk page (item 1 of the TabbarAdapter), feed sensor events to a
 * BackgroundSensorService built by Robolectric, and read results through StepRecordModel,
 * ProfileModel and the shadows of the application, AlarmManager and NotificationManager. The
 * workout flag lives in the stored profile (getIsSensor), so some tests store it before launch.
 * The main looper is paused, so each click or clock step is followed by an idle.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelneza.whealthkit.adapters.StepListAdapter;
import com.pelneza.whealthkit.adapters.TabbarAdapter;
import com.pelneza.whealthkit.helpers.BackgroundSensorService;
import com.pelneza.whealthkit.helpers.SensorBroadcastReceiver;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.StepItem;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

// a phone's screen, tall enough for the three phase rows
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest {
    private MainActivity activity;
    /**
     * The walk page's fragment view, set by openWalkTab; the page helpers look up their views in
     * it.
     */
    private View walk;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openWalkTab() {
        activity = AppHost.launchMain().get();
        activity.findViewById(R.id.walk).performClick();
        idle();
        walk = ((TabbarAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
    }

    // Whether the service was started since the last look.
    private boolean started(Class<?> service) {
        boolean found = false;
        // Reads the queue of started services until it is empty, so a call right after another
        // sees only starts made in between.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            // Keeps draining after a match instead of returning, so no older start is left over
            // for the next call.
            found |= intent.getComponent().getClassName().equals(service.getName());
        }
        return found;
    }

    private void pressStart() {
        walk.findViewById(R.id.imvStart).performClick();
        idle();
    }

    // The phase rows whose icon shows, that is the marked ones.
    private String markedPhases() {
        // a frame later the rows are laid out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rows = walk.findViewById(R.id.recyclerViewSteps);
        StringBuilder marked = new StringBuilder();
        // Only the first three rows are read; the result lists their marked positions in order, so
        // "0" means the first row only and "" none.
        for (int i = 0; i < 3; i++) {
            if (rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imvIcon).getVisibility() == View.VISIBLE) {
                marked.append(i);
            }
        }
        return marked.toString();
    }

    private static ServiceController<BackgroundSensorService> startSensorService() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer is added once; a second service in the same test finds the one already
        // there.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1, after create().
        return Robolectric.buildService(BackgroundSensorService.class).create().startCommand(0, 1);
    }

    // Shakes the device: the given number of pushes, half a second apart, each of the given
    // strength above gravity.
    private static void shake(int pushes, float strength) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 1; i <= pushes; i++) {
            for (float z : new float[]{SensorManager.GRAVITY_EARTH + strength, SensorManager.GRAVITY_EARTH}) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setTimestamp(i * 500_000_000L + (z > SensorManager.GRAVITY_EARTH ? 0 : 250_000_000L))
                        .setValues(new float[]{0, 0, z}).build());
            }
        }
    }

    private static int todaysSteps() {
        // Today's stored step total, read through a fresh model rather than the activity's.
        return new StepRecordModel(RuntimeEnvironment.getApplication()).getCurrentStepsRecord().getStepNum();
    }

    private PendingIntent alarmFor(Class<?> receiver, int type) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // getIntExtra defaults to 0, so type 0 also matches a SensorBroadcastReceiver alarm
            // whose intent has no notification_type at all.
            if (intent.getComponent().getClassName().equals(receiver.getName()) && intent.getIntExtra("notification_type", 0) == type) {
                return alarm.operation;
            }
        }
        // null means no such alarm is scheduled, which the stop checks rely on.
        return null;
    }

    @Test
    public void aWorkoutCountsSensedStepsUntilItIsStopped() {
        openWalkTab();
        pressStart();
        assertEquals(View.VISIBLE, walk.findViewById(R.id.imvPause).getVisibility());
        assertEquals(View.VISIBLE, walk.findViewById(R.id.heartbeat).getVisibility());
        // Starting a workout stores the flag in the profile as 1, not only in the view.
        assertEquals(1, new ProfileModel(activity).getProfile().getIsSensor());
        assertTrue(started(BackgroundSensorService.class));

        // Built by hand, since Robolectric only records the start request made by pressStart.
        startSensorService();
        shake(3, 5f);
        idle();
        assertEquals(3, todaysSteps());
        assertEquals("3/5000", ((TextView) walk.findViewById(R.id.tvSteps)).getText().toString());
        // 3 steps at 0.04 kcal a step give 0.12 kcal; the same count reaches the home page's
        // tvCurrentSteps.
        assertEquals("0.12 kcal", ((TextView) walk.findViewById(R.id.tvCalory)).getText().toString());
        assertEquals("3 steps today", ((TextView) activity.findViewById(R.id.tvCurrentSteps)).getText().toString());

        pressStart();
        assertEquals(View.INVISIBLE, walk.findViewById(R.id.imvPause).getVisibility());
        assertEquals(0, new ProfileModel(activity).getProfile().getIsSensor());
        assertEquals(BackgroundSensorService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Stopping cancels both the hourly sensor alarm and the summary alarm of type 1.
        assertNull(alarmFor(SensorBroadcastReceiver.class, 0));
        assertNull(alarmFor(com.pelneza.whealthkit.helpers.NotificationReceiver.class, 1));
        assertEquals("", markedPhases());
    }

    @Test
    public void aHigherSensitivityCountsMoreOfTheSameShaking() {
        Context context = RuntimeEnvironment.getApplication();
        // Low sensitivity is stored before the first service starts.
        new ProfileModel(context).insertProfile(new ProfileItem(0, "John Doe", 160, 50, 5000, 0, context.getString(R.string.low), "en"));
        ServiceController<BackgroundSensorService> low = startSensorService();
        shake(4, 3f);
        int atLow = todaysSteps();
        low.destroy();

        // High saved on the Profile tab, then a workout started on the Walk tab
        openWalkTab();
        View profile = ((TabbarAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(3).getView();
        profile.findViewById(R.id.vwSensor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        dialog.findViewById(R.id.btnOk).performClick();
        profile.findViewById(R.id.tvSave).performClick();
        pressStart();
        startSensorService();
        shake(4, 3f);
        // Four pushes of 3 above gravity count nothing at Low, yet each one counts at High.
        assertEquals(0, atLow);
        assertEquals(4, todaysSteps());
    }

    @Test
    public void thePhaseMarkFollowsTheWorkoutMinutes() {
        openWalkTab();
        pressStart();
        // Marks expected: row 0 at the start, row 1 after 5 minutes, row 2 after 25 and row 1
        // again after 30.
        assertEquals("0", markedPhases());
        // a little over the minutes, as each tick runs a moment after its second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        assertEquals("1", markedPhases());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals("2", markedPhases());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        assertEquals("1", markedPhases());
    }

    @Test
    public void reopeningDuringAWorkoutRestartsTheServiceAndTheClock() {
        Context context = RuntimeEnvironment.getApplication();
        // The 1 stored here marks a workout already running, as the first test reads it back after
        // a start; opening the tab then resumes it.
        new ProfileModel(context).insertProfile(new ProfileItem(0, "John Doe", 160, 50, 5000, 1, context.getString(R.string.medium), "en"));
        openWalkTab();
        assertTrue(started(BackgroundSensorService.class));
        assertEquals(View.VISIBLE, walk.findViewById(R.id.imvPause).getVisibility());
        // The phase clock starts again from zero at opening, so row 1 is marked five minutes
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        assertEquals("1", markedPhases());
    }

    @Test
    public void aTurnDuringAWorkoutLeavesNoOldClockNorReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        new ProfileModel(context).insertProfile(new ProfileItem(0, "John Doe", 160, 50, 5000, 1, context.getString(R.string.medium), "en"));
        ActivityController<MainActivity> controller = AppHost.launchMain();
        View oldWalk = ((TabbarAdapter) ((ViewPager) controller.get().findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
        // Kept from the page that recreate will destroy; its phase list shows whether the old
        // clock still runs.
        List<StepItem> oldPhases = ((StepListAdapter) ((RecyclerView) oldWalk.findViewById(R.id.recyclerViewSteps)).getAdapter()).getListdata();

        controller.recreate();
        idle();
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Counts registrations for the step broadcast action, whichever page made them.
            receivers += wrapper.intentFilter.hasAction("steps_counter_broadcast") ? 1 : 0;
        }
        // the new Home and Walk pages' own
        assertEquals(2, receivers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        // Row 0 of the old list is still selected after five minutes, so no clock moved it on to
        // row 1.
        assertTrue(oldPhases.get(0).getSelected());
    }

    @Test
    public void theHourlyAlarmRestartsTheServiceOnlyDuringAWorkout() throws Exception {
        openWalkTab();
        pressStart();
        PendingIntent hourly = alarmFor(SensorBroadcastReceiver.class, 0);
        assertNotNull(hourly);
        // The alarm is a broadcast to SensorBroadcastReceiver, not a direct service start.
        assertTrue(shadowOf(hourly).isBroadcastIntent());
        // Drains the start made by pressStart, so the next check sees only what the alarm causes.
        started(BackgroundSensorService.class);

        hourly.send();
        idle();
        assertTrue(started(BackgroundSensorService.class));

        ProfileItem profile = new ProfileModel(activity).getProfile();
        // Only the stored flag is cleared and the screen is left as it was, so the receiver must
        // read the flag to start nothing.
        profile.setIsSensor(0);
        new ProfileModel(activity).updateProfile(profile);
        hourly.send();
        idle();
        assertFalse(started(BackgroundSensorService.class));
    }

    @Test
    public void theEveningAndMorningAlarmsPostTheirSummaries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StepRecordModel steps = new StepRecordModel(context);
        StepRecordItem yesterday = steps.getYesterdayStepsRecord();
        yesterday.setStepNum(1234);
        // Yesterday's row is changed before launch so the morning summary has a known count.
        steps.updateSteps(yesterday);
        openWalkTab();
        // The workout start schedules the type 1 alarm that alarmFor looks up below.
        pressStart();

        alarmFor(com.pelneza.whealthkit.helpers.NotificationReceiver.class, 1).send();
        alarmFor(com.pelneza.whealthkit.helpers.NotificationReceiver.class, 2).send();
        idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids 1 and 2 match the types of the alarms sent; today has no steps yet,
        // against the target of 5000.
        assertEquals("You walked 0 of your 5000 steps today.", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        assertEquals("Yesterday you walked 1234 steps. Keep moving today!", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
    }

    @Test
    public void aNewDayIsNoticedOnceAndStartsTodaysRows() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so isNewDay reads this old day and finds today new.
        context.getSharedPreferences("whealthkit", Context.MODE_PRIVATE).edit().putString("last_day", "2000-01-01").commit();
        String today = Utils.dateToString(new Date());
        assertTrue(Utils.isNewDay(context));
        assertEquals(1, new StepRecordModel(context).getCurrentWeekStepsRecord(today).size());
        assertEquals(1, new com.pelneza.whealthkit.models.SleepRecordModel(context).getCurrentWeekSleepsRecord(today).size());
        // The first call also stored today, so the second one finds the same day.
        assertFalse(Utils.isNewDay(context));
    }
}
