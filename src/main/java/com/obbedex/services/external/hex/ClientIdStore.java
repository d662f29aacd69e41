/*
 * Keeps one client id in a single-column SQLite table, passing it through the inherited encrypt
 * and decrypt on the way in and out. createTable defines the table; saveClientId replaces every
 * row with one new row, clearClientId empties it, and getClientId reads back the first row. So the
 * table holds at most one id as long as writes go through saveClientId.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 加密存储client_id
 */
public class ClientIdStore extends CryptoDbAccess<ClientIdEntity> {

    public ClientIdStore(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MUMU_SDK_client_id(_id integer primary key autoincrement, " +
                "client_id TEXT " +
                ")");
    }

    public void saveClientId(@NonNull String clientId) {
        SQLiteDatabase db = openReadable();
        // Deleting all rows first keeps the table to one entry, so the first-row read in
        // getClientId returns the latest id.
        db.delete("MUMU_SDK_client_id", null, null);
        ContentValues values = new ContentValues();
        // save encrypted client id
        values.put("client_id", encrypt(clientId.getBytes()));
        db.insert("MUMU_SDK_client_id", null, values);
    }

    public void clearClientId() {
        SQLiteDatabase db = openReadable();
        db.delete("MUMU_SDK_client_id", null, null);
    }

    @Nullable
    public String getClientId() {
        String result = null;
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.query("MUMU_SDK_client_id", null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                int idx;
                if ((idx = cursor.getColumnIndex("client_id")) != -1) {
                    byte[] value = cursor.getBlob(idx);
                    value = decrypt(value);
                    if (value != null) {
                        // The bytes are decoded with the platform default charset, matching
                        // clientId.getBytes() in saveClientId. An empty table, a missing column or
                        // a null decrypt result leaves null.
                        result = new String(value);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
