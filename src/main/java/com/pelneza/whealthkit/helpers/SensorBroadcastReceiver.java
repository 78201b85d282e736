package com.pelneza.whealthkit.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneza.whealthkit.models.ProfileModel;

/**
 * Reached by the hourly alarm: starts the step sensor service again while the stored profile
 * says a workout is running.
 */
public class SensorBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new ProfileModel(context).getProfile().getIsSensor() == 1) {
            context.startService(new Intent(context, BackgroundSensorService.class));
        }
    }
}
