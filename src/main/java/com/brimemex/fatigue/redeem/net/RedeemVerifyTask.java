/*
 * Posts a redeem code to the URL from DomainConfig.getRedeemCodeVerifyUrl(), together with the
 * user, role, role level, VIP level and server. It uses RedeemRequestSender for signing and device
 * data. The constructor is private, so create is the only way to get an instance; it fills the
 * RequestCommon, and execute from BaseTask sends it. Each response, whether a parsed
 * RedeemVerifyBean or a transport error, is routed to exactly one ResultCallback method.
 */
package com.brimemex.fatigue.redeem.net;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.redeem.net.bean.RedeemVerifyBean;
import com.brimemex.fatigue.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class RedeemVerifyTask extends com.brimemex.fatigue.task.BaseTask<RedeemVerifyBean> {

    private RequestCommon common;
    private ResultCallback callback;

    private RedeemVerifyTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getRedeemCodeVerifyUrl(), RedeemVerifyBean.class, new RedeemRequestSender(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static RedeemVerifyTask create(Context context, int platformId, String tag, int oneGameId, String roleId,
                                          String roleLevel, String vipLevel, int gameId, String uin, String token,
                                          String redeemCode, HashMap<String, String> extraMap, ResultCallback callback) {
        // oneGameId goes to the two-argument RequestCommon constructor, while gameId becomes the
        // server id below. userType is always the fixed string oneSdk.
        RequestCommon common = new RequestCommon(platformId, oneGameId);
        common.setUserId(uin);
        common.setToken(token);
        common.setRoleId(roleId);
        common.setRoleLevel(roleLevel);
        common.setRoleVipLevel(vipLevel);
        common.setServerId(gameId);
        common.setRedeemCode(redeemCode);
        common.setUserType("oneSdk");
        // A null or empty extraMap leaves redeemExtra unset. Otherwise the map becomes a JSON
        // object string: for example {a=1} gives {"a":"1"}, with key order following HashMap
        // iteration. If the conversion throws, the stack trace is printed and the request is still
        // sent without the extra.
        if(extraMap!=null&&extraMap.size()>0) {
            try {
                Logger.info("FatiguePlatform", "VerifyRedeemTask extraMap="+ extraMap.toString());
                JSONObject jsonObject = new JSONObject(extraMap);
                String json = jsonObject.toString();
                Logger.info("FatiguePlatform", "VerifyRedeemTask extra="+json);
                common.setRedeemExtra(json);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new RedeemVerifyTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(RedeemVerifyBean resp) {
        if (resp == null) {
            Logger.error("FatiguePlatform", "[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }

        Logger.info("FatiguePlatform", "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
        // A non-zero server code goes to onFail with the server's own code and message. Only code
        // 0 reaches onSuccess.
        if (resp.getCode() != 0) {
            callback.onFail(resp.getCode(), resp.getMsg());
            return;
        }
        callback.onSuccess(resp, resp.getMsg());
    }

    @Override
    protected void onFailed(VolleyError error) {
        int code = ErrorCodeMapper.getErrorCode(error);
        Logger.info("FatiguePlatform", "[Net] code: " + code + ", result: " + error);
        callback.onError(code, error.getMessage());
    }
}
