/*
 * Every model opens the database through this helper. SQLiteOpenHelper calls onCreate once, when
 * the file does not exist yet, and all four tables are made in that one call. The tables share no
 * keys; each model reads and writes only its own table by the column names it declares.
 */
package com.pelneza.whealthkit.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelneza.whealthkit.models.CalendarDateModel;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordModel;

/**
 * The one database behind every model: it creates the profile, steps, sleeps and calendar tables
 * with the columns the models name.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "whealthkit.db";
    /**
     * When this number rises, SQLiteOpenHelper sends databases that already exist to onUpgrade
     * instead of onCreate.
     */
    public static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite an "integer primary key" column aliases the rowid, so an insert that gives no
        // id gets the next free number.
        db.execSQL("create table " + ProfileModel.PROFILE_TABLE_NAME + " ("
                + ProfileModel.PROFILE_COLUMN_ID + " integer primary key, "
                + ProfileModel.PROFILE_COLUMN_NAME + " text, "
                + ProfileModel.PROFILE_COLUMN_HEIGHT + " real, "
                + ProfileModel.PROFILE_COLUMN_WEIGHT + " real, "
                + ProfileModel.PROFILE_COLUMN_TARGET_STEP + " integer, "
                + ProfileModel.PROFILE_COLUMN_IS_SENSOR + " integer, "
                + ProfileModel.PROFILE_COLUMN_SENSOR + " text, "
                + ProfileModel.PROFILE_COLUMN_LANGUAGE + " text)");
        // The date column is text that holds yyyy-MM-dd strings, and such strings sort in date
        // order even when they are compared as text.
        db.execSQL("create table " + StepRecordModel.STEPS_TABLE_NAME + " ("
                + StepRecordModel.STEPS_COLUMN_ID + " integer primary key, "
                + StepRecordModel.STEPS_COLUMN_DATE + " text, "
                + StepRecordModel.STEPS_COLUMN_STEPS + " integer)");
        db.execSQL("create table " + SleepRecordModel.SLEEPS_TABLE_NAME + " ("
                + SleepRecordModel.SLEEPS_COLUMN_ID + " integer primary key, "
                + SleepRecordModel.SLEEPS_COLUMN_DATE + " text, "
                + SleepRecordModel.SLEEPS_COLUMN_SLEEPS + " integer)");
        // The day, month and year are kept as separate integers, and selected is an integer flag,
        // not a date value.
        db.execSQL("create table " + CalendarDateModel.CALENDAR_TABLE_NAME + " ("
                + CalendarDateModel.CALENDAR_COLUMN_ID + " integer primary key, "
                + CalendarDateModel.CALENDAR_COLUMN_DATE + " integer, "
                + CalendarDateModel.CALENDAR_COLUMN_MONTH + " integer, "
                + CalendarDateModel.CALENDAR_COLUMN_YEAR + " integer, "
                + CalendarDateModel.CALENDAR_COLUMN_SELECTED + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
