/*
 * Stores a single user profile in one table and reads it back as a ProfileItem.
 * updateOrInsertProfile chooses between insert and update by whether the table has any row at all.
 * updateProfile then finds the row by the item's own id, so callers should save a ProfileItem that
 * was first fetched with getProfile. Both write methods map the same seven ProfileItem fields to
 * their columns and never write the id column.
 */
package com.pelneza.whealthkit.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneza.whealthkit.helpers.DBHelper;

public class ProfileModel extends DBHelper {
    public static final String PROFILE_TABLE_NAME = "profile";
    public static final String PROFILE_COLUMN_ID = "id";
    public static final String PROFILE_COLUMN_NAME = "name";
    public static final String PROFILE_COLUMN_HEIGHT = "height";
    public static final String PROFILE_COLUMN_WEIGHT = "weight";
    public static final String PROFILE_COLUMN_TARGET_STEP = "step";
    public static final String PROFILE_COLUMN_IS_SENSOR = "is_sensor";
    public static final String PROFILE_COLUMN_SENSOR = "sensor";
    public static final String PROFILE_COLUMN_LANGUAGE = "language";

    public ProfileModel(Context context) {
        super(context);
    }

    /**
     * When any row exists, this updates by profileItem.getId(). An item whose id matches no row
     * leaves the table unchanged, and nothing is inserted either.
     */
    public void updateOrInsertProfile(ProfileItem profileItem){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+PROFILE_TABLE_NAME, null );
        if(res.getCount() > 0){
            res.moveToFirst();
            updateProfile(profileItem);
        }else{
            insertProfile(profileItem);
        }
        res.close();
    }

    /**
     * The id is not put, so its value comes from the table itself. Always returns true.
     */
    public boolean insertProfile(ProfileItem profileItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROFILE_COLUMN_NAME, profileItem.getName());
        contentValues.put(PROFILE_COLUMN_HEIGHT, profileItem.getHeight());
        contentValues.put(PROFILE_COLUMN_WEIGHT, profileItem.getWeight());
        contentValues.put(PROFILE_COLUMN_TARGET_STEP, profileItem.getTargetStep());
        contentValues.put(PROFILE_COLUMN_IS_SENSOR, profileItem.getIsSensor());
        contentValues.put(PROFILE_COLUMN_SENSOR, profileItem.getSensor());
        contentValues.put(PROFILE_COLUMN_LANGUAGE, profileItem.getLanguage());

        db.insert(PROFILE_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Writes all seven fields over the row with the item's id, so whatever each getter returns
     * replaces the stored value, including fields the caller never set. Always returns true.
     */
    public boolean updateProfile(ProfileItem profileItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROFILE_COLUMN_NAME, profileItem.getName());
        contentValues.put(PROFILE_COLUMN_HEIGHT, profileItem.getHeight());
        contentValues.put(PROFILE_COLUMN_WEIGHT, profileItem.getWeight());
        contentValues.put(PROFILE_COLUMN_TARGET_STEP, profileItem.getTargetStep());
        contentValues.put(PROFILE_COLUMN_IS_SENSOR, profileItem.getIsSensor());
        contentValues.put(PROFILE_COLUMN_SENSOR, profileItem.getSensor());
        contentValues.put(PROFILE_COLUMN_LANGUAGE, profileItem.getLanguage());
        db.update(PROFILE_TABLE_NAME, contentValues, PROFILE_COLUMN_ID + " = ? ", new String[] { Integer.toString(profileItem.getId()) } );
        return true;
    }

    /**
     * Reads only the first row the query returns and returns null on an empty table. Height and
     * weight are read as floats, and step and is_sensor as ints.
     */
    public ProfileItem getProfile(){
        SQLiteDatabase db = this.getReadableDatabase();
        ProfileItem profileItem = null;
        Cursor res =  db.rawQuery( "select * from "+PROFILE_TABLE_NAME, null );
        if(res.getCount() > 0){
            res.moveToFirst();
            profileItem = new ProfileItem(res.getInt(res.getColumnIndex(PROFILE_COLUMN_ID)),
                    res.getString(res.getColumnIndex(PROFILE_COLUMN_NAME)),
                    res.getFloat(res.getColumnIndex(PROFILE_COLUMN_HEIGHT)),
                    res.getFloat(res.getColumnIndex(PROFILE_COLUMN_WEIGHT)),
                    res.getInt(res.getColumnIndex(PROFILE_COLUMN_TARGET_STEP)),
                    res.getInt(res.getColumnIndex(PROFILE_COLUMN_IS_SENSOR)),
                    res.getString(res.getColumnIndex(PROFILE_COLUMN_SENSOR)),
                    res.getString(res.getColumnIndex(PROFILE_COLUMN_LANGUAGE))
            );
        }
        res.close();

        return profileItem;
    }


}
