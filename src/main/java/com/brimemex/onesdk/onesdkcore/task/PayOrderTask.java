/*
 * Creates a server-side pay order from the game's order params and the logged-in account, then
 * reports the outcome to channelPay. buildRequest reads the uid and token from OneSDKCore2's
 * account. It also adds the channel version, role id and name, subchannel and uchannel to the
 * caller's extra params. handleOrderResponse stores or clears the order id before calling
 * channelPay. A Volley error reports -20 with the error message, and onResult reports -1000.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.RequestOrder;
import com.brimemex.onesdk.onesdkcore.bean.ResponseOrder;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.fatigue.util.SdkInfoReader;

import java.util.HashMap;

/**
 * Creates the server order. On code 0 the orderId is stored via OneSDKCore2.getInstance().getOrderInfo() and passed to
 * channelPay.
 */
public final class PayOrderTask extends DialogRequestTask {
  private BaseOrderParams baseOrderParams;
  private OneSDKOrderParams orderParams;
  private IOneSDKChannelPay channelPay;
  public PayOrderTask(Activity activity, OneSDKOrderParams orderParams, BaseOrderParams baseOrderParams, IOneSDKChannelPay channelPay) {
    super(activity, DownloadParams.getPayUrl(), ResponseOrder.class, OneSDKLocalConfig.getInstance().CORE_ORDER);
    this.orderParams = orderParams;
    this.baseOrderParams = baseOrderParams;
    this.channelPay = channelPay;
  }

  @Override
  public RequestCommon buildRequest() {
    RequestOrder request = new RequestOrder();
    request.setUid(OneSDKCore2.getInstance().getAccount().getUserId());
    request.setAmount(baseOrderParams.getPrice());
    request.setServerId(baseOrderParams.getServerId());
    request.setAppOrder(baseOrderParams.getOrderNum());
    request.setExtraGame(baseOrderParams.getExtraGame());
    HashMap<String, String> extraParams = baseOrderParams.getExtraParams();
    // With no caller map, a fresh one is created so the puts below have a target.
    if (extraParams == null) {
      extraParams = new HashMap<String, String>();
    }
    extraParams.put("channelVersion", String.valueOf(OneSDKCore2.getInstance().getChannelVersion()));
    extraParams.put("one_roleId", orderParams.getRoleId());
    extraParams.put("one_roleName", orderParams.getRoleName());
    extraParams.put("subchannelId", String.valueOf(OneSDKCore2.getInstance().getSdkChannelId()));
    String uchannel = SdkInfoReader.getUchannel();
    extraParams.put("uchannel", uchannel);

    request.setExtraJson(extraParams);
    request.setProductName(baseOrderParams.getProductName());
    request.setProductId(baseOrderParams.getProductId());
    String token = OneSDKCore2.getInstance().getAccount().getToken();
    request.setToken(token);
    // The scheme version comes from OneSDKCore2, not from the order params.
    request.setVersion(OneSDKCore2.getInstance().getPaySchemeVersion());
    return request;
  }

  @Override
  protected void onSuccess(Object result) {
    ResponseOrder response = (ResponseOrder) result;
    handleOrderResponse(response);
  }

  protected void handleOrderResponse(final ResponseOrder response) {
    final int code = response.getCode();
    final String msg = response.getMsg();
    if (code != 0) {
      // Clearing the id means a failed order does not leave an earlier order's id in the shared
      // order info.
      OneSDKCore2.getInstance().getOrderInfo().setOrderId("");
      channelPay.onOneSDKPayOrderFailed(code, msg);
    } else {
      String orderId = response.getOrderId();
      OneSDKCore2.getInstance().getOrderInfo().setOrderId(orderId);
      // A null extraOne is passed as a null JSON string and is not serialized as "null".
      channelPay.onOneSDKPayOrderSucceed(response.getExtraOne() == null ? null : new Gson().toJson(response.getExtraOne()), orderId);
    }
  }

  @Override
  protected void onError(final VolleyError error) {
    // The failure callback is posted to the UI thread here, while onResult calls channelPay on the
    // current thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        channelPay.onOneSDKPayOrderFailed(-20, error.getMessage());
      }
    });
  }

  @Override
  protected void onResult(String result) {
    channelPay.onOneSDKPayOrderFailed(-1000, result);
  }
}
