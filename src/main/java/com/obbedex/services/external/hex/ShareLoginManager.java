/*
 * Shares logged-in accounts with other apps through a content provider. It can save the current
 * user with an encrypted platform token, look up one or all stored users, fill in a missing mobile
 * number and delete entries. init must run first to supply the resolver and the cipher. Every
 * operation first checks that the provider is present, and that check also sets up the URI.
 * Failures are logged and turned into null or no-ops instead of being thrown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareLoginManager {
    /**
     * The single shared instance. Its state is filled in by init.
     */
    public static final ShareLoginManager instance = new ShareLoginManager();
    private Uri loginUri;
    private Uri loginUriAlt;
    private ContentResolver resolver;
    /**
     * Encrypts tokens before they are stored and decrypts them when read. If construction failed
     * in init it stays null, and token handling then fails inside the callers' catch blocks.
     */
    private DesUtil tokenCipher;

    /**
     * Acquires a client only to prove the provider exists, then releases it. Returns false before
     * init because the resolver is null. Callers use loginUri only after this returns true, since
     * it is set here on the first success.
     */
    private boolean isProviderAvailable() {
        ContentResolver contentResolver = this.resolver;
        if (contentResolver == null) {
            return false;
        }
        ContentProviderClient acquireUnstableContentProviderClient = contentResolver.acquireUnstableContentProviderClient("com.obbedex.store.login.provider");
        if (acquireUnstableContentProviderClient == null) {
            Logger.logWarn("ShareLoginMgr", "targetProviderClient is null, return");
            return false;
        }
        if (this.loginUri == null) {
            this.loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
        }
        if (this.loginUriAlt == null) {
            this.loginUriAlt = Uri.parse("content://com.obbedex.store.login.provider/login");
        }
        acquireUnstableContentProviderClient.release();
        return true;
    }

    /**
     * Reads only the first row matching the id. Missing columns stay unset on the result. A token
     * that fails to decrypt is logged and the user is returned without it. Returns null when the
     * provider is absent, no row matches or the query throws.
     */
    public GameUserInfo queryByUserId(int userId) {
        if (!this.isProviderAvailable()) {
            return null;
        } else {
            Cursor cursor = null;
            GameUserInfo info;
            try {
                cursor = this.resolver.query(this.loginUri, null, "user_id = ?", new String[]{String.valueOf(userId)}, null);
                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToNext()) {
                    info = new GameUserInfo();
                    int columnIndex = cursor.getColumnIndex("game_user_id");
                    if (columnIndex >= 0) {
                        info.setGameUserId(cursor.getString(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("user_id");
                    if (columnIndex >= 0) {
                        info.setUserId(cursor.getInt(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("mobile");
                    if (columnIndex >= 0) {
                        info.setMobile(cursor.getString(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("timestamp");
                    if (columnIndex >= 0) {
                        info.setTimestamp(cursor.getString(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("platform_token");
                    if (columnIndex >= 0) {
                        try {
                            info.setPlatformToken(this.tokenCipher.decryptWithDefaultKey(cursor.getString(columnIndex)));
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }

                    return info;
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                return null;
            }finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

            }

            return null;
        }
    }

    /**
     * Must be called before any other method. Without the resolver, every operation returns null
     * or does nothing.
     */
    public void init(Activity activity) {
        this.resolver = activity.getContentResolver();

        try {
            this.tokenCipher = new DesUtil();
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Deletes only for a positive user id; zero or negative ids are ignored.
     */
    public void removeGameUser(GameUserInfo info) {
        if (this.isProviderAvailable() && info != null) {
            try {
                if (info.getUserId() > 0) {
                    this.resolver.delete(this.loginUri, "user_id = ?", new String[]{"" + info.getUserId()});
                }
            } catch (Exception ex) {
                Logger.logError("ShareLoginMgr", "remove:process game info fail");
            }

        }
    }

    /**
     * Stores a row only for a logged-in user with a non-empty token, stamped with the current time
     * in milliseconds. No game_user_id is written. If encryption throws, the method returns before
     * insert, so the token is never stored unencrypted.
     */
    public void saveLogin(UserInfo2 user) {
        if (this.isProviderAvailable() && user.isLogin() && !TextUtils.isEmpty(user.getPlatformToken())) {
            ContentValues values = new ContentValues();
            values.put("user_id", user.getUid());
            values.put("mobile", user.getMobile());
            values.put("timestamp", System.currentTimeMillis());

            try {
                String platformToken = user.getPlatformToken();
                if (platformToken != null && !platformToken.isEmpty()) {
                    platformToken = this.tokenCipher.encryptWithDefaultKey(platformToken);
                    values.put("platform_token", platformToken);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                return;
            }

            try {
                this.resolver.insert(this.loginUri, values);
            } catch (Exception ex) {
                Logger.logError("ShareLoginMgr", "add: update game info fail");
            }

        }
    }

    /**
     * Fills the mobile only in rows where it is null or empty, so an existing number is never
     * overwritten. Nothing happens for a user id that is not positive.
     */
    public void updateMobile(String mobile, int userId) {
        if (this.isProviderAvailable()) {
            try {
                ContentValues values = new ContentValues();
                values.put("mobile", mobile);
                if (userId > 0) {
                    this.resolver.update(this.loginUri, values, "user_id = ? And (mobile is NULL OR mobile = '')", new String[]{"" + userId});
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

        }
    }

    /**
     * Queries the provider only while the share-login flag in the preferences is set; otherwise it
     * returns false without querying.
     */
    public boolean hasCachedLogin() {
        if (SdkPreferences.isShareLoginPending()) {
            List users = this.queryAllUsers();
            return users != null && users.size() > 0;
        } else {
            return false;
        }
    }

    public void removeLoginUser(UserInfo2 user) {
        if (this.isProviderAvailable() && user != null) {
            try {
                Logger.logInfo("ShareLoginMgr", "remove: game user id = " + user.getUid());
                if (user.getUid() > 0) {
                    this.resolver.delete(this.loginUri, "user_id = ?", new String[]{"" + user.getUid()});
                }
            } catch (Exception ex) {
                Logger.logError("ShareLoginMgr", "remove:process game info fail");
            }

        }
    }

    public boolean hasLoginUsers() {
        List users = this.queryAllUsers();
        return users != null && users.size() > 0;
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers check for null as
     * well as size. A query that throws leaves the cursor null, which also gives null.
     */
    public ArrayList<GameUserInfo> queryAllUsers() {
        if (!this.isProviderAvailable()) {
            return null;
        } else {
            Cursor cursor = null;

            try {
                cursor = this.resolver.query(this.loginUri, null, null, null, null);
            } catch (Exception ex) {
                Logger.logInfo("ShareLoginMgr", "queryAll: process game info fail");
            }

            if (cursor == null) {
                return null;
            } else {
                ArrayList<GameUserInfo> users = new ArrayList<>();

                while(cursor.moveToNext()) {
                    GameUserInfo info = new GameUserInfo();
                    int columnIndex = cursor.getColumnIndex("game_user_id");
                    if (columnIndex != -1) {
                        info.setGameUserId(cursor.getString(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("user_id");
                    if (columnIndex != -1) {
                        info.setUserId(cursor.getInt(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("mobile");
                    if (columnIndex != -1) {
                        info.setMobile(cursor.getString(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex("timestamp");
                    if (columnIndex != -1) {
                        info.setTimestamp(cursor.getString(columnIndex));
                    }

                    try {
                        columnIndex = cursor.getColumnIndex("platform_token");
                        if (columnIndex != -1) {
                            String token = cursor.getString(columnIndex);
                            // A stored null token becomes "" instead of being decrypted.
                            if (token != null) {
                                info.setPlatformToken(this.tokenCipher.decryptWithDefaultKey(token));
                            } else {
                                info.setPlatformToken("");
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                        info.setPlatformToken("");
                        // entries whose token cannot be decrypted are skipped
                        continue;
                    }

                    users.add(info);
                }

                // Closed after the loop. A row whose token fails to decrypt is skipped, so the
                // list can be shorter than the cursor.
                cursor.close();
                if (users.size() > 0) {
                    return users;
                } else {
                    return null;
                }
            }
        }
    }
}
