/*
 * Pays through the QQ wallet SDK. init creates the IOpenApi once and reports success with code 1.
 * pay then checks that the installed QQ supports the pay API and asks the base class for an order.
 * On order creation, QQAPPPAY orders go to handleOrder, which parses the order string into a
 * PayApi and hands it to the SDK. Failures along the way are reported through notifyPayResult with
 * code 0, and init must run before pay because pay calls openApi directly.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QqPayHandler extends AbstractMatrixPay {

    private boolean initialized = false;
    private String appId = "";
    private IOpenApi openApi;
    private PayCallback pendingCallback;

    @Override
    public void init(Context context, InitCallback callback) {

        // The initialized flag turns repeat calls into no-ops, so callbacks passed to later init
        // calls are not notified.
        if (!initialized) {
            openApi = OpenApiFactory.getInstance(context, appId);
            PayLog.info("weixin pay init callback, code:1");
            notifyInitResult(context, 1, "", null, callback);
            initialized = true;
        }

    }

    @Override
    public void pay(final Context context, final PayChannel channel,
                                  String title,
                                  double points,
                                  final String _ServerId,
                                  String roleId,
                                  String notifyUrl,
                                  PayParams payParams,
                                  final PayCallback callback,
                                  PayResultListener payResultListener) {

        if (openApi.isMobileQQSupportApi("pay")) {
            PayLog.info("support pay");
            createMatrixOrder(context, channel, title, points, _ServerId, roleId, notifyUrl, payParams, callback, new OrderCallback() {
                @Override
                public void onOrderCreated(PayOrder order) {
                    // The callback is kept in a field, replacing any earlier one, before the order
                    // is handed on.
                    pendingCallback = callback;
                    // Channels other than the two QQ cases fall through the switch and get no
                    // result from here.
                    switch (channel) {
                        case QQAPPPAY:
                            handleOrder(context, order, callback);
                            break;
                        case QQQRPAY:
                            handleQrOrder(context, order, callback);
                            break;

                    }
                }


            });

        } else {
            PayLog.info("不支持QQ钱包，请更新QQ");
            notifyPayResult(context, 0, "不支持QQ钱包，请更新QQ", callback);
        }

    }

    private void handleOrder(Context context, PayOrder result, PayCallback callback) {

        if (TextUtils.isEmpty(result.orderInfo)) {
            notifyPayResult(context, 0, "支付参数错误", "", callback);
            return;
        }

        PayApi api = new PayApi();
        PayLog.info("orderResEntity.orderInfo:" + result.orderInfo);
        // orderInfo is read as key=value pairs joined by &. Each pair splits at its first =, so a
        // value may contain = itself: sig=ab=c sets sig to ab=c. Pieces without = and unknown keys
        // are dropped, and a repeated key keeps its last value.
        String str[] = (result.orderInfo).split("&");
        for (String s : str) {
            if (!s.contains("=")) {
                continue;
            }
            String key = s.substring(0, s.indexOf("="));
            String value = s.substring(s.indexOf("=") + 1);
            if ("appId".equals(key)) {
                api.appId = value;
            } else if ("serialNumber".equals(key)) {
                api.serialNumber = value;
            } else if ("callbackScheme".equals(key)) {
                api.callbackScheme = value;
            } else if ("tokenId".equals(key)) {
                api.tokenId = value;
            } else if ("pubAcc".equals(key)) {
                api.pubAcc = value;
            } else if ("pubAccHint".equals(key)) {
                api.pubAccHint = value;
            } else if ("nonce".equals(key)) {
                api.nonce = value;
            } else if ("timeStamp".equals(key)) {
                // A non-numeric timeStamp makes Long.parseLong throw NumberFormatException out of
                // handleOrder.
                api.timeStamp = Long.parseLong(value);
            } else if ("bargainorId".equals(key)) {
                api.bargainorId = value;
            } else if ("sig".equals(key)) {
                api.sig = value;
            } else if ("sigType".equals(key)) {
                api.sigType = value;

            }
        }
        // Only a PayApi accepted by checkParams reaches execApi; otherwise the caller is told with
        // code 0.
        if (api.checkParams()) {
            openApi.execApi(api);
        } else {
            PayLog.info("api.checkParams() false");
            notifyPayResult(context, 0, "支付参数检查没通过", "", callback);
        }

    }

    private void handleQrOrder(Context context, PayOrder result, PayCallback callback) {
    }

}
