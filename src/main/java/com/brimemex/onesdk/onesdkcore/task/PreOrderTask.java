/*
 * Runs a pre-payment check: buildRequest sends the account's userId and token with the order
 * fields, and the result map supplies status, tips and userId. Status "0" with no tips goes
 * straight to verifyLoginState. Status "0" with tips shows a two-button dialog, and only the
 * continue button reaches verifyLoginState. Any other status shows a one-button dialog whose click
 * and cancel both fail. A non-zero code or a network error fails without a dialog. Each outcome is
 * logged to InnerAnalyticsAPI, and the notify helpers do nothing when the callback is null.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestMinorOrderTips;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.util.DialogUtil2;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public final class PreOrderTask extends BaseRequestTask {
    /**
     * The Activity passed to the constructor, used as the host for toasts and dialogs.
     */
    private Activity activity2;
    private final PreOrderCallback callback;
    private final OneSDKOrderParams orderParams;
    private BaseOrderParams baseOrderParams;

    public PreOrderTask(Activity activity, OneSDKOrderParams orderParams, BaseOrderParams baseOrderParams, PreOrderCallback callback) {
        super(activity, DownloadParams.getMinorTipsUrl(), NewApiResponseCommon.class,
                OneSDKLocalConfig.getInstance().CORE_NET_REQUEST);
        this.activity2 = activity;
        this.orderParams = orderParams;
        this.baseOrderParams = baseOrderParams;
        this.callback = callback;
    }


    // callback notify failure
    private void notifyFailure() {
        if (callback != null) {
            callback.onFail();
        }
    }

    // callback notify success
    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public NewApiRequestCommon buildRequest() {
        NewApiRequestMinorOrderTips request = new NewApiRequestMinorOrderTips();
        request.setUserId(OneSDKCore2.getInstance().getAccount().getUserId());
        request.setToken(OneSDKCore2.getInstance().getAccount().getToken());
        request.setAppOrder(baseOrderParams.getOrderNum());
        request.setAmount(baseOrderParams.getPrice());
        request.setServerId(baseOrderParams.getServerId());
        request.setProductId(baseOrderParams.getProductId());
        request.setProductName(baseOrderParams.getProductName());
        Map<String ,String> extraJson = new HashMap<>(1);
        // uchannel is the only entry in extraJson; channel version and role fields are not sent
        // here.
        extraJson.put("uchannel", SdkInfoReader.getUchannel());
        request.setExtraJson(extraJson);
        return request;
    }

    /**
     * Fails with the logout-pay toast when OneSDKCore2.getInstance().isLoggedIn() is false. It also fails when the
     * order's userId and the current login userId are both non-empty and differ. An empty value on
     * either side passes.
     */
    private void verifyLoginState(String orderUid) {
        if (!OneSDKCore2.getInstance().isLoggedIn()) {
            ToastUtil.makeToast(activity2, OneSDKLocalConfig.getInstance().CORE_LOGOUT_PAY, false);
            notifyFailure();
            return;
        }
        String loginUid = OneSDKCore2.getInstance().getAccount().getUserId();
        if (!TextUtils.isEmpty(orderUid) && !TextUtils.isEmpty(loginUid) && !orderUid.equals(loginUid)) {
            ToastUtil.makeToast(activity2, OneSDKLocalConfig.getInstance().CORE_LOGOUT_PAY, false);
            notifyFailure();
            return;
        }
        notifySuccess();
    }

    @Override
    protected void onSuccess(Object result) {
        handleTipsResponse((NewApiResponseCommon) result);
    }

    protected void handleTipsResponse(final NewApiResponseCommon response) {
        if (response.getCode() != 0) {
            InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "server's response: code = " + response.getCode());
            notifyFailure();
            return;
        }
        // Code 0 is taken to carry a result map. Each value is cast to String, so a missing key
        // gives null.
        final String orderUid = (String) response.getResult().get("userId");
        String tips = (String) response.getResult().get("tips");
        String status = (String) response.getResult().get("status");
        // Only the exact string "0" lets payment continue. A null status or "1" goes to the
        // blocking dialog.
        if ("0".equals(status)) {
            InnerAnalyticsAPI.getInstance().logOrder_PreOrderSuccess(orderParams);
            if (TextUtils.isEmpty(tips)) {
                verifyLoginState(orderUid);
            } else {
                //play tips according to status
                InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueAlert(orderParams);
                // The first button's listener and a cancel both fail the order. Only the second
                // button's listener reaches verifyLoginState.
                DialogUtil2.showDialog(activity2, "", tips, "关闭", "继续支付", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueCancel(orderParams);
                        notifyFailure();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueConfirm(orderParams);
                        // Continuing still checks the login, so confirming fails if the user
                        // logged out or switched accounts while the dialog was open.
                        verifyLoginState(orderUid);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueCancel(orderParams);
                        notifyFailure();
                    }
                });
            }
        } else {
            InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "server's response: continuePay = " + status);

            //play tips according to status
            InnerAnalyticsAPI.getInstance().logOrder_PreOrderProhibitAlert(orderParams, "server's response: continuePay = " + status);
            // This dialog has one button, and both its click and a cancel fail, so no path from
            // here lets the order continue.
            DialogUtil2.showDialog(activity2, "", tips, "知道了", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyFailure();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    notifyFailure();
                }
            });
        }
    }

    @Override
    protected void onError(VolleyError error) {
        // A Volley error fails the check without any dialog, so payment does not proceed when the
        // server cannot be reached.
        InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "VolleyError");
        notifyFailure();
    }

    @Override
    protected void onResult(String result) {
        // A failure result string is logged only as "NetworkError", and its text is not passed on.
        InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "NetworkError");
        notifyFailure();
    }

    public interface PreOrderCallback {
        public void onSuccess();

        public void onFail();
    }
}
