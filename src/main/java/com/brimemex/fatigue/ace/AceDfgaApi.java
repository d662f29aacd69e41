/*
 * Sends anti-cheat events to the DfgaPlatform uploader through a single enum instance. Both report
 * methods use event ID 12 and differ only in event name and payload. The key constants name the
 * fields that AceManager puts into a detection report.
 */
package com.brimemex.fatigue.ace;

import android.content.Context;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum AceDfgaApi {
    INSTANCE;

    public static final String KEY_ROLE_ID = "roleid";
    public static final String KEY_SERVER_ID = "serverid";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_SESSION_ID = "sessionid";

    /**
     * 数据事件ID
     */
    private static final int DFGA_EVENT_ID = 12;
    public static final String TYPE_ACE = "ace";


    /**
     * 上报ACE检测结果
     */
    public void reportTencentAce(Context context, Map<String, String> map) {
        Logger.debug("FatiguePlatform", "AceDfgaApi tencentAce");
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), DFGA_EVENT_ID, "tencentAce", map);
    }

    /**
     * 上报切换防护域名事件
     */
    public void reportSwitchGuardDomain(Context context) {
        Logger.debug("FatiguePlatform", "AceDfgaApi switchGuardDomain");
        // The map stays empty, so this event carries only its name.
        Map<String, String> map = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), DFGA_EVENT_ID, "SwitchGuardDomain", map);
    }

}
