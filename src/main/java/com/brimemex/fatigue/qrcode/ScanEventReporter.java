/*
 * Enum singleton that uploads scan and scan-login analytics events through DfgaPlatform. Every
 * event uses the same event id and is told apart by an event name string. Each method logs the
 * name, builds a small map of extra string values and passes the application context, so callers
 * may pass any context, such as an activity.
 */
package com.brimemex.fatigue.qrcode;

import android.content.Context;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum  ScanEventReporter {
    INSTANCE;

    /**
     * Shared by every event this reporter sends; only the name argument differs between them.
     */
    private static final int EVENT_ID = 12;

    public void reportScanSuccess(Context context, String uid) {
        Logger.debug("FatiguePlatform", "scanSuccessOnMobileClient");
        Map<String, String> mapValues = new HashMap<>(2);
        // The uid is stored as given, so a null uid goes out as a null map value.
        mapValues.put("uid",uid);
        mapValues.put("type","0");
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "scanSuccessOnMobileClient", mapValues);
    }

    public void reportScanViewOpened(Context context) {
        Logger.debug("FatiguePlatform", "openScanViewOnMobileClient");
        // These events carry no extra values and send an empty map.
        HashMap<String, String> mapValues = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "openScanViewOnMobileClient", mapValues);
    }

    public void reportLoginConfirmSuccess(Context context) {
        Logger.debug("FatiguePlatform", "scanLoginConfirmSuccess");
        HashMap<String, String> mapValues = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "scanLoginConfirmSuccess", mapValues);
    }

    public void reportLoginConfirmFail(Context context, int errorcode) {
        Logger.debug("FatiguePlatform", "scanLoginConfirmFail");
        Map<String, String> mapValues = new HashMap<>(1);
        // Error codes go out as decimal strings, for example 404 becomes "404".
        mapValues.put("errorcode", String.valueOf(errorcode));
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "scanLoginConfirmFail", mapValues);
    }

    public void reportScanFail(Context context, int errorcode) {
        Logger.debug("FatiguePlatform", "scanFailOnMobileClient");
        Map<String, String> mapValues = new HashMap<>(1);
        mapValues.put("errorcode", String.valueOf(errorcode));
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "scanFailOnMobileClient", mapValues);
    }

    public void reportConfirmClick(Context context) {
        Logger.debug("FatiguePlatform", "clickScanLoginConfirmButton");
        HashMap<String, String> mapValues = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), EVENT_ID, "clickScanLoginConfirmButton", mapValues);
    }

}
