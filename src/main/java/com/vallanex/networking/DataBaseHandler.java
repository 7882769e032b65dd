/*
 * Keeps one SQLite table of URLs, each stored once under its URL as primary key, with a response
 * text and an integer update time. SQLiteOpenHelper creates the file on first open; deleteDatabase
 * closes the helper and removes the file, so the next open runs onCreate again.
 */
package com.vallanex.networking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local URL database of the app. VallaNex creates one at start-up and again after a local logout;
 * Networking wipes it when the server forces a logout (401).
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "vallanex_urls.db";

    private static final String TABLE_URLS = "urls";
    private static final String KEY_URL = "url";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_UPDATED_AT = "updated_at";

    private final Context context;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Prefers the application context so the helper, which may outlive the screen that built
        // it, does not hold that screen.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_URLS + " ("
                + KEY_URL + " TEXT PRIMARY KEY, "
                + KEY_RESPONSE + " TEXT, "
                + KEY_UPDATED_AT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URLS);
        onCreate(db);
    }

    /**
     * Closes the helper and removes the database file; the next access recreates it empty.
     */
    public void deleteDatabase() {
        // Closing first releases any open handle on the file before it is removed.
        close();
        context.deleteDatabase(DATABASE_NAME);
    }
}
