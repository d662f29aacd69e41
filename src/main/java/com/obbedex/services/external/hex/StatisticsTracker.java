/*
 * Static tracker with two pieces of shared state, the signed-in uid and the last page entered,
 * both written under the class lock. Each public method picks an event type and its fields, then
 * ends in report. report adds page, event and uid before handing the map to Analytics. A page
 * recorded by trackPage or trackPageEnter becomes the page of later events that do not name one.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.HashMap;

/**
 * 页面与点击统计 (页面名、事件名为中文)。Every record goes out through Analytics as one event with
 * the page, the signed-in uid and its own fields.
 */
public class StatisticsTracker {

    /**
     * 0 means no user, as set on logout.
     */
    private static int userId = 0;

    /**
     * Last page entered; null until the first trackPage or trackPageEnter.
     */
    private static String currentPage;

    public static synchronized void setUserId(int uid) {
        userId = uid;
    }

    /**
     * 退出登录：记录事件并清除用户。
     */
    public static void onLogout() {
        // Recorded before the uid is cleared, so the logout event still carries the old uid.
        trackEvent(currentPage, "退出登录");
        setUserId(0);
    }

    public static void trackPage(String page) {
        synchronized (StatisticsTracker.class) {
            currentPage = page;
        }
        // The page is stored before reporting, so this event and later ones name the same page.
        report("page_view", page, null, null);
    }

    public static void trackPageEnter(int pageType, String pageName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_type", pageType);
        synchronized (StatisticsTracker.class) {
            currentPage = pageName;
        }
        // Unlike trackPage, this also sends page_type.
        report("page_view", pageName, null, params);
    }

    public static void trackEvent(String page, String event) {
        report("page_event", page, event, null);
    }

    /**
     * Takes the message first and the page second, the reverse order of trackEvent.
     */
    public static void trackClick(String msg, String pageName) {
        report("page_click", pageName, msg, null);
    }

    /**
     * A login page result: isStatus is true for the page's own outcome, false for a failure with
     * a reason code and key.
     */
    public static void trackResult(int pageType, boolean isStatus, int reason, String reasonKey, boolean success) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_type", pageType);
        params.put("is_status", isStatus);
        params.put("reason", reason);
        params.put("reason_key", reasonKey);
        params.put("success", success);
        // The page name comes from pageType through LoginBaseFragment, not from currentPage.
        report("page_result", LoginBaseFragment.getPageName(pageType), null, params);
    }

    /**
     * How a password was entered: the way (e.g. 密码登录) and the password length.
     */
    public static void trackLogin(String way, int passwordLength) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("password_length", passwordLength);
        // The way goes out as the event and only the length is sent, not the password.
        report("login_submit", currentPage, way, params);
    }

    public static void trackFeedback(String entry, int vipLevel, int feedbackType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vip_level", vipLevel);
        params.put("feedback_type", feedbackType);
        report("feedback", currentPage, entry, params);
    }

    public static void reportQrcodeResult(boolean success, String msg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        report("qrcode_result", currentPage, msg, params);
    }

    /**
     * 防沉迷：游戏时间已用完。
     */
    public static void onPlayTimeUsedUp() {
        report("play_time_used_up", currentPage, null, null);
    }

    /**
     * before is the locally kept online time before the report (ms), remainMinutes what the
     * server says is left.
     */
    public static void onOnlineTimeReported(long before, long remainMinutes) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("online_time_before", before);
        params.put("remain_minutes", remainMinutes);
        report("online_time_reported", currentPage, null, params);
    }

    public static void reportPayResult(Activity activity, int code, String msg, boolean flag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("flag", flag);
        // code and flag go out as fields and msg as the event.
        report("pay_result", currentPage, msg, params);
    }

    public static void trackBuyCoin(Activity activity, PaymentSession session) {
        report("buy_coin", currentPage, null, orderParams(session));
    }

    public static void trackPayClick(PaymentSession session) {
        report("pay_click", currentPage, null, orderParams(session));
    }

    public static void trackSubmitClick(PaymentSession session, boolean disabled) {
        HashMap<String, Object> params = orderParams(session);
        params.put("disabled", disabled);
        report("pay_submit", currentPage, null, params);
    }

    public static void trackPayChannel(PaymentSession session, PayChannel channel, int payType) {
        HashMap<String, Object> params = orderParams(session);
        // String.valueOf turns a null channel into "null" rather than throwing.
        params.put("channel", String.valueOf(channel));
        params.put("pay_type", payType);
        report("pay_channel", currentPage, null, params);
    }

    public static void trackPayDetail(PaymentSession session, PayChannel channel, int payType, String payMode,
                                      String coinStatus) {
        HashMap<String, Object> params = orderParams(session);
        params.put("channel", String.valueOf(channel));
        params.put("pay_type", payType);
        params.put("pay_mode", payMode);
        params.put("coin_status", coinStatus);
        report("pay_detail", currentPage, null, params);
    }

    public static void trackPayInfo(Activity activity, String productId, String productName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productid", productId);
        params.put("product_name", productName);
        report("pay_info", currentPage, null, params);
    }

    public static void reportShow(PayRetentionEnvelope envelope) {
        // The three retention reports differ only in the event: show, cancel or confirm.
        report("pay_retention", currentPage, "show", retentionParams(envelope));
    }

    public static void reportCancel(PayRetentionEnvelope envelope) {
        report("pay_retention", currentPage, "cancel", retentionParams(envelope));
    }

    public static void reportConfirm(PayRetentionEnvelope envelope) {
        report("pay_retention", currentPage, "confirm", retentionParams(envelope));
    }

    private static HashMap<String, Object> retentionParams(PayRetentionEnvelope envelope) {
        HashMap<String, Object> params = new HashMap<>();
        // A null envelope still reports, with no retention fields.
        if (envelope != null) {
            params.put("retention_type", envelope.retentionType);
            params.put("retention_title", envelope.retentionTitle);
        }
        return params;
    }

    private static HashMap<String, Object> orderParams(PaymentSession session) {
        HashMap<String, Object> params = new HashMap<>();
        // Each part is added only when present, so a null session gives an empty map, and a
        // session without order info still sends pay_mode.
        PaymentSession.PayOrderInfo info = session != null ? session.getOrderInfo() : null;
        if (info != null) {
            params.put("app_orderid", info.merchantOrderId);
            params.put("productid", info.productId);
            params.put("price", info.price);
        }
        if (session != null) {
            params.put("pay_mode", session.getPayModeName());
        }
        return params;
    }

    private static void report(String type, String page, String event, HashMap<String, Object> extra) {
        // The caller's map is reused, not copied, so it gains page, event and uid; keys of those
        // names in extra are overwritten.
        HashMap<String, Object> params = extra != null ? extra : new HashMap<String, Object>();
        params.put("page", page);
        // A null event is still put, as a null value.
        params.put("event", event);
        synchronized (StatisticsTracker.class) {
            // uid is read under the same lock that setUserId writes it under.
            params.put("uid", userId);
        }
        Analytics.track(type, params);
    }
}
