/*
 * Callbacks that receive an android.text.format.Time on each minute tick and on each second tick.
 */
package com.pelneza.whealthkit.listeners;

import android.text.format.Time;

public interface OnClockTickListner {
    void OnMinuteTick(Time time);
    void OnSecondTick(Time time);
}
