/*
 * Every method is static and keeps no state of its own. Settings go to the one private
 * SharedPreferences file, and each apply() writes in the background. dateToString and stringToDate
 * are inverses over the yyyy-MM-dd pattern. isNewDay joins the stored last day to the two record
 * models.
 */
package com.pelneza.whealthkit.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordModel;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: stored settings, unit conversions, dates in the
 * yyyy-MM-dd form the record models store, and small dialogs.
 */
public class Utils {
    /**
     * NotificationReceiver posts on this id, so createNotificationChannel must have run before
     * that on Android 8 and later.
     */
    public static final String CHANNEL_ID = "whealthkit";
    private static final String PREFERENCES = "whealthkit";
    private static final int THUMBNAIL_SIZE = 256;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, and older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Returns true when the date changed since the last call; it then remembers the new date and
     * starts today's step and sleep rows.
     */
    public static boolean isNewDay(Context context) {
        String today = dateToString(new Date());
        // On the very first call the stored default "" never equals a date, so the result is true.
        if (today.equals(preferences(context).getString("last_day", ""))) {
            return false;
        }
        preferences(context).edit().putString("last_day", today).apply();
        // Only the side effect of these calls is wanted, and the returned records are discarded.
        new StepRecordModel(context).getCurrentStepsRecord();
        new SleepRecordModel(context).getCurrentSleepsRecord();
        return true;
    }

    public static int dpToPx(int dp, Context context) {
        // For example, 16 dp at a density of 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // about 0.04 kcal a step
    public static double getCaloryBurned(int steps) {
        // For example, 10,000 steps give 400 kcal.
        return steps * 0.04;
    }

    // a stride of 0.762 m, in km
    public static float getDistance(int steps) {
        // For example, 10,000 steps give 7.62 km.
        return steps * 0.762f / 1000;
    }

    public static int getPeriodLength(Context context) {
        // Until it is set, the period length reads as 5 days, and the cycle length below reads as
        // 28.
        return preferences(context).getInt("period_length", 5);
    }

    public static void setPeriodLength(Context context, int length) {
        preferences(context).edit().putInt("period_length", length).apply();
    }

    public static int getCycleLength(Context context) {
        return preferences(context).getInt("cycle_length", 28);
    }

    public static void setCycleLength(Context context, int length) {
        preferences(context).edit().putInt("cycle_length", length).apply();
    }

    /**
     * Decodes the picked image scaled down by a power of two, so its longer side is near
     * THUMBNAIL_SIZE.
     */
    public static Bitmap getThumbnail(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size. The stream is opened a second time because
        // this decode has already consumed the first one.
        options.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        }
        // For example, 3000×2000 gives 3000/256 = 11, whose highest power of two is 8, so the
        // image decodes at 375×250. Anything up to 511 on its longer side decodes at full size. If
        // the size cannot be read, outWidth is -1 and the max keeps the sample at 1.
        options.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE));
        options.inJustDecodeBounds = false;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    public static void setLanguage(Context context, String language) {
        preferences(context).edit().putString("language", language).apply();
    }

    // null until a language is saved on the profile tab
    public static String getLanguage(Context context) {
        return preferences(context).getString("language", null);
    }

    public static boolean getPremium(Context context) {
        return preferences(context).getBoolean("premium", false);
    }

    public static void setPremium(Context context, boolean premium) {
        preferences(context).edit().putBoolean("premium", premium).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, and the result is false.
        return info != null && info.isConnected();
    }

    public static void showDialogMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static String dateToString(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language is, so the stored strings
        // match those made on other days.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static Calendar stringToDate(String date) {
        // The parsed date lands at midnight in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            // The unchecked exception carries the string that failed to parse as its message.
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }

    // value as a whole percentage of total
    public static int getPercentage(float total, float value) {
        // For example, total 8000 and value 6000 give 75. The cast truncates, so 7999 gives 99. A
        // total of 0 gives Integer.MAX_VALUE for a positive value and 0 for a value of 0.
        return (int) (value * 100 / total);
    }
}
