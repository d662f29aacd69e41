/*
 * Uploads redeem analytics events through DfgaPlatform. All three share event id 12 and differ by
 * event name. Each carries the user id plus either the role id and redeem code, or an error code
 * and message.
 */
package com.brimemex.fatigue.redeem;

import android.content.Context;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum RedeemEventReporter {
    INSTANCE;

    private static final int DFGA_EVENT_ID = 12;


    // 验证兑换码失败
    public void reportVerifyFail(Context context, String uid, String roleId, String redeemCode) {
        Logger.debug("FatiguePlatform", "verifyRedeemCodeFail");
        // The parameter keys differ in case, roleid in lower case and RedeemCode in mixed case, so
        // any reader of these events must match them exactly.
        Map<String, String> params = new HashMap<>(1);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("RedeemCode", redeemCode);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), DFGA_EVENT_ID, "verifyRedeemCodeFail", params);
    }

    // 兑换成功
    public void reportVerifySuccess(Context context, String uid, String roleId, String redeemCode) {
        Logger.debug("FatiguePlatform", "verifyRedeemCodeSuccess");
        Map<String, String> params = new HashMap<>(1);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("RedeemCode", redeemCode);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), DFGA_EVENT_ID, "verifyRedeemCodeSuccess", params);
    }


    // 查询角色列表失败
    public void reportQueryRoleListFail(Context context, String uid, int code, String msg) {
        Logger.debug("FatiguePlatform", "queryRoleListFail");
        Map<String, String> params = new HashMap<>(1);
        params.put("uid", uid);
        // The int code is sent as its decimal string because every parameter value is a String.
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), DFGA_EVENT_ID, "queryRoleListFail", params);
    }

}
