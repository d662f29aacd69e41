/*
 * Exposes a process-wide analytics facade that turns login, payment, account-cancellation and
 * network outcomes into named events with string parameter maps, all forwarded to one
 * IDfgaAnalytics instance. The singleton is built lazily through a holder class, and its
 * constructor starts analytics initialization against the game activity from OneSDKContext.
 * Callers can register OnInitListeners at any time: they are queued until the initialization
 * callback fires, then run once, and listeners added after that run immediately. The queue is
 * shared static state guarded by the class lock.
 */
package com.brimemex.onesdk.analytics;

import com.brimemex.onesdk.onesdkcore.IProguard;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * analytics 代理API
 */
public final class InnerAnalyticsAPI implements IProguard {
    /**
     * Callback run once analytics initialization has completed, either from the queue when the
     * init callback fires or directly inside addOnInitListener if it already has.
     */
    public interface OnInitListener {
        void onInit();
    }

    /**
     * A field initializer runs before the constructor body, so this object already exists when the
     * constructor calls initDfgaInfo on it; every log and upload method below delegates to it.
     */
    private IDfgaAnalytics mDfgaAnalytics = new DfgaAnalytics(2);

    /**
     * Holder idiom: the instance is created only when getInstance first touches this class, and
     * JVM class initialization guarantees the constructor runs once even under concurrent first
     * calls.
     */
    public static class InstanceHolder{
        private static InnerAnalyticsAPI instance = new InnerAnalyticsAPI();
    }

    /**
     * Static, so registering does not create the singleton or start initialization; a listener
     * queued before getInstance is ever called waits until it is. Null listeners are ignored, and
     * onInit runs while the class lock is held, so concurrent registrations wait for it.
     */
    public static void addOnInitListener(OnInitListener onInitListener) {
        if (onInitListener != null) {
            synchronized (InnerAnalyticsAPI.class) {
                // A null queue is the "initialization finished" marker set by the constructor's
                // callback, so the listener is run now instead of queued.
                if (sOnInitListeners == null) {
                    onInitListener.onInit();
                }
                else {
                    sOnInitListeners.add(onInitListener);
                }
            }
        }
    }

    /**
     * The first call constructs the singleton and triggers initDfgaInfo; later calls return the
     * same object.
     */
    public static InnerAnalyticsAPI getInstance() {
        return InstanceHolder.instance;
    }

    // set to null once initialization has finished; later listeners are called immediately
    private static List<OnInitListener> sOnInitListeners = new ArrayList<>();

    /**
     * The callback drains the queue under the same lock addOnInitListener takes, so a listener is
     * either queued before draining or sees the null marker and runs directly, never lost between
     * the two.
     */
    private InnerAnalyticsAPI() {
        mDfgaAnalytics.initDfgaInfo(OneSDKContext.getGameActivity(), new IDfgaAnalytics.OnInitListener() {
            @Override
            public void onInit() {
                synchronized (InnerAnalyticsAPI.class) {
                    // A null queue means a previous callback already drained it, so a repeated
                    // init notification does nothing and no listener runs twice.
                    if (sOnInitListeners != null) {
                        if (!sOnInitListeners.isEmpty()) {
                            for (OnInitListener onInitListener : sOnInitListeners) {
                                // Defensive check; addOnInitListener never queues null, but the
                                // loop does not rely on that.
                                if (onInitListener != null) {
                                    onInitListener.onInit();
                                }
                            }
                            sOnInitListeners.clear();
                        }
                        // Nulling after the drain switches addOnInitListener to immediate calls
                        // for all later registrations.
                        sOnInitListeners = null;
                    }
                }
            }
        });
    }

    public void logCancellationDialogClickRemain(String userId) {
        // Capacity 4 is only a sizing hint for the single entry; the map grows as needed.
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userid", userId);
        logEvent("clickRemainCancellationButton", paramMap);
    }

    public void logCancellationDialogClickWithdraw(String userId) {
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userid", userId);
        logEvent("clickWithdrawCancellationButton", paramMap);
    }

    /**
     * Single funnel for every named event; param-less events pass null straight through as
     * paramsMap.
     */
    public void logEvent(String eventId, Map<String, String> paramsMap) {
        mDfgaAnalytics.logEvent(eventId, paramsMap);
    }

    public void logLoginBeginSDK() {
        logEvent("loginBegin", null);
    }

    public void logLoginSuccessSDK() {
        logEvent("loginSDK", null);
    }

    public void logLogoutSDK() {
        logEvent("logoutSDK", null);
    }

    /**
     * Unlike the logOrder_ methods this has no try/catch, so an exception from logEvent reaches
     * the caller.
     */
    public void logNetError(String url, String errorCode, String errorMsg) {
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("url", url);
        paramMap.put("errorCode", errorCode);
        paramMap.put("errorMsg", errorMsg);
        logEvent("sdkNetworkError", paramMap);
    }

