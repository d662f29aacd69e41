/*
 * Keeps one device identity, an id and a key, in an SQLite table, with each value passed through
 * encrypt from CryptoDbAccess before it is stored and through decrypt after it is read.
 * createTable must have run on the database before the other methods. Saving empties the table
 * first, so it holds at most one row, and loading rebuilds the entity from the first row.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DeviceInfoDao extends CryptoDbAccess<ClientIdEntity> {

    public DeviceInfoDao(Context context) {
        super(context);
    }

    /**
     * Safe to run more than once because of IF NOT EXISTS.
     */
    static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS MUMU_SDK_device_info(_id integer primary key autoincrement," +
                " device_id TEXT , device_key TEXT )";
        db.execSQL(sql);
    }

    public void saveDeviceInfo(@NonNull ClientIdEntity idEntity) {
        SQLiteDatabase db = openReadable();
        // All earlier rows are removed so that the insert below leaves exactly one row.
        db.delete("MUMU_SDK_device_info", null, null);
        ContentValues cv = new ContentValues();
        // Both fields of idEntity must be non-null; they are encoded with the default charset,
        // which loadDeviceInfo uses to decode them.
        cv.put("device_id", encrypt(idEntity.deviceId.getBytes()));
        cv.put("device_key", encrypt(idEntity.deviceKey.getBytes()));
        db.insert("MUMU_SDK_device_info", null, cv);
    }

    public void clearDeviceInfo() {
        SQLiteDatabase db = openReadable();
        db.delete("MUMU_SDK_device_info", null, null);
    }

    @Nullable
    public ClientIdEntity loadDeviceInfo() {
        ClientIdEntity idEntity = null;
        Cursor query = null;
        try {
            SQLiteDatabase db = openReadable();
            query = db.query("MUMU_SDK_device_info", null, null, null, null, null, null);
            // Only the first row is read; an empty table returns null.
            if (query != null && query.moveToNext()) {
                int deviceId = query.getColumnIndex("device_id");
                int deviceKey = query.getColumnIndex("device_key");
                // getColumnIndex gives -1 for a missing column, and then null is returned.
                if (deviceId != -1 && deviceKey != -1) {
                    byte[] decryptId = decrypt(query.getBlob(deviceId));
                    byte[] decryptKey = decrypt(query.getBlob(deviceKey));
                    // If either value fails to decrypt, the result is null, not a partial entity.
                    if (decryptId != null && decryptKey != null) {
                        String id = new String(decryptId);
                        String key = new String(decryptKey);
                        idEntity =  new ClientIdEntity(id, key);
                    }
                }
            }
        } finally {
            // The cursor is closed even when decryption throws.
            if (query != null) {
                query.close();
            }
        }
        return idEntity;
    }
}
