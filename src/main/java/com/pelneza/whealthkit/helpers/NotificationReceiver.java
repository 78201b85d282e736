/*
 * Each broadcast builds its text from fresh database reads through StepRecordModel and
 * ProfileModel. It then posts the notification on the channel that Utils creates.
 */
package com.pelneza.whealthkit.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.StepRecordModel;

/**
 * Posts the notification an alarm asks for by its "notification_type": 1 the evening step
 * summary, 2 the morning reminder with yesterday's steps, 3 the period reminder.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and reaches the early return, as does any unknown number, so
        // nothing is posted.
        int type = intent.getIntExtra("notification_type", 0);
        String text;
        if (type == 1) {
            text = context.getString(R.string.notification_summary,
                    new StepRecordModel(context).getCurrentStepsRecord().getStepNum(),
                    new ProfileModel(context).getProfile().getTargetStep());
        } else if (type == 2) {
            text = context.getString(R.string.notification_reminder,
                    new StepRecordModel(context).getYesterdayStepsRecord().getStepNum());
        } else if (type == 3) {
            text = context.getString(R.string.notification_period);
        } else {
            return;
        }
        // On Android 8 and later the channel must already exist, through
        // Utils.createNotificationChannel, for the notification to show. Auto-cancel removes it
        // when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utils.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true);
        // The type is used as the notification id, so a new notification of the same type replaces
        // the old one, while different types stay side by side.
        NotificationManagerCompat.from(context).notify(type, builder.build());
    }
}
