/*
 * Keeps the SDK's small persistent settings in one private SharedPreferences file, fetched through
 * the application object on every call. Public getters and setters build a key from a fixed
 * prefix, adding a uid, type or device where one is given, and go through a few private typed
 * helpers. Unset keys read as 0, false or null. Some values are one-shot flags, and the web URLs
 * saved from login results are read back with built-in defaults when nothing is stored.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.List;

public class SdkPreferences {

    /**
     * Every key below lives in this one file, so changing this name would leave all earlier stored
     * values unread.
     */
    private static final String PREFERENCE_NAME = "netease_mumu_sdk__shared_preference_storage";

    private static final String KEY_LAST_SHOW_PRIVACY = "last_show_privacy_dialog_time";
    /**
     * Keys ending in an underscore are prefixes: the type or uid is appended, so each account type
     * or user gets its own entry. For example, type 1 gives "login_share_account_1".
     */
    private static final String KEY_SHARE_LOGIN_ACCOUNT_NO = "login_share_account_";
    private static final String KEY_CUSTOMER_SERVICE_INFO = "customer_service_info_";
    private static final String KEY_IGNORE_FLOATING_HIDE_GUIDE = "ignore_floating_hide_guide";
    private static final String KEY_FOOTER_HELP_INFO = "footer_help_info_";
    private static final String KEY_EVENT_REPORT_INTERNAL = "event_report_internal__";
    private static final String KEY_UPLOAD_ONLINE_TIME_INTERVAL = "upload_online_time_interval_long__";
    private static final String KEY_ONLINE_TIME_LONG = "online_time_long__";
    /**
     * Keys with no suffix are shared by every user on the device.
     */
    private static final String KEY_BALL_UNLOCK_TIPS = "ball_unlock_tips";
    private static final String KEY_BALL_LOCK_TIPS = "ball_lock_tips";
    private static final String KEY_SHARE_LOGIN = "share_login";
    private static final String KEY_WEB_ENTRY_URL = "web_entry_url";
    private static final String KEY_WEB_WALLET_URL = "web_wallet_url";
    private static final String KEY_WEB_VIP_URL = "web_vip_url";
    private static final String KEY_WEB_COUPON_URL = "web_coupon_url";
    private static final String KEY_WEB_GIFT_URL = "web_gift_url";


    public static long getLastShowPrivacyDialogTime() {
        // Returns 0 when no time has ever been saved.
        return getLong(KEY_LAST_SHOW_PRIVACY);
    }

    /**
     * Parses the string written by setLoginShareAccounts, which stores List.toString(). For
     * example, "[a, b]" has its brackets stripped, is split on commas, and each part is trimmed,
     * giving ["a", "b"]. Returns null when context is null, nothing is stored, the stored string
     * is two characters or fewer, or any error occurs.
     */
    public static List<String> getLoginShareAccounts(Context context, int type) {
        if (context != null) {
            try {
                String accounts = SdkPreferences.getString(KEY_SHARE_LOGIN_ACCOUNT_NO + type);
                // Requiring more than two characters rules out the stored empty list "[]" before
                // any parsing.
                if (accounts != null && accounts.length() > 2) {
                    if (accounts.startsWith("[")) {
                        accounts = accounts.substring(1);
                    }
                    if (accounts.endsWith("]")) {
                        accounts = accounts.substring(0, accounts.length() - 1);
                    }
                    String[] arrays = accounts.split(",");
                    if (arrays.length > 0) {
                        List<String> list = new ArrayList<String>(arrays.length);
                        for (String temp : arrays) {
                            list.add(temp.trim());
                        }
                        return list;
                    }
                }
            } catch (Throwable throwable) {
                // Any failure is logged, and the method falls through to return null.
                Logger.logException(throwable);
            }
        }
        return null;
    }

    public static void setLastShowPrivacyDialogTime(long l) {
        putLong(KEY_LAST_SHOW_PRIVACY, l);
    }

    /**
     * Stores the list's toString form, bracketed and comma-separated, which getLoginShareAccounts
     * parses back. A null list passes null to putString, which removes the key.
     */
    public static void setLoginShareAccounts(Context context, int type, List<String> accounts) {
        // context is only checked for null. The write itself goes through the application object.
        if (context != null) {
            try {
                SdkPreferences.putString(KEY_SHARE_LOGIN_ACCOUNT_NO + type, accounts != null ? accounts.toString() : null);
            } catch (Throwable throwable) {
                Logger.logException(throwable);
            }
        }
    }


    /**
     * Per-uid string values. A null uid still works: string concatenation turns it into a key
     * ending in "null".
     */
    public static void setCustomerServiceInfo(final String uid, String info) {
        SdkPreferences.putString(KEY_CUSTOMER_SERVICE_INFO + uid, info);
    }

    public static String getCustomerServiceInfo(String uid) {
        return SdkPreferences.getString(KEY_CUSTOMER_SERVICE_INFO + uid);
    }

    /**
     * Unset reads as false, so the guide counts as not ignored until true is stored.
     */
    public static void setIgnoreFloatingHideGuide(final boolean ignoreFloatingHideGuide) {
        SdkPreferences.putBoolean(KEY_IGNORE_FLOATING_HIDE_GUIDE, ignoreFloatingHideGuide);
    }

    public static boolean isIgnoreFloatingHideGuide() {
        return SdkPreferences.getBoolean(KEY_IGNORE_FLOATING_HIDE_GUIDE);
    }

    public static void setFooterHelpInfo(final String uid, String helpInfo) {
        SdkPreferences.putString(KEY_FOOTER_HELP_INFO + uid, helpInfo);
    }

    public static String getFooterHelpInfo(String uid) {
        return SdkPreferences.getString(KEY_FOOTER_HELP_INFO + uid);
    }

    /**
     * The config loader stores this in milliseconds, having converted it from seconds before
     * calling.
     */
    public static void setEventReportInterval(final String uid, long interval) {
        SdkPreferences.putLong(KEY_EVENT_REPORT_INTERNAL + uid, interval);
    }

    public static long getEventReportInterval(String uid) {
        return SdkPreferences.getLong(KEY_EVENT_REPORT_INTERNAL + uid);
    }

    /**
     * Stored exactly as received from the service config, with no unit conversion.
     */
    public static void setUploadOnlineTimeInterval(final String uid, long interval) {
        SdkPreferences.putLong(KEY_UPLOAD_ONLINE_TIME_INTERVAL + uid, interval);
    }

    public static long getUploadOnlineTimeInterval(String uid) {
        return SdkPreferences.getLong(KEY_UPLOAD_ONLINE_TIME_INTERVAL + uid);
    }

    /**
     * The key joins uid and device with a double underscore. For example, uid "7" and device "pad"
     * give "online_time_long__7__pad".
     */
    public static void setOnlineTimeLong(final String uid, final String device, long onlineTime) {
        SdkPreferences.putLong(KEY_ONLINE_TIME_LONG + uid + "__" + device, onlineTime);
    }

    public static long getOnlineTimeLong(String uid, String device) {
        return SdkPreferences.getLong(KEY_ONLINE_TIME_LONG + uid + "__" + device);
    }

    /**
     * 首次调用返回 true，并记录已展示
     */
    public static boolean shouldShowBallLockTips() {
        boolean result = false;
        // An unset counter reads as 0. So only while it is below 1 does a call increment it and
        // return true; from then on calls return false.
        long tips = SdkPreferences.getLong(KEY_BALL_LOCK_TIPS);
        if (tips < 1) {
            incrementBallLockTips();
            result = true;
        }
        return result;
    }

    /**
     * Re-reads the stored count instead of taking it from the caller, then adds one. apply()
     * updates the in-memory preferences at once, so the next read already sees the new count.
     */
    private static void incrementBallLockTips() {
        long tips = SdkPreferences.getLong(KEY_BALL_LOCK_TIPS);
        SdkPreferences.putLong(KEY_BALL_LOCK_TIPS, tips + 1);
    }

    /**
     * 首次调用返回 true，并记录已展示
     */
    public static boolean shouldShowBallUnlockTips() {
        boolean result = false;
        // The same one-shot pattern as the lock tips, with its own counter key.
        long tips = SdkPreferences.getLong(KEY_BALL_UNLOCK_TIPS);
        if (tips < 1) {
            incrementBallUnlockTips();
            result = true;
        }
        return result;
    }

    private static void incrementBallUnlockTips() {
        long tips = SdkPreferences.getLong(KEY_BALL_UNLOCK_TIPS);
        SdkPreferences.putLong(KEY_BALL_UNLOCK_TIPS, tips + 1);
    }

    /**
     * share_login 标记尚未设置时返回 true
     */
    public static boolean isShareLoginPending() {
        // getBoolean defaults to false, so this reports pending until markShareLogin stores true.
        return !SdkPreferences.getBoolean(KEY_SHARE_LOGIN);
    }


    public static void markShareLogin() {
        SdkPreferences.putBoolean(KEY_SHARE_LOGIN, true);
    }

    /**
     * Saves the wallet URL only when it is non-empty. A null result, a missing envelope or an
     * empty string leaves any earlier stored URL in place.
     */
    public static void saveWalletUrl(UserSession.LoginResult loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.walletUrl)) {
            SdkPreferences.putString(KEY_WEB_WALLET_URL, loginResult.webUrlMapEnvelope.walletUrl);
        }
    }

    /**
     * Same check and write as the LoginResult overload, reading the envelope from the session
     * itself.
     */
    public static void saveWalletUrl(UserSession loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.walletUrl)) {
            SdkPreferences.putString(KEY_WEB_WALLET_URL, loginResult.webUrlMapEnvelope.walletUrl);
        }
    }

    /**
     * Saves the entry URL here and the other URLs through their own savers. Each saver skips empty
     * values, so a partial envelope updates only the URLs it contains.
     */
    public static void saveWebUrls(UserSession.LoginResult loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.entryUrl)) {
            SdkPreferences.putString(KEY_WEB_ENTRY_URL, loginResult.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(loginResult);
        saveWalletUrl(loginResult);
        saveVipUrl(loginResult);
        saveCouponUrl(loginResult);
        saveGiftUrl(loginResult);
    }

    /**
     * Session overload of the same steps, using the session overloads of each saver.
     */
    public static void saveWebUrls(UserSession loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.entryUrl)) {
            SdkPreferences.putString(KEY_WEB_ENTRY_URL, loginResult.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(loginResult);
        saveVipUrl(loginResult);
        saveCouponUrl(loginResult);
        saveGiftUrl(loginResult);
    }

    /**
     * A stored URL wins. When none is stored, a built-in default is returned, so the result is
     * never empty.
     */
    public static String getWalletUrl() {
        String url = SdkPreferences.getString(KEY_WEB_WALLET_URL);
        if (TextUtils.isEmpty(url)) {
            if (AccountManager.isTestEnvironment()) {
                url = "https://service.portal.example/#/sdk/wallet";
            } else {
                url = "https://service.portal.example/#/sdk/wallet";
            }
        }
        return url;
    }

    public static void saveVipUrl(UserSession.LoginResult loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.vipUrl)) {
            SdkPreferences.putString(KEY_WEB_VIP_URL, loginResult.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveVipUrl(UserSession loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.vipUrl)) {
            SdkPreferences.putString(KEY_WEB_VIP_URL, loginResult.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveCouponUrl(UserSession.LoginResult loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.couponUrl)) {
            SdkPreferences.putString(KEY_WEB_COUPON_URL, loginResult.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void saveCouponUrl(UserSession loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.couponUrl)) {
            SdkPreferences.putString(KEY_WEB_COUPON_URL, loginResult.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void saveGiftUrl(UserSession.LoginResult loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.giftUrl)) {
            SdkPreferences.putString(KEY_WEB_GIFT_URL, loginResult.webUrlMapEnvelope.giftUrl);
        }
    }

    public static void saveGiftUrl(UserSession loginResult) {
        if (loginResult != null && loginResult.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginResult.webUrlMapEnvelope.giftUrl)) {
            SdkPreferences.putString(KEY_WEB_GIFT_URL, loginResult.webUrlMapEnvelope.giftUrl);
        }
    }

    /**
     * Falls back to a built-in default when no coupon URL has been stored.
     */
    public static String getCouponUrl() {
        String url = SdkPreferences.getString(KEY_WEB_COUPON_URL);
        if (TextUtils.isEmpty(url)) {
            if (AccountManager.isTestEnvironment()) {
                url = "https://service-test.portal.example/#/sdk/coupon";
            } else {
                url = "https://service-test.portal.example/#/sdk/coupon";
            }
        }
        return url;
    }

    /**
     * Falls back to a built-in default when no gift URL has been stored.
     */
    public static String getGiftUrl() {
        String url = SdkPreferences.getString(KEY_WEB_GIFT_URL);
        if (TextUtils.isEmpty(url)) {
            if (AccountManager.isTestEnvironment()) {
                url = "https://service-test.portal.example/#/sdk/gift";
            } else {
                url = "https://service-test.portal.example/#/sdk/gift";
            }
        }
        return url;
    }

    /**
     * Falls back to a built-in default when no entry URL has been stored.
     */
    public static String getEntryUrl() {
        String url = SdkPreferences.getString(KEY_WEB_ENTRY_URL);
        if (TextUtils.isEmpty(url)) {
            if (AccountManager.isTestEnvironment()) {
                url = "https://service.portal.example/";
            } else {
                url = "https://service.portal.example/";
            }
        }
        return url;
    }

    /**
     * Each helper fetches the preferences from the application object on every call. Writes use
     * apply(), which updates memory immediately and saves to disk in the background.
     */
    private static void putLong(String key, long value) {
        MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(key, value).apply();
    }

    /**
     * Missing keys read as 0.
     */
    private static long getLong(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getLong(key, 0L);
    }

    private static void putBoolean(String key, boolean value) {
        MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as false.
     */
    private static boolean getBoolean(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    private static void putString(String key, String value) {
        MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }

    /**
     * Missing keys read as null, which callers treat as unset.
     */
    private static String getString(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }

}
