/*
 * Shows a month calendar of either sleep or step records, depending on which host activity holds
 * it, and writes that month's averages into the host's text views. Each recorded day becomes a
 * calendar event whose last argument is a percentage of a target. onViewCreated sets up the
 * calendar and its listener, fills the current month through loadEvents, then hooks the arrow
 * icons to scroll the calendar. Scrolling fires onMonthScroll, which repeats the same fetch and
 * averaging for the new month and relabels tvMonth. The model and list fields are shared by both
 * paths and are overwritten on each load.
 */
package com.pelneza.whealthkit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.SleepReportActivity;
import com.pelneza.whealthkit.WorkoutReportActivity;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.helpers.compactcalendarview.CompactCalendarView;
import com.pelneza.whealthkit.helpers.compactcalendarview.domain.Event;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MonthReportFragment extends Fragment{

    private View root;
    private CompactCalendarView compactCalendarView;
    private ImageView imvRight, imvLeft;
    private TextView tvMonth;
    /**
     * Re-read from the host SleepReportActivity on every load, so any value set here from outside
     * is replaced.
     */
    public SleepRecordModel sleepRecordModel;
    private ArrayList<SleepRecordItem> monthSleep;
    public StepRecordModel stepRecordModel;
    private ArrayList<StepRecordItem> monthStep;
    private ProfileItem profileItem;

    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public MonthReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_month_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        compactCalendarView = root.findViewById(R.id.compactcalendar_view);
        // Weeks start on Monday, so the grid columns run Monday to Sunday.
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
        // The listener is registered before loadEvents and before any arrow tap, so every month
        // change after the first render goes through onMonthScroll.
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                List<Event> events = new ArrayList<>();
                //count number of steps or sleep days
                int days = 0;
                int stepNum = 0;
                int sleepNum = 0;
                // Any host that is not a SleepReportActivity is cast to WorkoutReportActivity, so
                // the fragment may only be hosted by one of these two activities.
                if(getActivity() instanceof SleepReportActivity){
                    sleepRecordModel = ((SleepReportActivity) getActivity()).sleepRecordModel;
                    // The month is chosen by passing the new month's first day, as a string, to
                    // the model.
                    monthSleep = sleepRecordModel.getCurrentMonthSleepsRecord(Utils.dateToString(firstDayOfNewMonth));
                    for(SleepRecordItem sleepRecordItem : monthSleep){
                        // The target is 8 hours in seconds (8 × 60 × 60 = 28800), and each day's
                        // sleep value is measured against it.
                        events.add(new Event(R.color.red, Utils.stringToDate(sleepRecordItem.getDate()).getTimeInMillis(),Utils.getPercentage(8.0f*60*60f,sleepRecordItem.getSleepNum())));
                        sleepNum += sleepRecordItem.getSleepNum();
                        days++;
                    }
                    // Old markers are cleared first; otherwise the previous month's events would
                    // stay in the calendar alongside the new ones.
                    compactCalendarView.removeAllEvents();
                    compactCalendarView.addEvents(events);
                    if(days>0){
                        // Integer division truncates the average. For example, 25200 and 30600
                        // seconds give 55800 / 2 = 27900.
                        sleepNum = sleepNum / days;
                        // Seconds are turned into milliseconds. The long literal makes the product
                        // long, so it does not overflow int.
                        Date date = new Date(sleepNum*1000L);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        // GMT stops the local time zone offset from shifting the result, so 27900
                        // seconds prints as 07:45:00.
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        ((SleepReportActivity) getActivity()).tvAverage.setText("Your average bed time:"+simpleDateFormat.format(date));
                    }else {
                        ((SleepReportActivity) getActivity()).tvAverage.setText("Your average bed time: no data available");
                    }
                }
                else {
                    profileItem = ((WorkoutReportActivity) getActivity()).profileModel.getProfile();
                    stepRecordModel = ((WorkoutReportActivity) getActivity()).stepRecordModel;
                    monthStep = stepRecordModel.getCurrentMonthStepsRecord(Utils.dateToString(firstDayOfNewMonth));


                    for(StepRecordItem stepRecordItem : monthStep){
                        // Each day's steps are measured against the daily step target from the
                        // user's profile.
                        events.add(new Event(R.color.red, Utils.stringToDate(stepRecordItem.getDate()).getTimeInMillis(),Utils.getPercentage(profileItem.getTargetStep(),stepRecordItem.getStepNum())));
                        stepNum += stepRecordItem.getStepNum();
                        days++;
                    }
                    compactCalendarView.removeAllEvents();
                    compactCalendarView.addEvents(events);
                    if(days>0){
                        // Truncating average: 7000 and 8001 steps give 15001 / 2 = 7500. Calories
                        // and distance below are both derived from this averaged count.
                        stepNum = stepNum / days;
                        double caloriesBurned = Utils.getCaloryBurned(stepNum);
                        double distance = Utils.getDistance(stepNum);
                        ((WorkoutReportActivity) getActivity()).tvAvgSteps.setText(String.valueOf(stepNum) + " steps");
                        ((WorkoutReportActivity) getActivity()).tvAvgCalories.setText(new DecimalFormat("##.##").format(caloriesBurned)+" kcal");
                        ((WorkoutReportActivity) getActivity()).tvAvgDistances.setText(new DecimalFormat("##.##").format(distance)+" km");

                    }
                    else {
                        ((WorkoutReportActivity) getActivity()).tvAvgSteps.setText("0" + " steps");
                        ((WorkoutReportActivity) getActivity()).tvAvgCalories.setText("0.0"+" kcal");
                        ((WorkoutReportActivity) getActivity()).tvAvgDistances.setText("0.0"+" km");
                    }

                }
                // The label is built from firstDayOfNewMonth, not from today, so it matches the
                // month being shown. tvMonth must already be assigned, which onViewCreated does
                // before any arrow tap.
                Calendar month = Calendar.getInstance();
                month.setTime(firstDayOfNewMonth);
                Locale locale = Locale.getDefault();
                // The month name follows the device locale, for example "March" in English.
                String monthName = month.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT,locale);
                tvMonth.setText(monthName +" "+month.get(Calendar.YEAR));
            }
        });

        // Fills the calendar for the current month. onMonthScroll is not called for the first
        // month shown, so this call does it instead.
        loadEvents();

        imvLeft = root.findViewById(R.id.imvLeft);
        imvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling the calendar triggers onMonthScroll, which refreshes the events, the
                // averages and the label.
                compactCalendarView.showPreviousMonth();
            }
        });

        imvRight = root.findViewById(R.id.imvRight);
        imvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showNextMonth();
            }
        });

        tvMonth = root.findViewById(R.id.tvMonth);
        // The first label uses today's date, matching the month loaded by loadEvents.
        Calendar month = Calendar.getInstance();
        Locale locale = Locale.getDefault();
        String monthName = month.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT,locale);
        tvMonth.setText(monthName +" "+month.get(Calendar.YEAR));
    }

    /**
     * Loads the month containing today. It uses the same host-type branching, per-day events and
     * truncating averages as onMonthScroll.
     */
    private void loadEvents() {
        List<Event> events = new ArrayList<>();
        //count number of step/sleep days
        int days = 0;
        int stepNum = 0;
        int sleepNum = 0;
        if(getActivity() instanceof SleepReportActivity){
            sleepRecordModel = ((SleepReportActivity)getActivity()).sleepRecordModel;
            // Today's date, as a string, selects the current month's sleep records.
            monthSleep = sleepRecordModel.getCurrentMonthSleepsRecord(Utils.dateToString(Calendar.getInstance().getTime()));
            for(SleepRecordItem sleepRecordItem : monthSleep){
                events.add(new Event(R.color.red, Utils.stringToDate(sleepRecordItem.getDate()).getTimeInMillis(),Utils.getPercentage(8.0f*60*60f,sleepRecordItem.getSleepNum())));
                sleepNum += sleepRecordItem.getSleepNum();
                days++;
            }
            if(days>0){
                sleepNum = sleepNum / days;
                 // Same conversion as the scroll path: average seconds to milliseconds, printed in
                 // GMT as HH:mm:ss.
                 Date date = new Date(sleepNum*1000L);
                 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                 simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                 ((SleepReportActivity) getActivity()).tvAverage.setText("Your average bed time:"+simpleDateFormat.format(date));
            }else {
                ((SleepReportActivity) getActivity()).tvAverage.setText("Your average bed time: no data available");
            }
        }
        else {
            // The profile is needed for the per-day step target used in each event's percentage.
            profileItem = ((WorkoutReportActivity)getActivity()).profileModel.getProfile();
            stepRecordModel = ((WorkoutReportActivity)getActivity()).stepRecordModel;
            monthStep = stepRecordModel.getCurrentMonthStepsRecord(Utils.dateToString(Calendar.getInstance().getTime()));

            for(StepRecordItem stepRecordItem : monthStep){
                events.add(new Event(R.color.red, Utils.stringToDate(stepRecordItem.getDate()).getTimeInMillis(),Utils.getPercentage(profileItem.getTargetStep(),stepRecordItem.getStepNum())));
                stepNum += stepRecordItem.getStepNum();
                days++;

            }
            if(days>0){
                // With no records, days stays 0, so this division is skipped and the else branch
                // shows zeros instead.
                stepNum = stepNum / days;
                double caloriesBurned = Utils.getCaloryBurned(stepNum);
                double distance = Utils.getDistance(stepNum);
                ((WorkoutReportActivity) getActivity()).tvAvgSteps.setText(String.valueOf(stepNum) + " steps");
                ((WorkoutReportActivity) getActivity()).tvAvgCalories.setText(new DecimalFormat("##.##").format(caloriesBurned)+" kcal");
                ((WorkoutReportActivity) getActivity()).tvAvgDistances.setText(new DecimalFormat("##.##").format(distance)+" km");

            }
            else {
                ((WorkoutReportActivity) getActivity()).tvAvgSteps.setText("0" + " steps");
                ((WorkoutReportActivity) getActivity()).tvAvgCalories.setText("0.0"+" kcal");
                ((WorkoutReportActivity) getActivity()).tvAvgDistances.setText("0.0"+" km");
            }
        }
        // Unlike onMonthScroll, no events are removed before adding; this runs once during
        // onViewCreated.
        compactCalendarView.addEvents(events);
    }



}
