// Stand-in for the cross-app login store, content://com.obbedex.store.login.provider/login: a
// ContentProvider of another app (the one that keeps the logins of every game on the device with
// this SDK), which ShareLoginManager reads and writes. One table "login" in an in-memory SQLite
// database (user_id, game_user_id, mobile, timestamp, platform_token as the writing SDK stored it);
// an insert replaces the row of the same user_id. A test registers it with
// Robolectric.setupContentProvider(LoginStoreProvider.class, AUTHORITY).
package com.obbedex.store.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LoginStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.obbedex.store.login.provider";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE login (user_id INTEGER PRIMARY KEY, game_user_id TEXT, mobile TEXT,"
                + " timestamp TEXT, platform_token TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("login", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("login", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("login", values, selection, selectionArgs);
    }
}
