/*
 * Opens mumu_sdk.db and, the first time the file is created, lets each store add its own table.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database of the SDK: client id, device info and login records.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mumu_sdk.db";

    private static final int DB_VERSION = 1;

    public DbOpenHelper(Context context) {
        // Passes the application context so the helper does not keep an activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are made in this one onCreate call, which SQLiteOpenHelper runs inside
        // a single transaction.
        ClientIdStore.createTable(db);
        DeviceInfoDao.createTable(db);
        LoginInfoDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有版本 1，没有需要迁移的表
    }
}
