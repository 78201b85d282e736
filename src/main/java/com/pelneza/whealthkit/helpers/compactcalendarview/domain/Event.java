package com.pelneza.whealthkit.helpers.compactcalendarview.domain;

/**
 * One day's mark on the CompactCalendarView: its colour (a colour resource id), the moment it
 * falls on, and the day's share of the goal in percent.
 */
public class Event {
    private final int color;
    private final long timeInMillis;
    private final int percentage;

    public Event(int color, long timeInMillis, int percentage) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.percentage = percentage;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getPercentage() {
        return percentage;
    }
}