    public void logNewUserLoginSDK() {
        logEvent("New_Login", null);
    }

    public void logOpenCancellationDialog(String userId) {
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userid", userId);
        logEvent("openWithdrawCancellationView", paramMap);
    }

    public void logOrder_ChannelOrderCancel(String orderNum) {
        // Any exception raised while building the map or logging is printed and swallowed, so
        // payment-flow code calling this never fails because of analytics.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderNum);
            logEvent("cancelPayment", params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_ChannelOrderFail(String orderNum) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderNum);
            logEvent("failPayment", params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_ChannelOrderStart(String orderNum, String payMethodType) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderNum);
            params.put("pid", payMethodType);
            logEvent("startPayment", params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_ChannelOrderSuccess(String orderNum) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderNum);
            logEvent("finishPayment", params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_ChannelOrderUnknown(String orderNum) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderNum);
            logEvent("unknownPayment", params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If params is null, the first getter throws a NullPointerException that the catch below
     * absorbs, and no placeOrderBegin event is sent.
     */
    public void logOrder_GameOrderStart(OneSDKOrderParams params) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            // The map holds only strings, so the server id is converted with String.valueOf before
            // insertion.
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            logEvent("placeOrderBegin", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_NotifyGameCancel() {
        try {
            logEvent("notifyPaymentCancel", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_NotifyGameFail() {
        try {
            logEvent("notifyPaymentFail", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_NotifyGameSuccess() {
        try {
            logEvent("notifyPaymentSuccess", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_NotifyGameUnknown() {
        try {
            logEvent("notifyPaymentUnknown", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same role, server and order keys as the other game-order events, plus the caller's reason
     * under failreason.
     */
    public void logOrder_OneOrderFail(OneSDKOrderParams params, String reason) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            paramsMap.put("failreason", reason);
            logEvent("placeOneOrderFail", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_OneOrderStart() {
        try {
            logEvent("placeOneOrderBegin", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_OneOrderSuccess(OneSDKOrderParams params, String orderNo) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            paramsMap.put("oneorderid", orderNo);
            logEvent("placeOneOrderSuccess", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_PreOrderContinueAlert(OneSDKOrderParams params) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            logEvent("underageRechargeAlert", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_PreOrderContinueCancel(OneSDKOrderParams params) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            logEvent("underageRechargeCanceled", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_PreOrderContinueConfirm(OneSDKOrderParams params) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            logEvent("underageRechargeConfirmed", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_PreOrderFail(OneSDKOrderParams params, String reason) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            paramsMap.put("failreason", reason);
            logEvent("preplaceOneOrderFail", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alert content is stored under the same failreason key used by the failure events, not
     * under a key of its own.
     */
    public void logOrder_PreOrderProhibitAlert(OneSDKOrderParams params, String content) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            paramsMap.put("failreason", content);
            logEvent("prohibitRechargingAlert", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOrder_PreOrderSuccess(OneSDKOrderParams params) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("roleid", params.getRoleId());
            paramsMap.put("serverid", String.valueOf(params.getServerId()));
            paramsMap.put("apporderid", params.getOrderNum());
            logEvent("preplaceOneOrderSuccess", paramsMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logStartGame() {
        logEvent("startGame", null);
    }

    public void logStartSDK() {
        logEvent("startSDK", null);
    }

    /**
     * Capacity 1 fits the single entry.
     */
    public void logStartSDKFail(String failReason) {
        Map<String, String> paramMap = new HashMap<>(1);
        // A null reason is replaced by "", so the failreason key is always present with a non-null
        // value; for example logStartSDKFail(null) sends {failreason=""}.
        paramMap.put("failreason", failReason == null ? "" : failReason);
        logEvent("startSDKFail", paramMap);
    }

    public void logStartSDKSuccess() {
        logEvent("startSDKSuccess", null);
    }

    public void logWithdrawCancellationFail(String userId) {
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userid", userId);
        logEvent("withdrawCancellationFail", paramMap);
    }

    public void logWithdrawCancellationSuccess(String userId) {
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userid", userId);
        logEvent("withdrawCancellationSuccess", paramMap);
    }

    /**
     * Passes the restart notification straight through to the analytics delegate.
     */
    public void onRestart() {
        mDfgaAnalytics.onRestart();
    }

    /**
     * Forwards to uploadOneNetCorrect unchanged, including the caller's params map; nothing is
     * added or copied here.
     */
    public void uploadNetCorrect(String requestUrl, String requestMsg, int requestCost, Map<String, String> params) {
        mDfgaAnalytics.uploadOneNetCorrect(requestUrl, requestMsg, requestCost, params);
    }

    /**
     * Same pass-through as uploadNetCorrect, with the status string in place of the cost.
     */
    public void uploadNetError(String requestUrl, String requestMsg, String requestStatus, Map<String, String> params) {
        mDfgaAnalytics.uploadOneNetError(requestUrl, requestMsg, requestStatus, params);
    }
}
