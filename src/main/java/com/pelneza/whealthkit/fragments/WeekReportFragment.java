/*
 * Shows one week, Monday to Sunday, as a bar chart of either sleep or step records. The host
 * activity decides which: a SleepReportActivity gets sleep hours, and any other host is treated as
 * a WorkoutReportActivity and gets step counts. onViewCreated finds the current week's Monday and
 * Sunday, loads that week's records from the host's model and styles the chart once. The left and
 * right arrows shift both bounds by one week, reload the records and rebuild only the data.
 * Building the data also writes weekly averages into the host activity's text views.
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.SleepReportActivity;
import com.pelneza.whealthkit.WorkoutReportActivity;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WeekReportFragment extends Fragment {
    private View root;
    private ImageView imvLeft, imvRight;
    private TextView tvMonth;
    /**
     * start is the Monday and end the Sunday of the shown week. They keep the time of day from
     * Calendar.getInstance and always move together.
     */
    private Calendar start, end;
    private BarChart chart;
    /**
     * Label of the single bar data set. The legend is disabled, so it is never drawn.
     */
    private String SET_LABEL = "App Downloads";
    /**
     * Indexed by a bar's x value 0..6, in the same Monday-first order that getWeekPosition
     * returns.
     */
    private String[] DAYS = {"MON","TUE","WED","THU","FRI","SAT","SUN"};
    private SleepRecordModel sleepRecordModel ;
    private StepRecordModel stepRecordModel;
    /**
     * Only the list matching the host activity is ever filled; the other stays null.
     */
    private ArrayList<SleepRecordItem> weekSleep;
    private ArrayList<StepRecordItem>weekStep;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_report,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        start = Calendar.getInstance();
        // The first day of the week must be Monday before DAY_OF_WEEK is set, so the date moves
        // within a Monday-first week. A Sunday therefore goes back six days instead of forward
        // one.
        start.setFirstDayOfWeek(Calendar.MONDAY);
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        // Calendar months are zero-based, hence the +1. The start label omits the year; only the
        // end label carries it.
        String date_start = String.valueOf(start.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(start.get(Calendar.MONTH)+1);
        end = Calendar.getInstance();
        end.setFirstDayOfWeek(Calendar.MONDAY);
        // Moves end to this week's Monday and then adds 6 days, so end is the Sunday of the same
        // week.
        end.set(Calendar.DAY_OF_WEEK,start.getFirstDayOfWeek());
        end.add(Calendar.DAY_OF_WEEK,6);
        String date_end = String.valueOf(end.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(end.get(Calendar.MONTH)+1)+ "/" + String.valueOf(end.get(Calendar.YEAR));
        tvMonth = root.findViewById(R.id.tvMonth);
        tvMonth.setText(date_start+ " - "+date_end);
        // Both the model and the week's records come from the host activity, and each query is
        // keyed by start's date string.
        if(getActivity() instanceof SleepReportActivity){
            sleepRecordModel = ((SleepReportActivity) getActivity()).sleepRecordModel;
            weekSleep=sleepRecordModel.getCurrentWeekSleepsRecord(Utils.dateToString(start.getTime()));
        }else{
            stepRecordModel = ((WorkoutReportActivity) getActivity()).stepRecordModel;
            weekStep = stepRecordModel.getCurrentWeekStepsRecord(Utils.dateToString(start.getTime()));
        }

        chart = root.findViewById(R.id.chart);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        // createChartData also fills the host's average text views, so those update whenever the
        // data is rebuilt.
        BarData data = createChartData();
        configureChartAppearance();
        prepareChartData(data);

        imvLeft = root.findViewById(R.id.imvLeft);
        imvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifting both bounds by a whole week keeps start on a Monday and end on a
                // Sunday, even across month or year ends.
                start.add(Calendar.WEEK_OF_YEAR,-1);
                String date_start = String.valueOf(start.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(start.get(Calendar.MONTH)+1);
                end.add(Calendar.WEEK_OF_YEAR,-1);
                String date_end = String.valueOf(end.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(end.get(Calendar.MONTH)+1)+ "/" + String.valueOf(end.get(Calendar.YEAR));
                tvMonth.setText(date_start+ " - "+date_end);
                if(getActivity() instanceof SleepReportActivity){
                    weekSleep=sleepRecordModel.getCurrentWeekSleepsRecord(Utils.dateToString(start.getTime()));
                }else{
                    weekStep = stepRecordModel.getCurrentWeekStepsRecord(Utils.dateToString(start.getTime()));
                }
                // The axis setup from configureChartAppearance is not repeated; only the bar
                // values and averages change.
                BarData data = createChartData();
                prepareChartData(data);
            }
        });

        imvRight = root.findViewById(R.id.imvRight);
        imvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start.add(Calendar.WEEK_OF_YEAR,1);
                String date_start = String.valueOf(start.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(start.get(Calendar.MONTH)+1);
                end.add(Calendar.WEEK_OF_YEAR,1);
                String date_end = String.valueOf(end.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(end.get(Calendar.MONTH)+1)+ "/" + String.valueOf(end.get(Calendar.YEAR));
                tvMonth.setText(date_start+ " - "+date_end);
                if(getActivity() instanceof SleepReportActivity){
                    weekSleep=sleepRecordModel.getCurrentWeekSleepsRecord(Utils.dateToString(start.getTime()));
                }else{
                    weekStep = stepRecordModel.getCurrentWeekStepsRecord(Utils.dateToString(start.getTime()));
                }
                BarData data = createChartData();
                prepareChartData(data);
            }
        });
    }

    private void configureChartAppearance() {
        chart.getDescription().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Bar x values are always 0..6, so the cast float indexes DAYS directly.
                return DAYS[(int) value];
            }
        });

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(true);
        axisLeft.setGranularity(2f);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setAxisMinimum(0);
        // The sleep axis is fixed from 0 to 8 hours, and 9 forced labels give one per hour, which
        // overrides the granularity of 2. The step axis has no maximum, and its 6 forced labels
        // spread evenly across the range the chart computes.
        if(getActivity() instanceof SleepReportActivity){
            axisLeft.setAxisMaximum(8);
            axisLeft.setLabelCount(9,true);
        }else{
            axisLeft.setLabelCount(6,true);
        }


    }

    private BarData createChartData() {
        ArrayList<BarEntry> values = new ArrayList<>();

        // Seven zero bars are created first, so days with no record still show as zero and
        // set(pos) has a slot to replace.
        values.add(new BarEntry(0, 0));
        values.add(new BarEntry(1, 0));
        values.add(new BarEntry(2, 0));
        values.add(new BarEntry(3, 0));
        values.add(new BarEntry(4, 0));
        values.add(new BarEntry(5, 0));
        values.add(new BarEntry(6, 0));

        if(getActivity() instanceof SleepReportActivity){
            if(weekSleep.size() >0){
                int total = 0;
                for(int i =0;i<weekSleep.size();i++){
                    Calendar calendar = Utils.stringToDate(weekSleep.get(i).getDate());
                    int pos = getWeekPosition(calendar.get(Calendar.DAY_OF_WEEK));
                    // getSleepNum is in seconds and is divided by 3600 to give hours; for example,
                    // 27000 draws a 7.5 bar. A second record on the same weekday replaces that bar
                    // but still counts toward the total and the record count.
                    values.set(pos,new BarEntry(pos,weekSleep.get(i).getSleepNum()/3600f));
                    total += weekSleep.get(i).getSleepNum();
                }
                // Integer average over the number of records, not over seven days.
                int average = total/weekSleep.size();
                // The seconds become milliseconds and are formatted in GMT so no zone offset is
                // added; an average of 27000 prints as 07:30:00.
                Date date = new Date(average * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                ((SleepReportActivity)getActivity()).tvAverage.setText("Your average bed time:"+sdf.format(date));
            }else{
                ((SleepReportActivity)getActivity()).tvAverage.setText("Your average bed time: no data available");
            }
        }else{
            if(weekStep.size() > 0){
                int totalStep = 0;
                for(int i =0;i<weekStep.size();i++){
                    Calendar calendar = Utils.stringToDate(weekStep.get(i).getDate());
                    int pos = getWeekPosition(calendar.get(Calendar.DAY_OF_WEEK));
                    values.set(pos,new BarEntry(pos,weekStep.get(i).getStepNum()));
                    totalStep += weekStep.get(i).getStepNum();

                }
                // Integer division truncates; for example, 3000 and 4001 steps average to 3500.
                int avgStep = totalStep/weekStep.size();
                double avgCaloriesBurned = Utils.getCaloryBurned(avgStep);
                double avgDistances = Utils.getDistance(avgStep);
                ((WorkoutReportActivity)getActivity()).tvAvgSteps.setText(String.valueOf(avgStep)+" steps");
                ((WorkoutReportActivity)getActivity()).tvAvgCalories.setText(new DecimalFormat("##.##").format(avgCaloriesBurned) + " kcal");
                ((WorkoutReportActivity)getActivity()).tvAvgDistances.setText(new DecimalFormat("##.##").format(avgDistances) + " km");
            }else{
                ((WorkoutReportActivity)getActivity()).tvAvgSteps.setText("0 steps");
                ((WorkoutReportActivity)getActivity()).tvAvgCalories.setText("0.0 kcal");
                ((WorkoutReportActivity)getActivity()).tvAvgDistances.setText("0.0 km");
            }

        }
        // Holds one data set of seven bars, and tapping a bar highlights nothing.
        BarDataSet set1 = new BarDataSet(values, SET_LABEL);
        set1.setHighlightEnabled(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        return new BarData(dataSets);
    }

    private void prepareChartData(BarData data) {
        data.setValueTextSize(12f);
        chart.setData(data);
        // invalidate forces a redraw so the new data appears at once.
        chart.invalidate();
    }

    // Maps a Calendar day of week to its Monday-first chart index
    private int getWeekPosition(int index){
        switch (index){
            case Calendar.MONDAY: return 0;
            case Calendar.TUESDAY:return 1;
            case Calendar.WEDNESDAY:return 2;
            case Calendar.THURSDAY:return 3;
            case Calendar.FRIDAY:return 4;
            case Calendar.SATURDAY:return 5;
            case Calendar.SUNDAY:return 6;
            // Any value outside the seven Calendar day constants lands on Monday's index.
            default:
                return 0;
        }
    }
}
