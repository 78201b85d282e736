package com.pelneza.whealthkit.models;

/**
 * Holds one day's step count. The date is the yyyy-MM-dd string that StepRecordModel uses to
 * find a day's row.
 */
public class StepRecordItem {
    private int id;
    private int stepNum;
    private String date;

    public StepRecordItem(int id, int stepNum, String date) {
        this.id = id;
        this.stepNum = stepNum;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
