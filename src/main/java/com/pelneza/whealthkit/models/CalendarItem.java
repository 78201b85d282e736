package com.pelneza.whealthkit.models;

/**
 * One row of the calendar table. The month is zero-based, as Calendar gives it.
 */
public class CalendarItem {
    private int id;
    private int year;
    private int month;
    private int date;
    private int selected;

    public CalendarItem(int id, int year, int month, int date, int selected) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.date = date;
        this.selected = selected;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }
}
