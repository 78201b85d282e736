/*
 * Runs a workout screen: one button toggles a step-sensor session, and the screen shows steps,
 * calories and distance plus a three-row phase list timed by a minute clock. Starting a session
 * sets the profile's sensor flag to 1 and saves it, starts BackgroundSensorService, schedules an
 * hourly broadcast to SensorBroadcastReceiver and a daily notification alarm, then starts the
 * clock; pausing undoes each of these. Step counts arrive as "steps_counter_broadcast" intents,
 * are written into the shared StepRecordItem and shown on screen. The profile and record objects
 * come from MainActivity and are shared with it, and the saved sensor flag is how a recreated view
 * knows a session is still running. onViewCreated must build the adapter before startClockTimer
 * and loadData, because both index rows 0 to 2 of its list.
 */
package com.pelneza.whealthkit.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.MainActivity;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.WorkoutReportActivity;
import com.pelneza.whealthkit.adapters.StepListAdapter;
import com.pelneza.whealthkit.helpers.BackgroundSensorService;
import com.pelneza.whealthkit.helpers.Clock;
import com.pelneza.whealthkit.helpers.NotificationReceiver;
import com.pelneza.whealthkit.helpers.SensorBroadcastReceiver;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;
import com.pelneza.whealthkit.listeners.OnClockTickListner;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.StepItem;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;
import com.realpacific.clickshrinkeffect.ClickShrinkEffect;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Besides the normal fragment callbacks, FragmentLifecycle adds onResumeFragment, which reloads
 * the display from the shared profile and record objects.
 */
public class WorkoutFragment extends Fragment implements FragmentLifecycle {
    private View root;
    private RecyclerView recyclerViewSteps;
    StepListAdapter adapter;
    ArrayList<StepItem> data;
    private TextView tvSteps, tvCalory, tvRoad, tvGo;
    private TextView tvReport;
    private ImageView imvStart, imvPause;
    private ImageView heartbeat;
    private AnimatedVectorDrawable animation;
    private Drawable drawable;
    /**
     * True while a session runs. It mirrors the profile's saved sensor flag, and the heartbeat
     * callback reads it to decide whether to replay the animation.
     */
    private boolean isTrigger = false;
    private ProfileItem profileItem;
    private ProfileModel profileModel ;
    private StepRecordItem stepRecordItem;
    private StepRecordModel stepRecordModel;
    private int targetSteps;
    /**
     * Last step count shown. The broadcast receiver falls back to it when an intent has no step
     * extra.
     */
    private int steps = 0;
    /**
     * Clock ticks since startClockTimer last ran. It cycles within the phase boundaries below
     * instead of growing without limit.
     */
    private int currentMinutes = 0;
    /**
     * Phase boundaries in minutes: warm-up ends at 5, speed-up ends at 25, and slow-down ends at
     * 30.
     */
    private final int STEP_1=5;
    private final int STEP_2=25;
    private final int STEP_3=30;
    private Clock clock;
    private BroadcastReceiver stepCounterBroadcastReceiver;

