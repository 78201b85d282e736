/*
 * Construction already schedules the first tick, one interval later; each run of the Runnable
 * posts itself again, so ticks continue until StopTick removes the pending post. The seconds
 * counter lives across ticks and decides when the minute callback fires. Listeners added after
 * ticking has begun get only the ticks that follow.
 */
package com.pelneza.whealthkit.helpers;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

import com.pelneza.whealthkit.listeners.OnClockTickListner;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticks on the main thread every interval seconds until StopTick: each tick reaches
 * OnSecondTick, and every sixtieth second since the start reaches OnMinuteTick.
 */
public class Clock {
    private final Handler handler;
    private final int interval;
    private final List<OnClockTickListner> listeners = new ArrayList<>();
    private int seconds = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds += interval;
            Time time = new Time();
            time.setToNow();
            for (OnClockTickListner listener : listeners) {
                listener.OnSecondTick(time);
                // With an interval that does not divide 60, such as 7, the count reaches a
                // multiple of 60 only every 420 seconds.
                if (seconds % 60 == 0) {
                    listener.OnMinuteTick(time);
                }
            }
            // The repost happens after the listeners have run, so each period also includes their
            // run time.
            handler.postDelayed(this, interval * 1000L);
        }
    };

    public Clock(Context context, int interval) {
        this.handler = new Handler(context.getMainLooper());
        this.interval = interval;
        handler.postDelayed(tick, interval * 1000L);
    }

    public void AddClockTickListner(OnClockTickListner listener) {
        listeners.add(listener);
    }

    public void StopTick() {
        handler.removeCallbacks(tick);
    }
}
