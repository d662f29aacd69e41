/*
 * Stores signed-in user records in the MUMU_SDK_1 SQLite table, each UserInfo2 serialized and then
 * passed through the inherited encrypt and decrypt. A row holds a prior-login flag, a key made
 * from the uid's hash code, and the encrypted blob. save replaces any row with the same key, and
 * findPriorLogin returns the first flagged row. loadAll returns every readable record with
 * prior-login ones placed first, and deletes rows it cannot read. Records stored as the older
 * LoginInfo type are converted to UserInfo2 as they are read.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.shared.services.data.bean.LoginInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfoDao extends CryptoDbAccess<UserInfo2> {

    public LoginInfoDao(Context context) {
        super(context);
    }

    /**
     * sdk_flag is 1 for the prior login, sdk_key holds the hashed uid, and sdk_info holds the
     * encrypted serialized record.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("create table MUMU_SDK_1(" +
                "_id integer primary key autoincrement, " +
                "sdk_flag INTEGER , " +
                "sdk_key TEXT , " +
                "sdk_info TEXT " +
                ")");
    }

    /**
     * Returns null when serialization fails; otherwise returns the encrypted bytes.
     */
    private byte[] serialize(Serializable info) {
        byte[] bytes = ByteUtils.serialize(info);
        if (bytes == null) {
            return null;
        }
        return encrypt(bytes);
    }

    /**
     * Gives String.hashCode as decimal text; for example, uid 12345 gives key "46792755". An empty
     * tag throws NullPointerException.
     */
    private static String hashKey(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("Tag can't be null!");
        }
        return "" + tag.hashCode();
    }

    private ContentValues toValues(UserInfo2 info) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 so that findPriorLogin can match rows with sdk_flag = "1".
        values.put("sdk_flag", info.isPriorLogin() ? 1 : 0);
        values.put("sdk_key", hashKey("" + info.getUid()));
        values.put("sdk_info", serialize(info));
        return values;
    }

    /**
     * A UserInfo2 is returned as is, and a LoginInfo is copied field by field into a new
     * UserInfo2. Any other object, or an exception while converting, gives null.
     */
    private UserInfo2 fromBlob(byte[] blob) {
        byte[] data = decrypt(blob);
        Object object = ByteUtils.deserialize(data);
        UserInfo2 model = null;
        try {
            if (object instanceof UserInfo2) {
                model = (UserInfo2) object;
            } else if (object instanceof LoginInfo) {
                LoginInfo old = (LoginInfo) object;
                model = new UserInfo2();
                model.setUid(old.getUid());
                model.setToken(old.getToken());
                model.setUsername(old.getUsername());
                model.setGameToken(old.getGameToken());
                model.setPlatformToken(old.getPlatformToken());
                model.setGameUid(old.getGameUid());
                model.setMobile(old.getMobile());
                model.setPriorLogin(old.isPriorLogin());
                model.setLogin(old.isLogin());
                model.setBindMobile(old.isBindMobile());
                model.setSetPsw(old.isSetPsw());
                model.setRegister(old.isRegister());
                model.setLastSignInWithPassword(old.isLastSignInWithPassword());
                model.setBindWechat(old.isBindWechat());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * Skips empty keys and keys with no row; the exists check runs its own query before the
     * delete.
     */
    private void deleteByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (exists(key)) {
            SQLiteDatabase db = openWritable();
            db.delete("MUMU_SDK_1", "sdk_key = ? ", new String[]{key});
        }
    }

    public void remove(UserInfo2 info) {
        if (info != null) {
            deleteByKey(hashKey("" + info.getUid()));
        }
    }

    /**
     * Any query error is logged and reported as not found.
     */
    boolean exists(String key) {
        boolean exists = false;
        try {
            SQLiteDatabase db = openReadable();
            Cursor cursor = db.query("MUMU_SDK_1", new String[]{"sdk_key"},
                    "sdk_key = ?", new String[]{key}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("sdk_key");
                if (idx != -1) {
                    if (key.equals(cursor.getString(idx))) {
                        exists = true;
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return exists;
    }

    /**
     * Deletes then inserts, so saving again leaves one row for the key, with a new _id.
     */
    public void save(UserInfo2 info) {
        String key = hashKey("" + info.getUid());
        SQLiteDatabase db = openWritable();
        db.delete("MUMU_SDK_1", "sdk_key = ? ", new String[]{key});
        db.insert("MUMU_SDK_1", null, toValues(info));
    }

    /**
     * Returns the record from the first sdk_flag = 1 row the cursor gives, or null when there is
     * none or its blob cannot be read.
     */
    public UserInfo2 findPriorLogin() {
        UserInfo2 model = null;
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.query("MUMU_SDK_1",
                new String[]{"sdk_flag", "sdk_info"},
                "sdk_flag = ?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("sdk_info");
            if (idx != -1) {
                model = fromBlob(cursor.getBlob(idx));
            }
        }
        cursor.close();
        return model;
    }

    @NonNull
    public ArrayList<UserInfo2> loadAll() {
        ArrayList<UserInfo2> models = new ArrayList<>();
        ArrayList<String> vacancies = new ArrayList<>();
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.rawQuery("select * from MUMU_SDK_1", null);
        while (cursor.moveToNext()) {
            int idx = cursor.getColumnIndex("sdk_info");
            UserInfo2 info = null;
            if (idx != -1) {
                info = fromBlob(cursor.getBlob(idx));
            }
            if (info != null) {
                if (info.isPriorLogin()) {
                    models.add(0, info);
                } else {
                    models.add(info);
                }
            } else {
                //失败数据
                idx = cursor.getColumnIndex("sdk_key");
                if (idx != -1) {
                    String vacancy = cursor.getString(idx);
                    if (vacancy != null) {
                        vacancies.add(vacancy);
                    }
                }
            }
        }
        cursor.close();
        for (String vacancy : vacancies) {
            deleteByKey(vacancy);
        }
        return models;
    }
}
