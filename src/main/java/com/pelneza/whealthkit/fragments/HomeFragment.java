/*
 * Runs the home screen, which shows today's steps, calories and distance against the profile's
 * step target, a sleep bar, and a period calendar whose clicked days are stored through
 * CalendarDateModel. It uses the profile and record objects held by MainActivity, so values the
 * step broadcast writes into stepRecordItem show again when loadData runs on resume. Calendar
 * clicks and loadData both work on the shared events list and then call getNextPeriod, which shows
 * the predicted date and sets an alarm for it. A profile photo is read from and written to one
 * private file. The step receiver is registered at the end of onViewCreated and unregistered in
 * onDestroyView.
 */
package com.pelneza.whealthkit.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.bumptech.glide.Glide;
import com.pelneza.whealthkit.MainActivity;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.dialogs.PeriodDialog;
import com.pelneza.whealthkit.dialogs.UserConfigDialog;
import com.pelneza.whealthkit.helpers.NotificationReceiver;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;
import com.pelneza.whealthkit.listeners.PeriodDialogListener;
import com.pelneza.whealthkit.listeners.ProfileItemListener;
import com.pelneza.whealthkit.models.CalendarDateModel;
import com.pelneza.whealthkit.models.CalendarItem;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;
import com.txusballesteros.widgets.FitChart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

/**
 * The three interfaces let the host's paging hooks, the period dialog and the profile dialog call
 * back into this fragment.
 */
public class HomeFragment extends Fragment implements FragmentLifecycle, PeriodDialogListener, ProfileItemListener {
    private View root;
    private TextView tvCurrentSteps, tvCaloryBurned, tvDistance, tvSleepResult, tvPeriodResult, tvMaxCalories, tvMaxSteps, tvMaxDistances, tvName;
    private FitChart fitChart, fitCalories, fitDistances;
    private SegmentedBarView sleepBar;
    private CalendarView calendarView;
    /**
     * In-memory list of the marked days shown on the calendar; loadData rebuilds it from db and
     * the day-click listener adds to it or removes from it, so loadData must have run before any
     * click.
     */
    private List<EventDay> events;
    private CalendarDateModel db;
    private StepRecordModel stepRecordModel;
    /**
     * Same objects MainActivity holds, so a step count written here by the receiver is what
     * loadData reads later.
     */
    private StepRecordItem stepRecordItem;
    private SleepRecordItem sleepRecordItem;
    private ProfileModel profileModel;
    private ProfileItem profileItem;
    private ImageView imvConfig, imvProfile, imvUserConfig;
    /**
     * Kept so the image picker callback can update the dialog's image view; it stays null until
     * the user-config icon is clicked.
     */
    private UserConfigDialog userConfigDialog;
    private BroadcastReceiver stepCountingReceiver;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        // The host must be a MainActivity, or the cast throws ClassCastException.
        profileModel = ((MainActivity)getActivity()).profileModel;
        profileItem = ((MainActivity)getActivity()).profileItem;
        stepRecordModel = ((MainActivity)getActivity()).stepRecordModel;
        stepRecordItem = ((MainActivity)getActivity()).stepRecordItem;
        sleepRecordItem = ((MainActivity)getActivity()).sleepRecordItem;
        db = new CalendarDateModel(getContext());
        tvCurrentSteps = root.findViewById(R.id.tvCurrentSteps);
        tvCaloryBurned= root.findViewById(R.id.tvCaloryBurned);
        tvDistance= root.findViewById(R.id.tvDistance);
        tvSleepResult = root.findViewById(R.id.tvSleepResult);
        tvName = root.findViewById(R.id.tvName);
        tvName.setText(profileItem.getName());
        tvMaxCalories = root.findViewById(R.id.tvMaxCalories);
        // The three target labels come from the profile's step target, and the charts below use
        // the same values as their maximums, so a full ring means the target is reached.
        tvMaxCalories.setText(String.format("%.1f",Utils.getCaloryBurned(profileItem.getTargetStep())));
        tvMaxSteps = root.findViewById(R.id.tvMaxSteps);
        tvMaxSteps.setText(String.valueOf(profileItem.getTargetStep()));
        tvMaxDistances = root.findViewById(R.id.tvMaxDistances);
        tvMaxDistances.setText(String.format("%.1f", Utils.getDistance(profileItem.getTargetStep())));
        fitChart =  root.findViewById(R.id.fitChart);
        fitChart.setMinValue(0f);
        fitChart.setMaxValue(profileItem.getTargetStep());
        fitCalories = root.findViewById(R.id.fitCalories);
        fitCalories.setMinValue(0f);
        fitCalories.setMaxValue((float)Utils.getCaloryBurned(profileItem.getTargetStep()));
        fitDistances = root.findViewById(R.id.fitDistances);
        fitDistances.setMinValue(0f);
        fitDistances.setMaxValue(Utils.getDistance(profileItem.getTargetStep()));
        sleepBar = root.findViewById(R.id.bar_view);
        calendarView = root.findViewById(R.id.calendarView);
        calendarView.setForwardButtonImage(getResources().getDrawable(R.drawable.ic_chevron_right_solid));
        calendarView.setPreviousButtonImage(getResources().getDrawable(R.drawable.ic_chevron_left_solid));
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
            // A click on a marked day unmarks it; a click on an unmarked day marks a whole period
            // starting there.
            boolean isFound = false;

