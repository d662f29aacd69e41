/*
 * Sends CD-key dialog events and activity-code query events through DfgaPlatform's uploadEvent,
 * logging each one first under the "FatiguePlatform" tag. Every method builds a fresh string map
 * of parameters and passes the shared event code and a fixed event name. It uses the application
 * context rather than the caller's context. Callers mark the stages of a flow: begin, then
 * success, fail or error, plus view openings and button clicks. The context argument must be
 * non-null, because getApplicationContext is called on it.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示数据上报
 */
public enum CdKeyEventReporter {
    /**
     * Single enum constant, so all callers share one reporter; it holds no mutable state.
     */
    INSTANCE;

    //防沉迷统计数据上报的事件code
    private static final int eventCode = 12;

    //展示CDKEY输入框的数据上报 reason为错误提示语
    public void reportOpenCdKeyRetryView(Context context,String reason,int errCode) {
        Logger.log("FatiguePlatform", "uploadOpenCDKeyRetryView " + reason);
        Map<String, String> map = new HashMap<String, String>(1);
        // The reason string goes in as given, possibly null. errCode is turned into text, so -1
        // becomes "-1" under the key "code".
        map.put("reason", reason);
        map.put("code",String.valueOf(errCode));
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "openCDKeyRetryView", map);
    }

    //点击CDKEY重试按钮的数据上报
    public void reportClickCdKeyRetryButton(Context context) {
        Logger.log("FatiguePlatform", "uploadClickCDKeyRetryButton ");
        Map<String, String> map = new HashMap<String, String>(1);
        // Click and open events carry an empty parameter map; only the event name tells them
        // apart.
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "clickCDKeyRetryButton", map);
    }

    //点击CDKEY提交按钮的数据上报
    public void reportClickCdKeySubmitButton(Context context) {
        Logger.log("FatiguePlatform", "uploadClickCDKeySubmitButton ");
        Map<String, String> map = new HashMap<String, String>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "clickCDKeySubmitButton", map);
    }

    //展示CDKEY输入框的数据上报
    public void reportOpenCdKeyView(Context context) {
        Logger.log("FatiguePlatform", "uploadOpenCdKeyView ");
        Map<String, String> map = new HashMap<String, String>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "openCDKeyView", map);
    }

    //验证CDKEY成功的数据上报
    public void reportVerifyCdKeySuccess(Context context, String uid, String cdKey) {
        // Both uid and the raw cdKey are written to the log line and to the event map.
        Logger.log("FatiguePlatform", "uploadVerifyCDKeySuccess uid=" + uid + " CDKey=" + cdKey);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("cdkey",cdKey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "verifyCDKeySuccess", map);
    }


    //查询礼包码成功的数据上报
    public void reportQueryActCodeSuccess(Context context, String uid) {
        Logger.log("FatiguePlatform", "QueryActCodeSuccess uid=" + uid);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "QueryActCodeSuccess", map);
    }

    //验证CDKEY成功的数据上报
    public void reportVerifyCdKeySuccessMessage(Context context, String uid, String cdKey) {
        // Uploads the same event name and parameters as reportVerifyCdKeySuccess; only the log
        // text differs.
        Logger.log("FatiguePlatform", "verifyCDKeySuccess uid=" + uid + " CDKey=" + cdKey);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("cdkey",cdKey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "verifyCDKeySuccess", map);
    }

    //点击CDKEY关闭按钮的数据上报
    public void reportClickCdKeyCloseButton(Context context) {
        Logger.log("FatiguePlatform", "uploadClickCDKeyCloseButton");
        Map<String, String> map = new HashMap<String, String>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "clickCDKeyCloseButton", map);
    }

    //开始进行验证CDKEY的数据上报
    public void reportVerifyCdKeyBegin(Context context, String uid, String cdKey) {
        // Begin event of the verify sequence; the outcome events use the names verifyCDKeySuccess
        // and verifyCDKeyFail.
        Logger.log("FatiguePlatform", "verifyCDKeyBegin uid=" + uid + " CDKey=" + cdKey);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("cdkey",cdKey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "verifyCDKeyBegin", map);
    }


    //验证CDKEY失败的数据上报
    public void reportVerifyCdKeyFail(Context context, String uid, String cdKey) {
        Logger.log("FatiguePlatform", "uploadVerifyCDKeyFail uid=" + uid + " CDKey=" + cdKey);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("cdkey", cdKey);
        // Uploads "verifyCDKeyFail" with only uid and cdkey; reportVerifyCdKeyFailDetail sends the
        // same event name with errorCode and errorMsg added.
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "verifyCDKeyFail", map);
    }

    //查询礼包码失败的数据上报
    public void reportQueryActCodeFail(Context context, String uid) {
        Logger.log("FatiguePlatform", "QueryActCodeFail uid=" + uid);
        // Query-code events identify the user only by uid; no code value is sent.
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "QueryActCodeFail", map);
    }


    //开始进行查询礼包码的数据上报
    public void reportQueryActCodeBegin(Context context, String uid) {
        Logger.log("FatiguePlatform", "QueryActCodeBegin uid=" + uid);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        // The event name "QueryActCodeBegin" starts with a capital Q, unlike the lower-case verify
        // and click names, and is passed exactly as written.
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "QueryActCodeBegin", map);
    }

    //查询礼包码报错上报
    public void reportQueryActCodeError(Context context, String uid,int code,String errorMsg) {
        // Error details are flattened to strings: code 500 becomes errorCode="500", and errorMsg
        // is passed through unchanged.
        Logger.log("FatiguePlatform", "QueryActCodeError uid=" + uid + ", errorCode=" + code +", errorMsg=" + errorMsg);
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("errorCode", String.valueOf(code));
        map.put("errorMsg", errorMsg);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "QueryActCodeError", map);
    }

    //验证CDKEY失败的详细数据上报
    public void reportVerifyCdKeyFailDetail(Context context, String uid, String cdKey,int code,String errorMsg) {
        Logger.log("FatiguePlatform", "verifyCDKeyFail uid=" + uid + " CDKey=" + cdKey + ", errorCode=" + code +", errorMsg=" + errorMsg);
        // The capacity hint of 2 only sets the initial size; HashMap grows to hold all four
        // entries.
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("uid", uid);
        map.put("cdkey", cdKey);
        map.put("errorCode", String.valueOf(code));
        map.put("errorMsg", errorMsg);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), eventCode, "verifyCDKeyFail", map);
    }
}