    public WorkoutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the layout is not attached to the container here; the fragment manager
        // adds the returned view itself.
        return inflater.inflate(R.layout.fragment_workout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        this.root = rootView;
        // Takes the activity's own model and item objects, so any change made here, such as a step
        // count or the sensor flag, is seen by the activity through the same instances.
        this.profileModel = ((MainActivity)getActivity()).profileModel;
        this.profileItem = ((MainActivity)getActivity()).profileItem;
        this.stepRecordModel = ((MainActivity)getActivity()).stepRecordModel;
        this.stepRecordItem = ((MainActivity)getActivity()).stepRecordItem;

        tvSteps = root.findViewById(R.id.tvSteps);
        tvCalory = root.findViewById(R.id.tvCalory);
        tvRoad = root.findViewById(R.id.tvRoad);
        // Placeholder text showing 0 against the profile's target. loadData replaces it with the
        // stored step count later in this method.
        tvSteps.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">0</font></big></b><small>/" + String.valueOf(this.profileItem.getTargetStep())  + "</small>"));
        tvCalory.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">0</font></big></b><small> kcal</small>"));
        tvRoad.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">0.0</font></big></b><small> km</small>"));

        this.heartbeat = root.findViewById(R.id.heartbeat);
        this.tvGo = root.findViewById(R.id.tvGo);
        this.imvPause = root.findViewById(R.id.imvPause);
        this.imvStart = root.findViewById(R.id.imvStart);
        this.imvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between starting and pausing a session, and each branch flips isTrigger
                // first.
                if(isTrigger == false){
                    isTrigger = true;
                    imvPause.setVisibility(View.VISIBLE);
                    tvGo.setVisibility(View.INVISIBLE);
                    //start animation
                    if (drawable instanceof AnimatedVectorDrawable) {
                        animation.start();
                        heartbeat.setVisibility(View.VISIBLE);
                    }

                    //update sensor status to 1(sensor is running)
                    profileItem.setIsSensor(1);
                    // Saving the flag lets a recreated view restart the service and clock (see the
                    // isSensor check below) without another tap.
                    profileModel.updateProfile(profileItem);
                    //start sensor service
                    Intent startServiceIntent = new Intent(getContext(), BackgroundSensorService.class);
                    getContext().startService(startServiceIntent);
                    //start hourly alarm for the sensor receiver
                    AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getContext(), SensorBroadcastReceiver.class);
                    // Request code 2 and the receiver class identify this PendingIntent. The pause
                    // branch builds an identical one so it can cancel the same alarm.
                    PendingIntent sensorPendingIntent = PendingIntent.getBroadcast(getContext(), 2, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    // The first broadcast is due at once, then roughly hourly. Inexact repeating
                    // lets the system shift deliveries to batch them.
                    manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),AlarmManager.INTERVAL_HOUR,sensorPendingIntent);
                    //start timer retrigger
                    startClockTimer();
                    // create notification broadcast receiver every 10 pm
                    Calendar calendar = Calendar.getInstance();
                    // The first alarm is at 10 pm today, or tomorrow once that has passed, then
                    // once a day.
                    calendar.set(Calendar.HOUR_OF_DAY, 22);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    if (calendar.before(Calendar.getInstance())) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    Intent intent_receiver = new Intent(getContext(), NotificationReceiver.class);
                    intent_receiver.putExtra("notification_type",1);
                    PendingIntent senderReceiver = PendingIntent.getBroadcast(getContext(), 3, intent_receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager notificationTimer = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    // Request code 3 identifies this alarm. The notification_type extra is not
                    // used when PendingIntents are matched, so the pause branch can cancel the
                    // alarm with any intent aimed at the same receiver class.
                    notificationTimer.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, senderReceiver);



                }else{
                    isTrigger = false;
                    imvPause.setVisibility(View.INVISIBLE);
                    tvGo.setVisibility(View.VISIBLE);
                    //stop animation
                    if (drawable instanceof AnimatedVectorDrawable) {
                        animation.stop();
                        heartbeat.setVisibility(View.INVISIBLE);
                    }
                    //update sensor status to 0(sensor is not running)
                    profileItem.setIsSensor(0);
                    profileModel.updateProfile(profileItem);
                    //stop service
                    Intent startServiceIntent = new Intent(getContext(), BackgroundSensorService.class);
                    // Stops the same service class that the start branch launched.
                    getContext().stopService(startServiceIntent);
                    //stop hourly alarm for the sensor receiver
                    AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getContext(), SensorBroadcastReceiver.class);
                    PendingIntent sensorPendingIntent = PendingIntent.getBroadcast(getContext(), 2, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    manager.cancel(sensorPendingIntent);
                    // Cancels the PendingIntent itself as well as the alarm, so the token is
                    // dropped and not left reusable.
                    sensorPendingIntent.cancel();
                    //stop timer retrigger
                    clock.StopTick();
                    // Cleared so that onDestroyView does not stop a clock that is already stopped.
                    clock = null;
                    // With the session paused, no phase row stays highlighted.
                    data = adapter.getListdata();
                    data.get(0).setSelected(false);
                    data.get(1).setSelected(false);
                    data.get(2).setSelected(false);
                    adapter.notifyDataSetChanged();

                    // cancel the daily notification alarm
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 9);
                    Intent intent_receiver = new Intent(getContext(), NotificationReceiver.class);
                    intent_receiver.putExtra("notification_type",1);
                    PendingIntent senderReceiver = PendingIntent.getBroadcast(getContext(), 3, intent_receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager notificationTimer = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    // Cancels the daily notification alarm through the same request code, 3, and
                    // the same receiver class.
                    notificationTimer.cancel(senderReceiver);



                }

            }
        });
        new ClickShrinkEffect(imvStart);

        // The phase list always holds exactly three rows, so vertical scrolling is turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Row order matters: index 0 is warm-up, 1 is speed-up and 2 is slow-down, matching the
        // indexes used by the clock and by loadData.
        data = new ArrayList<>();
        data.add(new StepItem("01", getString(R.string.warm_up), "5 "+ getString(R.string.minutes), false));
        data.add(new StepItem("02", getString(R.string.speed_up), "20 "+ getString(R.string.minutes), false));
        data.add(new StepItem("03", getString(R.string.slow_down), "5 "+ getString(R.string.minutes), false));
        recyclerViewSteps = root.findViewById(R.id.recyclerViewSteps);
        adapter = new StepListAdapter(getContext(), data);
        recyclerViewSteps.setHasFixedSize(true);
        recyclerViewSteps.setLayoutManager(layoutManager);
        recyclerViewSteps.setAdapter(adapter);

        // if sensor is running, start it in runtime
        if(profileItem.getIsSensor() == 1){
            //start sensor service
            Intent intent = new Intent(getContext(), BackgroundSensorService.class);
            getContext().startService(intent);

            // start timer
            startClockTimer();
        }

        // create link for view report
        this.tvReport = root.findViewById(R.id.tvReport);
        // Underlining the text makes it look like a link.
        SpannableString content = new SpannableString("View Report");
        content.setSpan(new UnderlineSpan(),0,content.length(),0);
        tvReport.setText(content);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show report activity
                Intent intent = new Intent(getContext(), WorkoutReportActivity.class);
                startActivity(intent);
            }
        });
        // Runs after heartbeat and the adapter are set up, since loadData uses both.
        loadData();

        // create broadcast receiver that updates UI when steps counter data is received
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("steps_counter_broadcast");
        stepCounterBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the previous count if the intent has no step_counter_value extra.
                steps = intent.getIntExtra("step_counter_value",steps);
                // Writing into the shared record lets loadData show the latest count when the
                // fragment is resumed.
                stepRecordItem.setStepNum(steps);
                double caloryBurned = Utils.getCaloryBurned(steps);
                double distance = Utils.getDistance(steps);
                tvSteps.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+ steps +"</font></big></b><small>/"+ targetSteps + "</small>"));
                tvCalory.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+  new DecimalFormat("##.##").format(caloryBurned) + "</font></big></b><small> kcal</small>"));
                tvRoad.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+  new DecimalFormat("##.##").format(distance) + "</font></big></b><small> km</small>"));
            }
        };
        // Registered on the context; onDestroyView unregisters it, so only one receiver is live
        // for each view.
        getContext().registerReceiver(stepCounterBroadcastReceiver,intentFilter);

    }

    // The receiver and the clock belong to this view; a new view registers its own and, during a
    // workout, starts its own clock.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(stepCounterBroadcastReceiver);
        // The clock is null once a session was paused, or if none was ever started for this view.
        if (clock != null) {
            clock.StopTick();
        }
    }


    /**
     * Fills the view from the shared profile and record. It runs once from onViewCreated and again
     * on each onResumeFragment.
     */
    private void loadData(){
        // heartbeat animation restarts 700 ms after each run ends, while the workout runs
        drawable = this.heartbeat.getDrawable();
        // The cast needs the heartbeat image to hold an AnimatedVectorDrawable.
        animation = (AnimatedVectorDrawable) drawable;
        animation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTrigger) {
                            animation.start();
                        }
                    }
                }, 700);
            }
        });

        //check if sensor running yes:show stop icon no:show start icon
        if(profileItem.getIsSensor() == 1){
            // Syncs the button state and isTrigger with the saved flag, for example after another
            // screen changed it.
            isTrigger = true;
            imvPause.setVisibility(View.VISIBLE);
            tvGo.setVisibility(View.INVISIBLE);
            //start animation
            if (drawable instanceof AnimatedVectorDrawable) {
                animation.start();
                heartbeat.setVisibility(View.VISIBLE);
            }
        }else {
            isTrigger = false;
            imvPause.setVisibility(View.INVISIBLE);
            tvGo.setVisibility(View.VISIBLE);
            //stop animation
            if (drawable instanceof AnimatedVectorDrawable) {
                animation.stop();
                heartbeat.setVisibility(View.INVISIBLE);
            }

        }
        // Cached so the broadcast receiver can show the target without reading the profile again.
        targetSteps = this.profileItem.getTargetStep();
        steps = stepRecordItem.getStepNum();
        double caloryBurned = Utils.getCaloryBurned(steps);
        double distance =  Utils.getDistance(steps);
        tvSteps.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+ steps +"</font></big></b><small>/"+ targetSteps  + "</small>"));
        tvCalory.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+  new DecimalFormat("##.##").format(caloryBurned) + "</font></big></b><small> kcal</small>"));
        tvRoad.setText(Html.fromHtml("<b><big><font color=\"#ffffff\">"+  new DecimalFormat("##.##").format(distance) + "</font></big></b><small> km</small>"));
        // Rewrites only each row's labels with the current strings; selection is left to the
        // clock.
        for(int i = 0 ; i < adapter.getListdata().size(); i++){
            StepItem item = adapter.getListdata().get(i);
            if(i == 0){
                item.setDescription(getString(R.string.warm_up));
                item.setTime( "5 "+ getString(R.string.minutes));
            }else if(i ==1){
                item.setDescription(getString(R.string.speed_up));
                item.setTime( "20 "+ getString(R.string.minutes));
            }else if (i ==2){
                item.setDescription(getString(R.string.slow_down));
                item.setTime( "5 "+ getString(R.string.minutes));
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Highlights warm-up, resets the minute count and creates a new Clock whose minute ticks move
     * the highlight between rows.
     */
    private void startClockTimer(){
        // start timer
        data = adapter.getListdata();
        data.get(0).setSelected(true);
        data.get(1).setSelected(false);
        data.get(2).setSelected(false);
        adapter.notifyDataSetChanged();
        currentMinutes = 0;
        // Replaces the field, so clock always refers to the clock created most recently.
        clock = new Clock(getContext(), 1);
        clock.AddClockTickListner(new OnClockTickListner() {
            @Override
            public void OnSecondTick(Time time) {

            }
            @Override
            public void OnMinuteTick(Time time) {
                // Trace: ticks 1–4 keep warm-up, 5–24 show speed-up and 25–29 show slow-down. At
                // 30 the count resets to 5 with speed-up shown, so later cycles run 20 minutes of
                // speed-up and 5 of slow-down, and warm-up appears only once.
                currentMinutes ++;
                if(currentMinutes < STEP_1){
                    data.get(0).setSelected(true);
                    data.get(1).setSelected(false);
                    data.get(2).setSelected(false);
                }else if(currentMinutes < STEP_2){
                    data.get(0).setSelected(false);
                    data.get(1).setSelected(true);
                    data.get(2).setSelected(false);
                }else if(currentMinutes < STEP_3){
                    data.get(0).setSelected(false);
                    data.get(1).setSelected(false);
                    data.get(2).setSelected(true);
                }else if(currentMinutes == STEP_3){
                    currentMinutes = STEP_1;
                    data.get(0).setSelected(false);
                    data.get(1).setSelected(true);
                    data.get(2).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }



        });
    }

    @Override
    public void onResumeFragment() {
        // Refreshes labels, counts and button state from the shared objects each time the host
        // resumes this fragment.
        loadData();
    }

    @Override
    public void onPauseFragment() {

    }
}