            // The calendar hands back a new EventDay for the clicked day, so days are compared.
            for(EventDay day : events) {
                if(day.getCalendar().get(Calendar.YEAR) == eventDay.getCalendar().get(Calendar.YEAR)
                        && day.getCalendar().get(Calendar.DAY_OF_YEAR) == eventDay.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                    isFound = true;
                    // The stored instance replaces the clicked one so that events.remove below
                    // finds the object actually held in the list.
                    eventDay = day;
                }
            }

            if(isFound == false) {
                // Marks getPeriodLength consecutive days in memory and in db; for example, a
                // length of 5 and a click on 30 March mark 30 March through 3 April.
                for(int i = 0; i < Utils.getPeriodLength(getContext()); i++) {
                    Calendar c = Calendar.getInstance();
                    c.set(eventDay.getCalendar().get(Calendar.YEAR),
                            eventDay.getCalendar().get(Calendar.MONTH),
                            eventDay.getCalendar().get(Calendar.DAY_OF_MONTH));
                    // Adding to DAY_OF_YEAR rolls over into the next month or year, so a span that
                    // starts on 30 December continues into January.
                    c.add(Calendar.DAY_OF_YEAR, i);
                    EventDay day = new EventDay(c, R.drawable.ic_tint_solid);
                    events.add(day);
                    db.updateOrInsertDate(c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.YEAR));
                }

            } else {
                // Only the clicked day is unmarked, not the rest of its span.
                Calendar c = eventDay.getCalendar();
                events.remove(eventDay);
                db.setDateUnselected(c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.YEAR));
            }
            // The calendar is handed the list again so that it redraws, and the prediction is
            // recomputed from db after the change.
            calendarView.setEvents(events);
            getNextPeriod();
            }
        });
        tvPeriodResult = root.findViewById(R.id.tvPeriodResult);
        imvConfig = root.findViewById(R.id.imvConfig);
        imvConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeriodDialog dialog = new PeriodDialog(getContext(), HomeFragment.this);
                dialog.show();
            }
        });

        imvProfile = root.findViewById(R.id.imvProfile);
        // Loads the saved profile photo; any failure, such as no file yet on first run, is
        // swallowed and the layout's default image stays.
        try {
            ContextWrapper cw = new ContextWrapper(getContext());
            File directory = cw.getDir("profile", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdir();
            }
            File mypath=new File(directory,"profile.png");
            FileInputStream in = new FileInputStream(mypath);
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            Glide
                    .with(getContext())
                    .asBitmap()
                    .load(bm)
                    .centerCrop()
                    .into(imvProfile);
        } catch (Exception e) {

        }
        imvUserConfig = root.findViewById(R.id.imvUserConfig);
        imvUserConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets mGetContent so it can start the image picker, and the picked
                // image comes back to the callback below.
                userConfigDialog = new UserConfigDialog(getContext(),
                                        HomeFragment.this, profileItem, mGetContent);
                userConfigDialog.show();
            }
        });


        loadData();

        // Listens for the step broadcast; a missing "step_counter_value" extra reads as 0 steps.
        IntentFilter intentFilterStepCounting = new IntentFilter();
        intentFilterStepCounting.addAction("steps_counter_broadcast");
        stepCountingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int step = intent.getIntExtra("step_counter_value", 0);
                // Writes into the shared record so loadData shows the latest count after a resume.
                stepRecordItem.setStepNum(step);
                double caloryBurn = Utils.getCaloryBurned(step);
                double distances = Utils.getDistance(step);
                fitChart.setValue(step, false);
                fitCalories.setValue((float)caloryBurn, false);
                fitDistances.setValue((float)distances, false);
                tvCurrentSteps.setText(step + " " + getString(R.string.steps_today));
                tvCaloryBurned.setText(new DecimalFormat("##.##").format(caloryBurn) + " " + getString(R.string.calories_burn));
                tvDistance.setText(new DecimalFormat("##.##").format(distances) + " " + getString(R.string.km_distances));
            }
        };
        // Registered on the context and paired with the unregister in onDestroyView.
        getContext().registerReceiver(stepCountingReceiver, intentFilterStepCounting);
    }

    // The receiver belongs to this view; a new view registers its own.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(stepCountingReceiver);
    }

    /**
     * Refills every view from the shared records and db: step figures, the sleep bar, the sleep
     * time, the calendar events and the prediction, then scrolls to the top.
     */
    private void loadData() {
        int step = stepRecordItem.getStepNum();
        double caloryBurn = Utils.getCaloryBurned(step);
        double distances = Utils.getDistance(step);
        tvCurrentSteps.setText(step + " " + getString(R.string.steps_today));
        tvCaloryBurned.setText(new DecimalFormat("##.##").format(caloryBurn) + " " + getString(R.string.calories_burn));
        tvDistance.setText(new DecimalFormat("##.##").format(distances) + " " + getString(R.string.km_distances));
        fitChart.setValue(step);
        fitCalories.setValue((float)caloryBurn);
        fitDistances.setValue((float)distances);

        int sleepNum = sleepRecordItem.getSleepNum();
        // Sleep is in seconds and is measured against 8 hours (28800 s), then scaled to the bar's
        // 70 segments; for example, 6 h = 21600 s gives 0.75, then 75, then 52.5, so 52 segments
        // are filled. Anything over 8 hours fills all 70.
        float sleepRatio = 1f * sleepNum / (8 * 3600);
        sleepRatio = sleepRatio * 100;
        sleepRatio = sleepRatio * 70 / 100;
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < 70; i++) {
            if(i < (int)sleepRatio) {
                segments.add(new Segment(0, 100, "Low", Color.parseColor("#945db1")));
            } else {
                segments.add(new Segment(0, 100, "Low", Color.parseColor("#f0f0f0")));
            }
        }
        sleepBar.setSegments(segments);

        // The seconds are treated as an offset from the epoch and formatted in GMT so the local
        // time zone adds no shift; for example, 27000 s shows as 07:30:00.
        Date d = new Date(((long)sleepRecordItem.getSleepNum()) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        tvSleepResult.setText("Your bed time today: " + sdf.format(d));
        // A new list on each load keeps repeated resumes from adding the same days twice.
        events = new ArrayList<>();

        List<CalendarItem> dates = db.getAllDates();
        for(CalendarItem item : dates) {
            Calendar c2 = Calendar.getInstance();
            // The month is stored as Calendar's zero-based value, the same way onDayClick writes
            // it, so it is passed to set unchanged.
            c2.set(item.getYear(), item.getMonth(), item.getDate());
            EventDay day = new EventDay(c2, R.drawable.ic_tint_solid);
            events.add(day);
        }
        calendarView.setEvents(events);
        getNextPeriod();
        ScrollView scrollView = root.findViewById(R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onPauseFragment() {

    }

    private void getNextPeriod() {
        // Predicts the next period as the date from db.getLatestDate plus (cycle length − period
        // length); for example, 10 March with cycle 28 and period 5 gives 2 April, shown as "2/4/"
        // and the year, because the zero-based month is shown plus one.
        CalendarItem calendarItem = db.getLatestDate();
        if(calendarItem != null) {
            Calendar c = Calendar.getInstance();
            c.set(calendarItem.getYear(), calendarItem.getMonth(), calendarItem.getDate());
            c.add(Calendar.DAY_OF_YEAR, Utils.getCycleLength(getContext()) - Utils.getPeriodLength(getContext()));
            String result = getString(R.string.period_result_2) + ": ";
            result += "" + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
            tvPeriodResult.setText(result);
            Calendar c2 = Calendar.getInstance();
            // The year is compared first, so a January prediction lies ahead of a December day.
            if(c.get(Calendar.YEAR) > c2.get(Calendar.YEAR)
                    || c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR)) {
                // The alarm fires at hour 9 of the predicted day; minutes and seconds keep the
                // current time from Calendar.getInstance.
                c.set(Calendar.HOUR_OF_DAY, 9);
                Intent intent = new Intent(getContext(), NotificationReceiver.class);
                intent.putExtra("notification_type", 3);
                // The fixed request code 5 with FLAG_UPDATE_CURRENT gives back the same
                // PendingIntent each time, so AlarmManager.set replaces the earlier alarm instead
                // of adding another; type 3 tags the broadcast for NotificationReceiver.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }

        } else {
            // No stored dates means there is nothing to predict from, so a fallback text is shown
            // and no alarm is set.
            tvPeriodResult.setText(getString(R.string.period_result_1));
        }
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * registerForActivityResult requires; GetContent takes a MIME type string when launched and
     * returns the picked Uri, or null if the user cancels.
     */
    ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // Handle the returned Uri
                    if(uri != null) {
                        try {
                            // The picked image is shown in this fragment and in the open config
                            // dialog, then saved, and any failure is only printed;
                            // userConfigDialog has been set because that dialog holds the
                            // launcher.
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(Utils.getThumbnail(getContext(), uri))
                                    .centerCrop()
                                    .into(imvProfile);
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(Utils.getThumbnail(getContext(), uri))
                                    .centerCrop()
                                    .into(userConfigDialog.imvProfile);
                            // Saved to the same profile.png that onViewCreated loads, so the photo
                            // survives the next launch.
                            saveBitmap(Utils.getThumbnail(getContext(), uri));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

    @Override
    public void onResumeFragment() {
        // Called when the host brings this page back, so the step count, sleep figures and
        // calendar reflect changes made elsewhere.
        loadData();
    }

    @Override
    public void periodDialogOkClick(int period, int cycle) {
        // The new lengths are stored, then the shown prediction and alarm are recomputed with them.
        Utils.setPeriodLength(getContext(), period);
        Utils.setCycleLength(getContext(), cycle);
        getNextPeriod();
    }

    @Override
    public void onSaveProfile(ProfileItem item) {
        // Swaps in the new item, stores it through profileModel and resets the chart maximums and
        // target labels; the current values on the charts are not recomputed here.
        profileItem = item;
        profileModel.updateProfile(item);
        tvName.setText(item.getName());
        fitChart.setMaxValue(item.getTargetStep());
        fitDistances.setMaxValue(Utils.getDistance(item.getTargetStep()));
        fitCalories.setMaxValue((float)Utils.getCaloryBurned(item.getTargetStep()));
        tvMaxCalories.setText(String.format("%.1f",Utils.getCaloryBurned(item.getTargetStep())));
        tvMaxSteps.setText(String.valueOf(item.getTargetStep()));
        tvMaxDistances.setText(String.format("%.1f", Utils.getDistance(item.getTargetStep())));
    }

    /**
     * Overwrites profile.png in the private "profile" directory; PNG is lossless, so the quality
     * of 100 has no effect, and failures are only logged under SAVE_IMAGE.
     */
    private void saveBitmap(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getContext());

        File directory = cw.getDir("profile", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdir();
        }
        File mypath=new File(directory,"profile.png");
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }
    }
}
