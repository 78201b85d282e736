/*
 * Keeps a table of day, month and year rows with a selected flag, and lets callers mark, unmark,
 * list and delete those days. Marking and unmarking look a day up by its three numbers and then
 * change only the selected column through updateDate, using the row id. An unmarked day therefore
 * keeps its row. getAllDates and getLatestDate read back only rows whose selected value is 1. They
 * build each CalendarItem with year, month and date in that order, which is not the date, month,
 * year order the write methods take.
 */
package com.pelneza.whealthkit.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneza.whealthkit.helpers.DBHelper;

import java.util.ArrayList;

public class CalendarDateModel extends DBHelper {
    public static final String CALENDAR_TABLE_NAME = "calendar";
    public static final String CALENDAR_COLUMN_ID = "id";
    public static final String CALENDAR_COLUMN_DATE = "date";
    public static final String CALENDAR_COLUMN_MONTH = "month";
    public static final String CALENDAR_COLUMN_YEAR = "year";
    public static final String CALENDAR_COLUMN_SELECTED = "selected";

    public CalendarDateModel(Context context) {
        super(context);
    }

    /**
     * Marks a day as selected. If rows with these numbers exist, only the first one the query
     * returns gets selected set to 1 by its id; otherwise a new row is inserted with selected 1.
     */
    public void updateOrInsertDate(int date , int month , int year){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CALENDAR_TABLE_NAME + " " +
                "where date=" + date + " and month=" + month + " and year=" + year, null );
        if(res.getCount() > 0){
            res.moveToFirst();
            updateDate(res.getInt(res.getColumnIndex(CALENDAR_COLUMN_ID)) , 1);
        }else{
            insertDate(date , month , year , 1);
        }
        res.close();
    }

    /**
     * Stores the fields exactly as given, without checking for an existing row for the same day,
     * and always returns true.
     */
    public boolean insertDate(int date , int month , int year , int selected) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CALENDAR_COLUMN_DATE, date);
        contentValues.put(CALENDAR_COLUMN_MONTH, month);
        contentValues.put(CALENDAR_COLUMN_YEAR, year);
        contentValues.put(CALENDAR_COLUMN_SELECTED , selected);
        db.insert(CALENDAR_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * On an empty table moveToFirst finds no row, so isAfterLast is true at once and the method
     * returns an empty list.
     */
    public ArrayList<CalendarItem> getAllDates(){
        ArrayList<CalendarItem> recordItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+CALENDAR_TABLE_NAME, null );

        // looping through all rows and adding to list
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            // Rows left at 0 by setDateUnselected are skipped, so unmarked days never reach the
            // list.
            if(res.getInt(res.getColumnIndex(CALENDAR_COLUMN_SELECTED)) == 1){
                CalendarItem recordItem = new CalendarItem(res.getInt(res.getColumnIndex(CALENDAR_COLUMN_ID)) ,
                        res.getInt(res.getColumnIndex(CALENDAR_COLUMN_YEAR)) ,
                        res.getInt(res.getColumnIndex(CALENDAR_COLUMN_MONTH)) ,
                        res.getInt(res.getColumnIndex(CALENDAR_COLUMN_DATE)) ,
                        res.getInt(res.getColumnIndex(CALENDAR_COLUMN_SELECTED)));
                recordItems.add(recordItem);
            }
            res.moveToNext();
        }
        res.close();

        return recordItems;
    }

    /**
     * Returns the cursor still open and not yet on a row; the caller must move it to a row before
     * reading and must close it.
     */
    public Cursor getDate(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+CALENDAR_TABLE_NAME+" where id="+id , null );
        return res;
    }

    /**
     * Sorts by year, then month, then day, all descending, so a later year wins over any month:
     * year Y+1 month 1 comes before year Y month 12. Returns null when no row is selected.
     */
    public CalendarItem getLatestDate(){
        SQLiteDatabase db = this.getReadableDatabase();
        CalendarItem calendarItem = null;
        Cursor res =  db.rawQuery( "select * from "+CALENDAR_TABLE_NAME+" where selected=1" + " order by "+CALENDAR_COLUMN_YEAR+" desc , " + CALENDAR_COLUMN_MONTH + " desc" + " , " + CALENDAR_COLUMN_DATE + " desc limit 1" , null );
        if(res.getCount() > 0){
            res.moveToFirst();
            calendarItem = new CalendarItem(res.getInt(res.getColumnIndex(CALENDAR_COLUMN_ID)) , res.getInt(res.getColumnIndex(CALENDAR_COLUMN_YEAR)) ,
                    res.getInt(res.getColumnIndex(CALENDAR_COLUMN_MONTH)) , res.getInt(res.getColumnIndex(CALENDAR_COLUMN_DATE)) ,
                    res.getInt(res.getColumnIndex(CALENDAR_COLUMN_SELECTED)));
        }
        res.close();
        return calendarItem;
    }

    /**
     * Changes only the selected column of the row with this id; an id that has no row changes
     * nothing. Always returns true.
     */
    public boolean updateDate(Integer id , int selected) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CALENDAR_COLUMN_SELECTED, selected);
        db.update(CALENDAR_TABLE_NAME, contentValues, CALENDAR_COLUMN_ID + " = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    /**
     * Clears the flag on the first row that matches the day. If the day was never stored, nothing
     * is written, so no unselected row is created.
     */
    public void setDateUnselected(int date , int month , int year){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CALENDAR_TABLE_NAME + " " +
                "where date=" + date + " and month=" + month + " and year=" + year, null );
        if(res.getCount() > 0){
            res.moveToFirst();
            updateDate(res.getInt(res.getColumnIndex(CALENDAR_COLUMN_ID)) , 0);
        }
        res.close();
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    public Integer deleteDate(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(CALENDAR_TABLE_NAME, CALENDAR_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
    }

}
