/*
 * Two tables hold server replies as raw text so screens can show them offline. HomeEventData has
 * one row per user. ListingData has no key, so a caller that wants a single row per id pair and
 * key must delete before inserting, as the refresh path does. Every getter returns an open cursor
 * that the caller closes, while the has* methods close their own.
 */
package com.RaldeDor.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline copies of the server's replies: the home-event data per user, and the listing data
 * keyed by two ids and a key name.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {

    public SQLiteDatabaseHandler(Context context) {
        super(context, "RssFeed.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so inserting a second row for a user throws. Callers check
        // hasHomeEventData and use updateHomeEventData instead.
        db.execSQL("CREATE TABLE HomeEventData (user_id TEXT PRIMARY KEY, home_EventDatas TEXT)");
        // Without a key or unique constraint, repeated inserts with the same ids add duplicate
        // rows.
        db.execSQL("CREATE TABLE ListingData (first_id TEXT, second_id TEXT, key_name TEXT, ListingData TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * At most one row comes back. The caller must close the cursor.
     */
    public Cursor getHomeEventData(String userId) {
        return getReadableDatabase().rawQuery("SELECT home_EventDatas FROM HomeEventData WHERE user_id = ?",
                new String[]{userId});
    }

    public boolean hasHomeEventData(String userId) {
        Cursor cursor = getHomeEventData(userId);
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    public void insertHomeEventData(String userId, String data) {
        getWritableDatabase().execSQL("INSERT INTO HomeEventData (user_id, home_EventDatas) VALUES (?, ?)",
                new Object[]{userId, data});
    }

    public void updateHomeEventData(String userId, String data) {
        getWritableDatabase().execSQL("UPDATE HomeEventData SET home_EventDatas = ? WHERE user_id = ?",
                new Object[]{data, userId});
    }

    /**
     * Matches only when all three values are equal, and returns every duplicate row there is.
     */
    public Cursor getListingData(String firstId, String secondId, String key) {
        return getReadableDatabase().rawQuery(
                "SELECT ListingData FROM ListingData WHERE first_id = ? AND second_id = ? AND key_name = ?",
                new String[]{firstId, secondId, key});
    }

    public boolean hasListingData(String firstId, String secondId, String key) {
        Cursor cursor = getListingData(firstId, secondId, key);
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * The data comes before key here, but the columns are written in the order first_id,
     * second_id, key_name, ListingData.
     */
    public void insertListingData(String firstId, String secondId, String data, String key) {
        getWritableDatabase().execSQL(
                "INSERT INTO ListingData (first_id, second_id, key_name, ListingData) VALUES (?, ?, ?, ?)",
                new Object[]{firstId, secondId, key, data});
    }

    /**
     * The arguments are ordered firstId, key, secondId, unlike the getter and insert. Swapping
     * them matches no rows and deletes nothing.
     */
    public void deleteListingData(String firstId, String key, String secondId) {
        getWritableDatabase().execSQL("DELETE FROM ListingData WHERE first_id = ? AND key_name = ? AND second_id = ?",
                new Object[]{firstId, key, secondId});
    }
}
