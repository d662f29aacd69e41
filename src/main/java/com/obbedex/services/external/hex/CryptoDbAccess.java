/*
 * Base for cache stores kept in a SQLite database through DbOpenHelper. It gives subclasses
 * readable and writable handles, and encrypts and decrypts bytes through CipherFactory with a key
 * obtained from the stored context.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

public abstract class CryptoDbAccess<T> implements CacheStore<T> {

    private DbOpenHelper dbHelper;
    private Context context;

    public CryptoDbAccess(Context context) {
        this.dbHelper = new DbOpenHelper(context);
        this.context = context;
    }

    protected SQLiteDatabase openReadable() {
        return dbHelper.getReadableDatabase();
    }

    protected SQLiteDatabase openWritable() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * The key is fetched again on every call, and the result may be null.
     */
    @Nullable
    public byte[] encrypt(byte[] bytes) {
        return CipherFactory.encrypt(bytes, CipherFactory.getKey(context));
    }

    public byte[] decrypt(byte[] bytes) {
        return CipherFactory.decrypt(bytes, CipherFactory.getKey(context));
    }
}
