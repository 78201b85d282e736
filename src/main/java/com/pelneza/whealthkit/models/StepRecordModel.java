/*
 * Keeps one row of step counts per day in the steps table, keyed in practice by a yyyy-MM-dd date
 * string. getCurrentStepsRecord and getYesterdayStepsRecord each make sure their day has a row by
 * inserting a zero count and reading again. Callers therefore get an item with a stored id to
 * update. Saving goes through updateOrInsertSteps or updateSteps by that id. The week and month
 * readers filter with SQLite date functions and do not sort.
 */
package com.pelneza.whealthkit.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneza.whealthkit.helpers.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StepRecordModel extends DBHelper {
    public static final String STEPS_TABLE_NAME = "steps";
    public static final String STEPS_COLUMN_ID = "id";
    public static final String STEPS_COLUMN_DATE = "date";
    public static final String STEPS_COLUMN_STEPS = "step_num";

    public StepRecordModel(Context context) {
        super(context);
    }

    /**
     * Finds the row by exact string match on date, but updateSteps then writes to the row with the
     * item's own id, not the row found. The item must carry the stored id, as one returned by
     * getCurrentStepsRecord does.
     */
    public void updateOrInsertSteps(StepRecordItem stepRecordItem){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + STEPS_TABLE_NAME + " "
                + "where date=?", new String[] { String.valueOf(stepRecordItem.getDate()) } );
        if(res.getCount() > 0){
            res.moveToFirst();
            updateSteps(stepRecordItem);
        }else{
            insertSteps(stepRecordItem);
        }
        res.close();
    }

    /**
     * Writes only step_num and date, so the item's id is not used. Always returns true.
     */
    public boolean insertSteps(StepRecordItem stepRecordItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STEPS_COLUMN_STEPS, stepRecordItem.getStepNum());
        contentValues.put(STEPS_COLUMN_DATE, stepRecordItem.getDate());
        db.insert(STEPS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Replaces step_num and date on the row whose id equals the item's id; the id column stays as
     * it is. Always returns true.
     */
    public boolean updateSteps(StepRecordItem stepRecordItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STEPS_COLUMN_STEPS, stepRecordItem.getStepNum());
        contentValues.put(STEPS_COLUMN_DATE, stepRecordItem.getDate());
        db.update(STEPS_TABLE_NAME, contentValues, STEPS_COLUMN_ID + " = ? ", new String[] { Integer.toString(stepRecordItem.getId()) } );
        return true;
    }

    /**
     * Calendar.add on DAY_OF_YEAR rolls over month and year ends, so on the first day of a month
     * this asks for the last day of the month before. Locale.US keeps the digits in the ASCII form
     * the rows are stored in.
     */
    public StepRecordItem getYesterdayStepsRecord(){
        StepRecordItem stepRecordItem;
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String yesterday = simpleDateFormat.format(cal.getTime());
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + STEPS_TABLE_NAME + " " +
                "where date(date)=date('" + yesterday + "')", null );

        if (res.getCount() > 0) {
            res.moveToFirst();
            stepRecordItem = new StepRecordItem(res.getInt(res.getColumnIndex(STEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(STEPS_COLUMN_STEPS)), res.getString(res.getColumnIndex(STEPS_COLUMN_DATE)));
            res.close();
        } else {
            res.close();
            // no record for yesterday yet: create an empty one and read it back
            insertSteps(new StepRecordItem(0, 0, yesterday));
            return getYesterdayStepsRecord();
        }

        return stepRecordItem;
    }

    /**
     * Same lookup as getYesterdayStepsRecord, but for today. date() on both sides lets a stored
     * value that has a time of day still match the day.
     */
    public StepRecordItem getCurrentStepsRecord(){
        StepRecordItem stepRecordItem;
        Calendar cal = Calendar.getInstance(); // creates calendar
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String now = simpleDateFormat.format(cal.getTime());
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + STEPS_TABLE_NAME + " " +
                        "where date(date)=date('" + now + "')", null );

        if (res.getCount() > 0) {
            res.moveToFirst();
            stepRecordItem = new StepRecordItem(res.getInt(res.getColumnIndex(STEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(STEPS_COLUMN_STEPS)), res.getString(res.getColumnIndex(STEPS_COLUMN_DATE)));
            res.close();
        } else {
            res.close();
            // no record for today yet: create an empty one and read it back
            insertSteps(new StepRecordItem(0, 0, now));
            return getCurrentStepsRecord();
        }

        return stepRecordItem;
    }

    /**
     * Worked key: for a Wednesday, minus 6 days reaches the Thursday before, and weekday 1 then
     * advances to the Monday two days before that Wednesday. A Sunday goes back to the Monday six
     * days earlier, and a Monday maps to itself, so each Monday to Sunday week shares one key. A
     * date SQLite cannot parse gives NULL and an empty list.
     */
    public ArrayList<StepRecordItem> getCurrentWeekStepsRecord(String date){
        ArrayList<StepRecordItem> stepRecordItems = new ArrayList<StepRecordItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows match when their week starts on the same Monday as date's week: other years stay
        // out, and a week that spans New Year keeps the days on both sides of it.
        Cursor res =  db.rawQuery( "select * from " + STEPS_TABLE_NAME + " " +
                "where date(date, '-6 days', 'weekday 1') = date(?, '-6 days', 'weekday 1')" , new String[] { String.valueOf(date) } );

        // looping through all rows and adding to list
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            StepRecordItem stepRecordItem = new StepRecordItem(res.getInt(res.getColumnIndex(STEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(STEPS_COLUMN_STEPS)), res.getString(res.getColumnIndex(STEPS_COLUMN_DATE)));
            stepRecordItems.add(stepRecordItem);
            res.moveToNext();
        }
        res.close();

        return stepRecordItems;
    }

    /**
     * Example: a date in month 03 of year Y gives Y-03 on both sides, so every row from that month
     * of that year is returned. A date SQLite cannot parse gives NULL, and the list comes back
     * empty.
     */
    public ArrayList<StepRecordItem> getCurrentMonthStepsRecord(String date){
        ArrayList<StepRecordItem> stepRecordItems = new ArrayList<StepRecordItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        // %Y-%m gives the year and the two-digit month, so rows match on the month of that year.
        Cursor res =  db.rawQuery( "select * from " + STEPS_TABLE_NAME + " " +
                "where strftime('%Y-%m', date) = strftime('%Y-%m', ?)" , new String[] { String.valueOf(date) } );

        // looping through all rows and adding to list
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            StepRecordItem stepRecordItem = new StepRecordItem(res.getInt(res.getColumnIndex(STEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(STEPS_COLUMN_STEPS)), res.getString(res.getColumnIndex(STEPS_COLUMN_DATE)));
            stepRecordItems.add(stepRecordItem);
            res.moveToNext();
        }
        res.close();

        return stepRecordItems;
    }

}
