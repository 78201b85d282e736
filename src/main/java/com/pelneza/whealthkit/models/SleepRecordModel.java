/*
 * Reads and writes one row per day of sleep numbers in the sleeps table, keyed in practice by a
 * yyyy-MM-dd date string. getCurrentSleepsRecord makes sure today has a row by inserting an empty
 * one when none exists, so callers get an item with a stored id. They can change its count and
 * save it through updateOrInsertSleeps or updateSleeps. The week and month readers filter the same
 * date column with SQLite date functions and return rows in no set order, since neither query
 * sorts.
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

public class SleepRecordModel extends DBHelper {
    public static final String SLEEPS_TABLE_NAME = "sleeps";
    public static final String SLEEPS_COLUMN_ID = "id";
    public static final String SLEEPS_COLUMN_DATE = "date";
    public static final String SLEEPS_COLUMN_SLEEPS = "sleep_num";

    public SleepRecordModel(Context context) {
        super(context);
    }

    /**
     * Finds the row by exact string match on date, but updateSleeps then targets the item's own
     * id, not the id of the row found. The item must therefore carry the stored id, as one from
     * getCurrentSleepsRecord does.
     */
    public void updateOrInsertSleeps(SleepRecordItem sleepRecordItem){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + SLEEPS_TABLE_NAME + " "
                + "where date=?", new String[] { String.valueOf(sleepRecordItem.getDate()) } );
        if(res.getCount() > 0){
            res.moveToFirst();
            updateSleeps(sleepRecordItem);
        }else{
            insertSleeps(sleepRecordItem);
        }
        res.close();
    }

    /**
     * Writes only sleep_num and date, so the item's id is ignored. Always returns true.
     */
    public boolean insertSleeps(SleepRecordItem sleepRecordItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SLEEPS_COLUMN_SLEEPS, sleepRecordItem.getSleepNum());
        contentValues.put(SLEEPS_COLUMN_DATE, sleepRecordItem.getDate());
        db.insert(SLEEPS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Rewrites sleep_num and date on the row with the item's id, and the id itself never changes.
     * Always returns true.
     */
    public boolean updateSleeps(SleepRecordItem sleepRecordItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SLEEPS_COLUMN_SLEEPS, sleepRecordItem.getSleepNum());
        contentValues.put(SLEEPS_COLUMN_DATE, sleepRecordItem.getDate());
        db.update(SLEEPS_TABLE_NAME, contentValues, SLEEPS_COLUMN_ID + " = ? ", new String[] { Integer.toString(sleepRecordItem.getId()) } );
        return true;
    }

    /**
     * Today is formatted with Locale.US so its digits are ASCII whatever the device locale. date()
     * on both sides lets a stored value with a time of day still match today.
     */
    public SleepRecordItem getCurrentSleepsRecord(){
        SleepRecordItem sleepRecordItem;
        Calendar cal = Calendar.getInstance(); // creates calendar
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String now = simpleDateFormat.format(cal.getTime());
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + SLEEPS_TABLE_NAME + " " +
                "where date(date)=date('" + now + "')", null );

        if (res.getCount() > 0) {
            res.moveToFirst();
            sleepRecordItem = new SleepRecordItem(res.getInt(res.getColumnIndex(SLEEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(SLEEPS_COLUMN_SLEEPS)), res.getString(res.getColumnIndex(SLEEPS_COLUMN_DATE)));
            res.close();
        } else {
            res.close();
            // no record for today yet: create an empty one and read it back
            insertSleeps(new SleepRecordItem(0, 0, now));
            return getCurrentSleepsRecord();
        }

        return sleepRecordItem;
    }

    /**
     * Worked key: for a Wednesday, minus 6 days lands on the Thursday before, and weekday 1 then
     * moves on to the Monday two days before that Wednesday. A Sunday goes back to the Monday six
     * days earlier, and a Monday stays as it is. A date SQLite cannot parse gives NULL, so nothing
     * matches.
     */
    public ArrayList<SleepRecordItem> getCurrentWeekSleepsRecord(String date){
        ArrayList<SleepRecordItem> sleepRecordItems = new ArrayList<SleepRecordItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows match when their week starts on the same Monday as date's week: other years stay
        // out, and a week that spans New Year keeps the days on both sides of it.
        Cursor res =  db.rawQuery( "select * from " + SLEEPS_TABLE_NAME + " " +
                "where date(date, '-6 days', 'weekday 1') = date(?, '-6 days', 'weekday 1')" , new String[] { String.valueOf(date) } );

        // looping through all rows and adding to list
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            SleepRecordItem sleepRecordItem = new SleepRecordItem(res.getInt(res.getColumnIndex(SLEEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(SLEEPS_COLUMN_SLEEPS)), res.getString(res.getColumnIndex(SLEEPS_COLUMN_DATE)));
            sleepRecordItems.add(sleepRecordItem);
            res.moveToNext();
        }
        res.close();

        return sleepRecordItems;
    }

    /**
     * Example: a date in month 03 of year Y gives Y-03, so every row from that month of that year
     * is returned. A date SQLite cannot parse gives NULL and an empty list.
     */
    public ArrayList<SleepRecordItem> getCurrentMonthSleepsRecord(String date){
        ArrayList<SleepRecordItem> sleepRecordItems = new ArrayList<SleepRecordItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        // %Y-%m gives the year and the two-digit month, so rows match on the month of that year.
        Cursor res =  db.rawQuery( "select * from " + SLEEPS_TABLE_NAME + " " +
                "where strftime('%Y-%m', date) = strftime('%Y-%m', ?)" , new String[] { String.valueOf(date) } );

        // looping through all rows and adding to list
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            SleepRecordItem sleepRecordItem = new SleepRecordItem(res.getInt(res.getColumnIndex(SLEEPS_COLUMN_ID)),
                    res.getInt(res.getColumnIndex(SLEEPS_COLUMN_SLEEPS)), res.getString(res.getColumnIndex(SLEEPS_COLUMN_DATE)));
            sleepRecordItems.add(sleepRecordItem);
            res.moveToNext();
        }
        res.close();

        return sleepRecordItems;
    }

}
