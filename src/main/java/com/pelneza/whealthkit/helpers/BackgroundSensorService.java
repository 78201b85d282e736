/*
 * The service listens to the accelerometer from onCreate until onDestroy and turns each sharp rise
 * in the reading's magnitude into one stored and broadcast step. onCreate reads the profile only
 * once, so a changed sensor setting takes effect only when the service is created again.
 * onSensorChanged carries the peak flag and the last counted timestamp from one event to the next
 * and calls addStep for each step it accepts. addStep reads, increments and writes today's row
 * through StepRecordModel. START_STICKY asks the system to recreate the service after it has been
 * killed.
 */
package com.pelneza.whealthkit.helpers;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

/**
 * Counts steps from the accelerometer. A step is a rise of the acceleration above gravity past
 * the threshold that the profile's sensor setting gives, at most one per MIN_STEP_INTERVAL; each
 * is added to today's row and broadcast as "steps_counter_broadcast".
 */
public class BackgroundSensorService extends Service implements SensorEventListener {
    /**
     * 250,000,000 ns is a quarter of a second, so at most four steps a second can count.
     */
    private static final long MIN_STEP_INTERVAL = 250000000L; // nanoseconds
    /**
     * A lower sensitivity needs a bigger rise above gravity before a step counts: 6 for low, 3.5
     * for medium and 2 for high, in the sensor's m/s².
     */
    private static final float LOW_THRESHOLD = 6f;
    private static final float MEDIUM_THRESHOLD = 3.5f;
    private static final float HIGH_THRESHOLD = 2f;

    private SensorManager sensorManager;
    private StepRecordModel stepRecordModel;
    private float threshold;
    /**
     * True from the moment the reading crosses the threshold until it falls below half of it, so
     * one swing of the body gives one step and not several.
     */
    private boolean peak = false;
    private long lastStep = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        stepRecordModel = new StepRecordModel(this);
        String sensor = new ProfileModel(this).getProfile().getSensor();
        // Any sensor text other than the low and high strings falls through to the medium
        // threshold.
        if (sensor.equalsIgnoreCase(getString(R.string.low))) {
            threshold = LOW_THRESHOLD;
        } else if (sensor.equalsIgnoreCase(getString(R.string.hight))) {
            threshold = HIGH_THRESHOLD;
        } else {
            threshold = MEDIUM_THRESHOLD;
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // At rest the magnitude is near gravity and this gives about 0. For example, (0, 3, 14)
        // gives sqrt(205) ≈ 14.32, minus 9.81 ≈ 4.51, which passes the medium threshold but not
        // the low one.
        float acceleration = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration > threshold) {
            // A step counts only on the rising edge and only once the interval has passed. Because
            // lastStep starts at 0, the first crossing counts.
            if (!peak && event.timestamp - lastStep >= MIN_STEP_INTERVAL) {
                lastStep = event.timestamp;
                addStep();
            }
            // The flag is set even when the interval refused the step, so the same crest cannot
            // count a moment later.
            peak = true;
        } else if (acceleration < threshold / 2) {
            peak = false;
        }
    }

    // Today's row is asked for afresh, so a step after midnight counts for the new day.
    private void addStep() {
        StepRecordItem stepRecordItem = stepRecordModel.getCurrentStepsRecord();
        stepRecordItem.setStepNum(stepRecordItem.getStepNum() + 1);
        stepRecordModel.updateSteps(stepRecordItem);
        Intent intent = new Intent("steps_counter_broadcast");
        intent.putExtra("step_counter_value", stepRecordItem.getStepNum());
        sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
