/*
 * Turns channel SDK lifecycle steps (init, login, real-name query, payment, logout, role creation
 * and server entry) into analytics events sent through InnerAnalyticsAPI, and also writes each one
 * to the debug log. Every public dd method passes an OP_CHAN name plus alternating key/value pairs
 * to logDD. logDD builds a string map, appends the channel id and version, and sends an event
 * named prefix plus op. ddInit stores the channel id, name and version in the shared singleton;
 * events logged before that call carry ch_id "-1" and an empty ch_ver.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.util.Log;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;

import java.util.HashMap;

class LogChDD {
    /**
     * Prepended to every op to form the event name; for example PAY_FAIL is sent as
     * "monitor_MUMU_PAY_FAIL".
     */
    private final String prefix = "monitor_MUMU_";
    private final String TAG = "OnesdkChannel";

    /**
     * These defaults stay until ddInit runs, and -1 is sent as the string "-1". CHANNEL_NAME
     * appears only in the debug log text, never in the event map.
     */
    private int CHANNEL_ID = -1;
    private String CHANNEL_VERSION = "";
    private String CHANNEL_NAME = "";

    private static final LogChDD INSTANCE = new LogChDD();

    private LogChDD() {
    }

    public static LogChDD getInstance() {
        return INSTANCE;
    }

    /**
     * Each value is an event-name suffix; the real-name queries use the short form "RN".
     */
    interface OP_CHAN {
        String INIT = "INIT";
        String INIT_SUCCESS = "INIT_SUCCESS";
        String INIT_FAIL = "INIT_FAIL";

        String LOGIN = "LOGIN";
        String LOGIN_ONE_FAIL = "LOGIN_ONE_FAIL";
        String LOGIN_ONE_SUCCESS = "LOGIN_ONE_SUCCESS";
        String LOGIN_CHANN_SUCCESS = "LOGIN_CHANN_SUCCESS";
        String LOGIN_CHANN_FAIL = "LOGIN_CHANN_FAIL";
        String LOGIN_CHANN_CANCEL = "LOGIN_CHANN_CANCEL";

        String QUERY_REAL_NAME = "RN";
        String QUERY_REAL_NAME_FAIL = "RN_FAIL";
        String QUERY_REAL_NAME_SUCCESS = "RN_SUCCESS";

        String PAY_INIT = "PAY_INIT";
        String PAY = "PAY";

        String PAY_SUCCESS = "PAY_SUCCESS";

        String PAY_FAIL = "PAY_FAIL";

        String PAY_UNKNOWN = "PAY_UNKNOWN";
        String PAY_CANCEL = "PAY_CANCEL";

        String LOGOUT = "LOGOUT";
        String LOGOUT_SUCCESS = "LOGOUT_SUCCESS";
        String LOGOUT_FAIL = "LOGOUT_FAIL";

        String CREATE_ROLE = "CREATE_ROLE";
        String ENTER_SERVER_ROLE = "ENTER_SERVER_ROLE";
    }

    /**
     * Sets the shared channel fields read by every later logDD call, then records INIT with those
     * new values.
     */
    public void ddInit(int id, String name, String version) {
        this.CHANNEL_ID = id;
        this.CHANNEL_NAME = name;
        this.CHANNEL_VERSION = version;
        logDD(OP_CHAN.INIT);
    }

    public void ddInitSuccess() {
        logDD(OP_CHAN.INIT_SUCCESS);
    }

    public void ddInitFail(int code, String msg) {
        logDD(OP_CHAN.INIT_FAIL, "ch_code", code, "ch_msg", msg);
    }

    public void ddLogin() {
        logDD(OP_CHAN.LOGIN);
    }

    public void ddLoginCHSuccess(String uid) {
        logDD(OP_CHAN.LOGIN_CHANN_SUCCESS, "ch_uid", uid);
    }

    public void ddLoginCHFail(int code, String msg) {
        logDD(OP_CHAN.LOGIN_CHANN_FAIL, "ch_code", code, "ch_msg", msg);
    }

    public void ddLoginCHCancel() {
        logDD(OP_CHAN.LOGIN_CHANN_CANCEL);
    }

    /**
     * Both ddLoginCHCancel overloads send the same event name; this one adds the code and message.
     */
    public void ddLoginCHCancel(int code, String msg) {
        logDD(OP_CHAN.LOGIN_CHANN_CANCEL, "ch_code", code, "ch_msg", msg);
    }

    /**
     * The int realname is sent as a decimal string through String.valueOf; for example 1 becomes
     * "1".
     */
    public void ddLoginOneSuccess(String uid, int realname, String age) {
        logDD(OP_CHAN.LOGIN_ONE_SUCCESS, "ch_uid", uid, "ch_realname", realname, "ch_age", age);
    }

    public void ddLoginOneSuccess(String uid) {
        logDD(OP_CHAN.LOGIN_ONE_SUCCESS, "ch_uid", uid);
    }


    public void ddLoginOneFail(int code, String msg) {
        logDD(OP_CHAN.LOGIN_ONE_FAIL, "ch_code", code, "ch_msg", msg);
    }

    public void ddQueryRealName(String uid) {
        logDD(OP_CHAN.QUERY_REAL_NAME, "ch_uid", uid);
    }

    public void ddQueryRealNameFail(String uid, int code, String msg) {
        logDD(OP_CHAN.QUERY_REAL_NAME_FAIL, "ch_uid", uid, "ch_code", code, "ch_msg", msg);
    }

    public void ddQueryRealNameSuccess(String uid, int realname, String age) {
        logDD(OP_CHAN.QUERY_REAL_NAME_SUCCESS, "ch_uid", uid, "ch_realname", realname, "ch_age", age);
    }

    public void ddPayInit(String payinfo, String uid) {
        logDD(OP_CHAN.PAY_INIT, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPay(String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPaySuccess(String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_SUCCESS, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPayFail(int code, String message, String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_FAIL, "ch_code", code, "ch_msg", message, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPayCancel(String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_CANCEL, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPayCancel(int code, String message, String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_CANCEL, "ch_code", code, "ch_msg", message, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPayUnknown(int code, String message, String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_UNKNOWN, "ch_code", code, "ch_msg", message, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddPayUnknown(String orderid, String payinfo, String uid) {
        logDD(OP_CHAN.PAY_UNKNOWN, "ch_orderid", orderid, "ch_payinfo", payinfo, "ch_uid", uid);
    }

    public void ddLogout() {
        logDD(OP_CHAN.LOGOUT);
    }

    public void ddLogoutSuccess() {
        logDD(OP_CHAN.LOGOUT_SUCCESS);
    }

    public void ddLogoutFail(int code, String message) {
        logDD(OP_CHAN.LOGOUT_FAIL, "ch_code", code, "ch_msg", message);
    }

    public void ddCreateRole(String roleinfo, String uid) {
        logDD(OP_CHAN.CREATE_ROLE, "ch_roleinfo", roleinfo, "ch_uid", uid);
    }

    public void ddEnterServerRole(String roleinfo, String uid) {
        logDD(OP_CHAN.ENTER_SERVER_ROLE, "ch_roleinfo", roleinfo, "ch_uid", uid);
    }

    /**
     * args must alternate key, value. An odd count sends the event with only ch_id and ch_ver, and
     * the debug log then fails. A null value is sent as the string "null".
     */
    private void logDD(String op, Object... args) {
        try {
            // A new map is built on every call, and each value is String.valueOf of its argument,
            // so an int code 3 is stored as "3".
            HashMap<String, String> result = new HashMap<>();
            if (args != null && args.length > 0) {
                if (args.length % 2 == 0) {
                    for (int i = 0; i < args.length; i = i + 2) {
                        result.put(args[i].toString(), String.valueOf(args[i + 1]));
                    }
                }
            }
            // These keys are put after the caller's pairs, so a caller key named ch_id or ch_ver
            // would be overwritten.
            result.put("ch_id", "" + CHANNEL_ID);
            result.put("ch_ver", CHANNEL_VERSION);

            // For example, ddInitFail(3, "x") sends "monitor_MUMU_INIT_FAIL" with ch_code "3",
            // ch_msg "x", ch_id and ch_ver.
            String log_op = prefix + op;
            InnerAnalyticsAPI.getInstance().logEvent(log_op, result);

            // A call with no pairs gets an empty varargs array, not null, so it takes the else
            // branch and logs the op followed by ", " with nothing after it. Only an explicit null
            // array reaches this branch.
            if (args == null) {
                Log.d(TAG, String.format("[%s %s]: %s", CHANNEL_NAME, CHANNEL_VERSION, op));
            } else {
                // The debug text lists each pair as key:value, each followed by a comma.
                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < args.length; idx += 2) {
                    sb.append(args[idx]).append(":").append(args[idx + 1]).append(",");
                }
                Log.d(TAG, String.format("[%s %s]: %s, %s", CHANNEL_NAME, CHANNEL_VERSION, op, sb.toString()));
            }
        } catch (Exception e) {
            // Any exception from building the map, sending the event or formatting the log is
            // logged and swallowed, so the calling flow continues.
            Log.e(TAG, "logDD: ", e);
        }
    }
}
