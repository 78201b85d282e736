/*
 * Holds one day's sleep value: the row id, the sleep number and the date text, which
 * SleepRecordModel writes in yyyy-MM-dd form.
 */
package com.pelneza.whealthkit.models;

public class SleepRecordItem {
    private int id;
    private int sleepNum;
    private String date;

    public SleepRecordItem(int id, int sleepNum, String date) {
        this.id = id;
        this.sleepNum = sleepNum;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSleepNum() {
        return sleepNum;
    }

    public void setSleepNum(int sleepNum) {
        this.sleepNum = sleepNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
