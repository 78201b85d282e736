/*
 * Robolectric checks of the walk and sleep report screens and of the week and month queries behind
 * them. Rows are written through StepRecordModel, SleepRecordModel and ProfileModel before a
 * report opens, so a screen shows what the test stored plus what the launch adds. A report is
 * reached from its tab's "View Report" link in MainActivity or built directly; arrow and month-tab
 * clicks are followed by a main-looper idle so texts, chart data and CompactCalendarView events
 * are read after the redraw. The last test drives the calendar view alone with a touch event.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelneza.whealthkit.fragments.SleepFragment;
import com.pelneza.whealthkit.fragments.WorkoutFragment;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.helpers.compactcalendarview.CompactCalendarView;
import com.pelneza.whealthkit.helpers.compactcalendarview.domain.Event;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Date string of this week's Monday plus the given days, weeks starting on Monday; on a
     * Sunday, setting DAY_OF_WEEK to Monday goes six days back, not one forward.
     */
    private static String mondayPlus(int days) {
        Calendar day = Calendar.getInstance();
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        day.add(Calendar.DAY_OF_MONTH, days);
        return Utils.dateToString(day.getTime());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String heading(Calendar month) {
        // The title the report is expected to show: the long month name in the default locale, a
        // space and the year.
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
    }

    // Opens the report as the given tab of MainActivity does, with its "View Report" link.
    private static Activity openReport(Class<? extends Fragment> tab, Class<? extends Activity> report) {
        MainActivity main = AppHost.launchMain().get();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page)) {
                page.getView().findViewById(R.id.tvReport).performClick();
            }
        }
        // The click only records the start request; the report is then built from that same
        // intent, so whatever the tab put in it reaches the report.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(report.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(report, intent).setup().get();
    }

    @Test
    public void walkReportShowsTheWeekAndAnEmptyWeekAsZeros() {
        Calendar today = Calendar.getInstance();
        // Monday-based index 0 to 6, the bar of today: Monday (2) gives (2+5)%7 = 0 and Sunday (1)
        // gives (1+5)%7 = 6.
        int weekday = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        StepRecordModel steps = new StepRecordModel(app);
        steps.insertSteps(new StepRecordItem(0, 4000, Utils.dateToString(today.getTime())));
        // A second row on Monday, or on Tuesday when today is Monday, so the two rows never share
        // a date; 6000 steps over the two recorded days give the 3000 average.
        steps.insertSteps(new StepRecordItem(0, 2000, mondayPlus(weekday == 0 ? 1 : 0)));
        Activity report = openReport(WorkoutFragment.class, WorkoutReportActivity.class);

        assertEquals("3000 steps", text(report, R.id.tvAvgSteps));
        // 3000 steps give 120 kcal, 0.04 kcal a step, the same rate as 3 steps giving 0.12 kcal in
        // WalkTest.
        assertEquals("120 kcal", text(report, R.id.tvAvgCalories));
        assertEquals("2.29 km", text(report, R.id.tvAvgDistances));
        BarChart chart = report.findViewById(R.id.chart);
        IBarDataSet bars = chart.getData().getDataSets().get(0);
        // One bar for each day from Monday to Sunday, days without rows included.
        assertEquals(7, bars.getEntryCount());
        assertEquals(4000f, bars.getEntryForIndex(weekday).getY(), 0f);
        // no maximum is set for steps: the axis ends at the week's largest value
        assertEquals(4000f, chart.getAxisLeft().getAxisMaximum(), 0f);

        // The left arrow steps back to last week, which has no rows: steps show as a whole number,
        // calories and distance with one decimal.
        click(report, R.id.imvLeft);
        assertEquals("0 steps", text(report, R.id.tvAvgSteps));
        assertEquals("0.0 kcal", text(report, R.id.tvAvgCalories));
        assertEquals("0.0 km", text(report, R.id.tvAvgDistances));
        assertEquals(0f, chart.getData().getYMax(), 0f);
    }

    @Test
    public void sleepReportAveragesTheWeekAndTheMonth() {
        Calendar today = Calendar.getInstance();
        // 27000 seconds is 7.5 hours, shown as 07:30:00 and as a bar of height 7.5.
        new SleepRecordModel(app).insertSleeps(new SleepRecordItem(0, 27000, Utils.dateToString(today.getTime())));
        Activity report = openReport(SleepFragment.class, SleepReportActivity.class);

        assertEquals("Your average bed time:07:30:00", text(report, R.id.tvAverage));
        BarChart chart = report.findViewById(R.id.chart);
        int weekday = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(7.5f, chart.getData().getDataSets().get(0).getEntryForIndex(weekday).getY(), 0f);
        // Unlike steps, the sleep axis keeps a top of 8 although the week's largest value is 7.5.
        assertEquals(8f, chart.getAxisLeft().getAxisMaximum(), 0f);

        // Next week holds no rows, so the average text falls back to its no-data form.
        click(report, R.id.imvRight);
        assertEquals("Your average bed time: no data available", text(report, R.id.tvAverage));

        click(report, R.id.tvTabMonth);
        assertEquals("Your average bed time:07:30:00", text(report, R.id.tvAverage));
        CompactCalendarView calendar = report.findViewById(R.id.compactcalendar_view);
        // The day's 93 fits 7.5 of 8 hours, 93.75, cut to a whole number.
        assertEquals(93, calendar.getEvents(today.getTime()).get(0).getPercentage());
    }

    @Test
    public void monthPageMarksDaysAndFollowsTheArrows() {
        // A target of 5000 steps, so the day marks below read 2500/5000 = 50 and 4000/5000 = 80
        // percent.
        new ProfileModel(app).insertProfile(new ProfileItem(0, "Ann", 170, 60, 5000, 0, "", "en"));
        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        // The 15th of last month: a day that lies in last month whatever today's date is, and
        // never today.
        earlier.set(Calendar.DAY_OF_MONTH, 15);
        earlier.add(Calendar.MONTH, -1);
        StepRecordModel steps = new StepRecordModel(app);
        steps.insertSteps(new StepRecordItem(0, 2500, Utils.dateToString(today.getTime())));
        steps.insertSteps(new StepRecordItem(0, 4000, Utils.dateToString(earlier.getTime())));
        Activity report = Robolectric.buildActivity(WorkoutReportActivity.class).setup().get();
        click(report, R.id.tvTabMonth);
        CompactCalendarView calendar = report.findViewById(R.id.compactcalendar_view);

        assertEquals(heading(today), text(report, R.id.tvMonth));
        assertEquals("2500 steps", text(report, R.id.tvAvgSteps));
        assertEquals(50, calendar.getEvents(today.getTime()).get(0).getPercentage());

        click(report, R.id.imvLeft);
        assertEquals(heading(earlier), text(report, R.id.tvMonth));
        assertEquals("4000 steps", text(report, R.id.tvAvgSteps));
        assertEquals(80, calendar.getEvents(earlier.getTime()).get(0).getPercentage());
        // Moving to last month leaves none of this month's events in the calendar.
        assertTrue(calendar.getEvents(today.getTime()).isEmpty());

        // Two steps right from last month land on next month, which has no rows; the expected
        // heading is moved forward one month to match.
        click(report, R.id.imvRight);
        click(report, R.id.imvRight);
        today.add(Calendar.MONTH, 1);
        assertEquals(heading(today), text(report, R.id.tvMonth));
        assertEquals("0 steps", text(report, R.id.tvAvgSteps));
    }

    @Test
    public void weekAndMonthListsHoldThatYearsDaysOnly() {
        StepRecordModel steps = new StepRecordModel(app);
        SleepRecordModel sleeps = new SleepRecordModel(app);
        // two Mondays of week 50, a year apart; then the week from Monday 29 December 2025
        for (String day : new String[]{"2025-12-15", "2026-12-14", "2025-12-29", "2026-01-04"}) {
            steps.insertSteps(new StepRecordItem(0, 100, day));
            sleeps.insertSleeps(new SleepRecordItem(0, 100, day));
        }
        // Only the Monday in the query's own week is returned, not the one a year earlier.
        assertEquals(1, steps.getCurrentWeekStepsRecord("2026-12-16").size());
        assertEquals(1, sleeps.getCurrentWeekSleepsRecord("2026-12-16").size());
        // The query's month and year hold only one of the four dates.
        assertEquals(1, steps.getCurrentMonthStepsRecord("2026-12-16").size());
        assertEquals(1, sleeps.getCurrentMonthSleepsRecord("2026-12-16").size());
        // The week that crosses into the new year runs Monday to Sunday, so a query on either side
        // of the year's end returns both its rows.
        assertEquals(2, steps.getCurrentWeekStepsRecord("2026-01-01").size());
        assertEquals(2, sleeps.getCurrentWeekSleepsRecord("2025-12-29").size());
    }

    @Test
    public void calendarGridStartsOnMondayAndKeepsOtherYearsOut() {
        CompactCalendarView calendar = new CompactCalendarView(app, null);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // 700 pixels across make seven columns of 100, so x = column*100+50 is the middle of a
        // column.
        calendar.layout(0, 0, 700, 700);
        final List<Date> clicked = new ArrayList<>();
        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                clicked.add(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
            }
        });
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Monday-based column of the 1st: if the 1st is a Wednesday (4), (4+5)%7 = 2 and the tap
        // lands at x 250.
        int column = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // An ACTION_UP alone is enough to report a day click; y 150 lies in the row that holds the
        // 1st.
        calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, column * 100 + 50, 150, 0));
        Calendar day = Calendar.getInstance();
        day.setTime(clicked.get(0));
        assertEquals(1, day.get(Calendar.DAY_OF_MONTH));

        // an event of this day last year is not this month's
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        calendar.addEvents(Arrays.asList(new Event(R.color.red, lastYear.getTimeInMillis(), 40)));
        assertTrue(calendar.getEvents(new Date()).isEmpty());
    }
}
