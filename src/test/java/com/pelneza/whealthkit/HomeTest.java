/*
 * Exercises MainActivity's four tabs in Robolectric, launched through AppHost. Helpers reach each
 * tab's view through the pager's adapter, click and then drain the main looper, tap calendar cells
 * by date and find scheduled alarms by notification type. The tests cover tab and swipe sync, and
 * today's step and sleep figures with their update from the step broadcast. They also cover period
 * marking with its prediction and reminder, the period and user settings dialogs, and the picked
 * profile picture. Last come the profile tab's edits and the language switch, which lasts across a
 * fresh launch.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelneza.whealthkit.adapters.TabbarAdapter;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.models.CalendarDateModel;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity activity;

    /**
     * Runs everything already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gets the fragment the pager's adapter returns for that position and gives its view.
     */
    private View page(int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((TabbarAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by an idle so posted work finishes before the next assertion.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    // Taps the calendar's cell for the given day, as a finger on the grid would.
    private void tapDay(Calendar day) {
        // Only the calendar view on the home tab is searched. If no cell matches the day, nothing
        // is clicked and the method returns quietly.
        View calendar = page(0).findViewById(R.id.calendarView);
        GridView grid = findGrid((ViewGroup) calendar, day);
        for (int i = 0; i < grid.getCount(); i++) {
            Calendar cell = Calendar.getInstance();
            cell.setTime((Date) grid.getItemAtPosition(i));
            if (cell.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                // The cell view is made by the adapter, because performItemClick needs a view to
                // go with the position.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                return;
            }
        }
    }

    /**
     * Depth-first search over the view tree. The first non-empty GridView whose item at position
     * 10 falls in the day's month is taken, nested groups are searched in child order, and null
     * means none matched.
     */
    private GridView findGrid(ViewGroup group, Calendar day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView && ((GridView) child).getCount() > 0) {
                Calendar first = Calendar.getInstance();
                first.setTime((Date) ((GridView) child).getItemAtPosition(10));
                if (first.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                    return (GridView) child;
                }
            } else if (child instanceof ViewGroup) {
                GridView grid = findGrid((ViewGroup) child, day);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /**
     * Looks through the scheduled alarms for one whose saved intent carries that notification_type
     * extra. A missing extra reads as 0, and null is returned when no alarm matches.
     */
    private PendingIntent alarmOfType(int type) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_type", 0) == type) {
                return alarm.operation;
            }
        }
        return null;
    }

    @Test
    public void tabsAndSwipesShowTheSamePage() {
        activity = AppHost.launchMain().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        int[] tabs = {R.id.home, R.id.walk, R.id.sleep, R.id.profile};
        // Tabs are clicked from last to first, so each click has to move the pager from where it
        // was, and a click that did nothing would be caught.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(activity.getWindow().getDecorView(), tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        // Setting the page directly, as a swipe would, must move the selection to the matching
        // tab.
        pager.setCurrentItem(2);
        idle();
        assertTrue(activity.findViewById(R.id.sleep).isSelected());
        assertFalse(activity.findViewById(R.id.home).isSelected());
    }

    @Test
    public void todayShowsTheStoredRecordsAndFollowsTheStepBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        // Records are stored before launch so the home tab can read them as it is built.
        StepRecordModel steps = new StepRecordModel(context);
        StepRecordItem today = steps.getCurrentStepsRecord();
        today.setStepNum(1000);
        steps.updateSteps(today);
        SleepRecordModel sleeps = new SleepRecordModel(context);
        SleepRecordItem night = sleeps.getCurrentSleepsRecord();
        // a short night, shown and kept as it is
        night.setSleepNum(5 * 3600);
        sleeps.updateSleeps(night);

        activity = AppHost.launchMain().get();
        View home = page(0);
        // The maxima agree with 0.04 calories and 0.76 m per step: 5000 steps give 200.0 calories
        // and 3.8 km.
        assertEquals("1000 steps today", text(home, R.id.tvCurrentSteps));
        assertEquals("5000", text(home, R.id.tvMaxSteps));
        assertEquals("200.0", text(home, R.id.tvMaxCalories));
        assertEquals("3.8", text(home, R.id.tvMaxDistances));
        // The stored 18000 seconds of sleep show as 05:00:00.
        assertEquals("Your bed time today: 05:00:00", text(home, R.id.tvSleepResult));
        assertEquals(5 * 3600, sleeps.getCurrentSleepsRecord().getSleepNum());

        // The broadcast value replaces the stored count rather than adding to it: 2000, not 3000.
        // That gives 2000 × 0.04 = 80 calories and 2000 × 0.76 m = 1.52 km.
        activity.sendBroadcast(new Intent("steps_counter_broadcast").putExtra("step_counter_value", 2000));
        idle();
        assertEquals("2000 steps today", text(home, R.id.tvCurrentSteps));
        assertEquals("80 calories burned", text(home, R.id.tvCaloryBurned));
        assertEquals("1.52 km walked", text(home, R.id.tvDistance));

        // the pages shown again keep today's count
        click(activity.getWindow().getDecorView(), R.id.walk);
        assertEquals("2000/5000", text(page(1), R.id.tvSteps));
        click(activity.getWindow().getDecorView(), R.id.home);
        assertEquals("2000 steps today", text(home, R.id.tvCurrentSteps));
    }

    @Test
    public void markingAPeriodPredictsTheNextOneAndRemindsOnThatDay() {
        activity = AppHost.launchMain().get();
        View home = page(0);
        // Before any period is marked, the first result message is shown.
        assertEquals(activity.getString(R.string.period_result_1), text(home, R.id.tvPeriodResult));
        CalendarDateModel dates = new CalendarDateModel(activity);

        Calendar start = Calendar.getInstance();
        // With the default period length of 5, tapping today marks five days, from today to today
        // + 4.
        tapDay(start);
        assertEquals(5, dates.getAllDates().size());
        Calendar next = Calendar.getInstance();
        // The predicted start is 4 + 28 − 5 = 27 days after today, written day/month/year with a
        // 1-based month.
        next.add(Calendar.DAY_OF_YEAR, 4 + 28 - 5);
        String predicted = next.get(Calendar.DAY_OF_MONTH) + "/" + (next.get(Calendar.MONTH) + 1) + "/" + next.get(Calendar.YEAR);
        assertEquals(activity.getString(R.string.period_result_2) + ": " + predicted, text(home, R.id.tvPeriodResult));
        // Marking a period also schedules the reminder alarm of type 3.
        PendingIntent reminder = alarmOfType(3);
        assertNotNull(reminder);

        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_YEAR, 4);
        // Tapping the last marked day unmarks it, leaving four, and the prediction moves one day
        // earlier, to today + 26.
        tapDay(last);
        assertEquals(4, dates.getAllDates().size());
        next.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(text(home, R.id.tvPeriodResult).endsWith(next.get(Calendar.DAY_OF_MONTH) + "/" + (next.get(Calendar.MONTH) + 1) + "/" + next.get(Calendar.YEAR)));

        // Broadcasting the alarm's saved intent does what the alarm would do when it fires, and
        // the notification then appears under id 3.
        activity.sendBroadcast(shadowOf(reminder).getSavedIntent());
        idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals(activity.getString(R.string.notification_period), shadowOf(notification).getContentText());
    }

    @Test
    public void periodSettingsChangeTheLengthsTheCalendarUses() {
        activity = AppHost.launchMain().get();
        // The gear on the home tab opens the period dialog, whose period picker starts at 5.
        click(page(0), R.id.imvConfig);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.npPeriod)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.npPeriod)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.npCycle)).setValue(30);
        click(dialog.getWindow().getDecorView(), R.id.btnOk);
        // OK stores both values, and the next tap marks three days instead of five.
        assertEquals(3, Utils.getPeriodLength(activity));
        assertEquals(30, Utils.getCycleLength(activity));

        tapDay(Calendar.getInstance());
        assertEquals(3, new CalendarDateModel(activity).getAllDates().size());
    }

    @Test
    public void userSettingsSaveTheProfileAndThePickedPicture() throws Exception {
        activity = AppHost.launchMain().get();
        View home = page(0);
        click(home, R.id.imvUserConfig);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Ann Lee");
        ((EditText) dialog.findViewById(R.id.edtTargetStep)).setText("8000");

        // Tapping the picture asks for content with ACTION_GET_CONTENT for a result. The test
        // answers that request itself with a PNG file it writes.
        click(dialog.getWindow().getDecorView(), R.id.imvProfile);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView inDialog = dialog.findViewById(R.id.imvProfile);
        ImageView onHome = home.findViewById(R.id.imvProfile);
        // Drawables from before the result, so the checks below can see that they were replaced.
        Drawable dialogPlaceholder = inDialog.getDrawable();
        Drawable homePlaceholder = onHome.getDrawable();
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // A profile.png must exist in the app's private profile directory once the result is
        // handled.
        assertTrue(new File(activity.getDir("profile", Context.MODE_PRIVATE), "profile.png").exists());
        // Glide decodes on its own threads and posts the result to the main looper.
        for (int wait = 0; wait < 50 && !(inDialog.getDrawable() instanceof BitmapDrawable
                && onHome.getDrawable() instanceof BitmapDrawable); wait++) {
            Thread.sleep(100);
            idle();
        }
        // The loop gives up after 50 rounds of 100 ms, about five seconds, and these asserts then
        // show which view never got its bitmap.
        assertTrue(inDialog.getDrawable() instanceof BitmapDrawable);
        assertTrue(onHome.getDrawable() instanceof BitmapDrawable);
        // The layouts' ic_profile is a BitmapDrawable too.
        assertNotSame(dialogPlaceholder, inDialog.getDrawable());
        assertNotSame(homePlaceholder, onHome.getDrawable());

        // Save stores the profile and refreshes the home tab's name and step target, and the
        // profile tab shows the new name too.
        click(dialog.getWindow().getDecorView(), R.id.btnSave);
        ProfileItem stored = new ProfileModel(activity).getProfile();
        assertEquals("Ann Lee", stored.getName());
        assertEquals(8000, stored.getTargetStep());
        assertEquals("Ann Lee", text(home, R.id.tvName));
        assertEquals("8000", text(home, R.id.tvMaxSteps));
        click(activity.getWindow().getDecorView(), R.id.profile);
        assertEquals("Ann Lee", text(page(3), R.id.tvName));
    }

    /**
     * Opens the row's dialog on the profile tab and fills in the text. A spinner gets the item
     * equal to the text selected, and stays as it was if none is equal. Without a spinner, the
     * text field is set. OK then closes the dialog.
     */
    private void answer(int row, String text) {
        click(page(3), row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View spinner = dialog.findViewById(R.id.spinner);
        if (spinner != null) {
            Spinner choices = (Spinner) spinner;
            for (int i = 0; i < choices.getCount(); i++) {
                if (choices.getItemAtPosition(i).equals(text)) {
                    choices.setSelection(i);
                }
            }
        } else {
            ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        }
        click(dialog.getWindow().getDecorView(), R.id.btnOk);
    }

    @Test
    public void profileTabStoresTheEditsAndSwitchesTheLanguage() {
        activity = AppHost.launchMain().get();
        click(activity.getWindow().getDecorView(), R.id.profile);
        View profile = page(3);
        answer(R.id.vwName, "Mary");
        // An empty height ends up stored as 0.
        answer(R.id.vwHeight, "");
        answer(R.id.vwTargetStep, "7000");
        // The sensor option is picked by the string R.string.hight and comes back stored as
        // "High".
        answer(R.id.vwSensor, activity.getString(R.string.hight));
        answer(R.id.vwLanguage, "Hindi");
        assertEquals("Mary", text(profile, R.id.tvName));
        assertEquals("Hindi", text(profile, R.id.tvLanguage));

        click(profile, R.id.tvSave);
        ProfileItem stored = new ProfileModel(activity).getProfile();
        assertEquals("Mary", stored.getName());
        assertEquals(0f, stored.getHeight(), 0f);
        assertEquals(7000, stored.getTargetStep());
        assertEquals("High", stored.getSensor());
        assertEquals("Hindi", stored.getLanguage());
        // Once saved, the tab's titles are shown in Hindi.
        assertEquals("पूरा नाम", text(profile, R.id.titleName));
        assertEquals("सहेजें", text(profile, R.id.tvSave));

        click(profile, R.id.imvInfo);
        Dialog about = ShadowDialog.getLatestDialog();
        // The info icon opens an about dialog with the app's message.
        assertEquals(activity.getString(R.string.message), text(about.getWindow().getDecorView(), R.id.tvMessage));

        // the next start, on a device in English, is in the saved language
        RuntimeEnvironment.setQualifiers("en");
        activity = AppHost.launchMain().get();
        assertEquals("पूरा नाम", text(page(3), R.id.titleName));
    }
}
