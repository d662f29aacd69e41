/*
 * Base for payment implementations that create orders on a matrix order server, show a QR code
 * dialog, poll order status and report results to the caller on the UI thread. initConfig must run
 * first, because it keeps the InitParams and builds the create and query URLs from the host and
 * app id. createMatrixOrder and queryMatrixOrder sign each request with HmacSigner and the app key
 * over the method, path and body. A created order goes to an OrderCallback, or goes straight to
 * the pay callback when the whole price is paid by gift card. showQrDialog posts a QrDialogTask
 * that shows the dialog and starts polling threads, whose listeners pass results to
 * notifyPayResult. Login state is read from static UserSession2 fields.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractMatrixPay implements MatrixPayApi {


    /**
     * 初始化参数
     */
    protected InitParams config;

    private String matrixOrderUrlTemplate;

    private String orderUrlBase;

    @Override
    public void initConfig(InitParams config) {
        PayLog.info("initConfig:" + config);
        // Later calls read host, app id, app key, channel and version from this object. Calling
        // initConfig again replaces all three fields at once.
        this.config = config;

        this.matrixOrderUrlTemplate = String.format("%s/sdk/apps/%s/users/{userid}/matrix_orders",
                config.getHost(),
                config.getAppId());

        this.orderUrlBase = String.format("%s/sdk/apps/%s/orders/",
                config.getHost(),
                config.getAppId());
    }


    @Override
    public void release() {

    }


    @Override
    public void reset() {

    }

    /**
     * 回调支付结果
     *
     * @param context  上下文环境
     * @param code     支付返回码
     * @param msg      支付提示信息
     * @param callback 支付回调接口
     */
    public void notifyPayResult(final Context context, final int code, final String msg,
                                final PayCallback callback) {

        // Delegates with an empty result string, which the callback receives as its third
        // argument.
        notifyPayResult(context, code, msg, "", callback);
    }

    /**
     * 在主线程回调支付结果
     *
     * @param context  上下文环境
     * @param code     支付返回码
     * @param msg      支付提示信息
     * @param result   支付结果
     * @param callback 支付回调接口
     */
    public void notifyPayResult(final Context context, final int code, final String msg,
                                final String result, final PayCallback callback) {
        // With no callback, nothing is posted and the result is only logged. The context is cast
        // to Activity without a check, so callers must pass an Activity.
        if (callback != null) {

            Activity activity = (Activity) context;
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise. Callers on HTTP or polling threads therefore still deliver results on the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLog.info("pay callback, code:" + code + ",msg:" + msg);
                    callback.onPayResult(code, msg, result);
                }
            });
        } else {
            PayLog.error("please set SDKPayCallBack...");
        }
    }

    /**
     * 初始化接口回调
     *
     * @param context  上下文环境
     * @param code     支付返回码
     * @param msg      支付提示信息
     * @param channels 支持的支付渠道
     */
    public void notifyInitResult(final Context context, final int code, final String msg,
                                 final PayChannel[] channels, final InitCallback callback) {
        // Follows the same pattern as notifyPayResult: a null callback is only logged, and the
        // context must be an Activity because it is cast without a check.
        if (callback != null) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLog.info("init callback, code:" + code + ",msg:" + msg);
                    callback.initCallBack(code, msg, channels);
                }
            });

        } else {
            PayLog.error("please set SDKInitCallBack...");
        }
    }

    /**
     * 显示二维码支付弹层
     *
     * @param context     上下文环境
     * @param payBitmap   二维码图片
     * @param payOrder    订单信息
     * @param payCallback 支付回调
     */
    protected void showQrDialog(final Context context, final Bitmap payBitmap,
                                final PayOrder payOrder, final PayCallback payCallback) {
        // The dialog task needs an Activity both to host the QR dialog and to be posted with
        // runOnUiThread.
        if (!(context instanceof Activity)) {
            PayLog.warn("context must be Activity");
            notifyPayResult(context, 0, "context must be Activity", "", payCallback);
            return;
        }

        Activity activity = (Activity) context;
        // The same object is passed as both activity and context. QrDialogTask shows the dialog
        // first and then starts status polling.
        QrDialogTask runable = new QrDialogTask(this, activity, payBitmap, context, payCallback, payOrder);
        activity.runOnUiThread(runable);

    }


    /****************
     *  游戏支付金融相关接口  *
     *************************/

    /**
     * 支付接口调用
     *
     * @param context        上下文环境
     * @param payChannel     支付渠道(渠道标示)
     * @param payCallback    支付回调接口
     * @param resultListener 支付结果查询接口
     */
    @Override
    public void pay(final Context context, final PayChannel payChannel,
                    final PayCallback payCallback, final PayResultListener resultListener) {
    }

    /**
     * 创建订单
     *
     * @param context     上下文环境
     * @param payChannel  支付方式
     * @param appOrderId  订单号
     * @param orderPrice  价格
     * @param orderCy     货币
     * @param productId   商品号
     * @param productName 商品名称
     * @param payParams   支付参数
     * @param payCallback 支付回调
     */
    protected void createMatrixOrder(final Context context, final PayChannel payChannel, final String appOrderId,
                                     final double orderPrice, final String orderCy, final String productId,
                                     final String productName, final PayParams payParams, final PayCallback payCallback,
                                     final OrderCallback orderCallback) {
        PayLog.info("create matrix order...");

        // Login is checked first because the user id fills the URL placeholder and the login token
        // goes into a header. isLoggedIn guarantees that both are non-empty, so the later replace
        // never receives null.
        if (!isLoggedIn()) {
            PayLog.error("please login first");
            notifyPayResult(context, 0, "没有登陆成功", "", payCallback);
            return;
        }

        if (payParams == null) {
            PayLog.error("payConfig is null");
            notifyPayResult(context, 0, "支付相关参数缺失", "", payCallback);
            return;
        }

        JSONObject requsetInfo = new JSONObject();
        String deviceId = "";
        // If reading the device id throws, the error is logged and deviceid is sent with its
        // initial value; the order is not aborted.
        try {
            deviceId = AccountManager.getInstance().getDeviceId();
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            requsetInfo.put("platform", "ad");
            requsetInfo.put("app_channel", config.getChannel());
            requsetInfo.put("sdk_version", config.getVersion());
            requsetInfo.put("deviceid", deviceId);
            requsetInfo.put("device_name", DeviceInfo3.getDeviceModel());
            requsetInfo.put("app_orderid", appOrderId);
            // JSONObject.put rejects a NaN or infinite double with JSONException. That ends in the
            // catch below, which reports code 0.
            requsetInfo.put("order_price", orderPrice);
            requsetInfo.put("order_currency", orderCy);

            JSONArray giftCards = payParams.getGiftCards();
            boolean giftCardPay = payParams.isGiftCardPay();
            // Gift cards are sent whenever they are present, even when the rest of the price is
            // paid through the chosen channel.
            if (giftCards != null) {
                requsetInfo.put("gift_cards", giftCards);
            }

            // The fixed gift_card method and device mode are used only when gift cards exist and
            // isGiftCardPay is set. The response handler repeats this test to decide whether to
            // skip the order callback.
            if (giftCards != null && giftCardPay) {
                // if all of gift card pay
                requsetInfo.put("pay_method", "gift_card");
                requsetInfo.put("pay_mode", "device");
            } else {

                requsetInfo.put("pay_method", PayChannel.getPayMethod(payChannel));
                // payModeName returns null for channels it does not list. put with a null value
                // removes the key, so such orders carry no pay_mode.
                requsetInfo.put("pay_mode", payModeName(payChannel));
            }
            requsetInfo.put("productid", productId);
            requsetInfo.put("product_name", productName);
            requsetInfo.put("product_count", payParams.getProductCount());
            requsetInfo.put("serverid", payParams.getServerId());
            requsetInfo.put("roleid", payParams.getRoleId());
            requsetInfo.put("reserved", payParams.getReserved());

            String extra = payParams.getExtra();

            // An empty extra and the literal {} are left out of the body.
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                requsetInfo.put("extra", extra);
            }

            requsetInfo.put("notify_url", payParams.getNotifyUrl());
            requsetInfo.put("coupons", payParams.getCoupons());

            long expiredTime = payParams.getExpiredTime();
            // Only positive expiry times are sent; for zero or a negative value the key is
            // omitted.
            if (expiredTime > 0) {
                requsetInfo.put("expired_time", expiredTime);
            }

            requsetInfo.put("product_type", payParams.getProductType());

        } catch (JSONException e) {
            PayLog.error("JSONException:" + e.getMessage());
            notifyPayResult(context, 0, "请检查支付参数", "", payCallback);
            return;
        }


        String url = matrixOrderUrlTemplate.replace("{userid}", UserSession2.userId);

        PayLog.info(String.format("/createMatrixOrder url=%s, body=%s", url, requsetInfo.toString()));
        HttpClient.HttpRequest orderIdRequest = HttpClient.newRequest();
        orderIdRequest.method = "POST";
        orderIdRequest.url = url;
        orderIdRequest.async = true;
        orderIdRequest.retryCount = 0;
        orderIdRequest.setBody(requsetInfo.toString());
        orderIdRequest.requestKey = "MATRIX_CREATEORDER_KEY";
        Map<String, String> header = new HashMap<>();
        try {
            // The URL starts with the configured host, so this keeps only the path, such as
            // /sdk/apps/a1/users/42/matrix_orders. The signed string is POST, that path and the
            // exact JSON body, joined with no separators. The body must therefore not change after
            // signing.
            String host = url.substring(url.indexOf(config.getHost()) + config.getHost().length());
            String str2sign = "POST" + host + requsetInfo.toString();
            PayLog.info("str2sign:" + str2sign);
            String sign = HmacSigner.sign(config.getAppKey(), str2sign);
            header.put("X-Client-Sign", sign);

        } catch (Exception e) {
            // If signing throws, the request is still sent, but without X-Client-Sign.
            PayLog.info("hmacSHA256Signature exception:" + e.getMessage());
        }
        if (!TextUtils.isEmpty(UserSession2.loginToken)) {
            header.put("X-Login-Token", UserSession2.loginToken);
        }
        orderIdRequest.setHeaders(header);
        orderIdRequest.callback = new HttpResponseCallback() {
            @Override
            public boolean onResponse(String response, String error) {

                PayLog.info("/createMatrixOrder result=" + response);
                // An empty response, a code other than 1000 and unparseable JSON all end the same
                // way: code 0 with the same create-order failure message.
                if (TextUtils.isEmpty(response)) {
                    PayLog.error("/createMatrixOrder no response");
                    notifyPayResult(context, 0, "create order fail", "", payCallback);
                } else {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        int code = resultJson.optInt("code");
                        if (1000 == code) {
                            String msg = resultJson.optString("msg");
                            String orderId = resultJson.optString("matrix_orderid");

                            String orderInfo = resultJson.optString("order_info");
                            int createTime = resultJson.optInt("create_time");
                            int expiredTime = resultJson.optInt("expired_time");
                            double orderPrice = resultJson.optDouble("order_price");
                            String orderCy = resultJson.optString("order_currency");

                            PayOrder payOrder = new PayOrder();
                            // The PayOrder keeps both the app order id and the server's matrix
                            // order id. The status listeners match polled items on both ids.
                            payOrder.appOrderId = appOrderId;
                            payOrder.matrixOrderId = orderId;
                            payOrder.orderInfo = orderInfo;
                            payOrder.payParams = payParams;

                            // For full gift-card payment the order is finished when it is created.
                            // Code 1 is sent with the app order id as the result, and
                            // orderCallback is not called.
                            if (payParams.getGiftCards() != null && payParams.isGiftCardPay()) {
                                notifyPayResult(context, 1, msg, appOrderId, payCallback);
                            } else {
                                orderCallback.onOrderCreated(payOrder);
                            }
                        } else {
                            notifyPayResult(context, 0, "create order fail", "", payCallback);
                        }
                    } catch (JSONException e) {
                        PayLog.error("/createMatrixOrder fail:" + e.getMessage());
                        notifyPayResult(context, 0, "create order fail", "", payCallback);
                    }

                }
                return false;
            }
        };
        HttpClient.getInstance("UniMatrixSDK").send(orderIdRequest);
    }

    /**
     * 查询订单信息
     *
     * @param query       查询信息
     * @param orderResultListener 查询回调
     */
    protected void queryMatrixOrder(final MatrixOrderQuery query,
                                    final OrderQueryCallback orderResultListener) {
        PayLog.info("query matrix order...");

        String url = orderUrlBase + query.orderId;

        PayLog.info(String.format("/queryMatrixOrder url=%s", url));
        HttpClient.HttpRequest request = HttpClient.newRequest();
        request.method = "GET";
        request.url = url;
        request.async = true;
        request.retryCount = 0;
        request.requestKey = "MATRIX_QUERYORDER_KEY";
        Map<String, String> header = new HashMap<>();
        try {
            // The signed string is GET followed by the path, with no body, such as
            // GET/sdk/apps/a1/orders/m9.
            String host = url.substring(url.indexOf(config.getHost()) + config.getHost().length());
            String sign = HmacSigner.sign(config.getAppKey(), "GET" + host);
            header.put("X-Client-Sign", sign);

        } catch (Exception e) {
            PayLog.info("hmacSHA256Signature exception:" + e.getMessage());
        }
        if (!TextUtils.isEmpty(UserSession2.loginToken)) {
            header.put("LoginToken", UserSession2.loginToken);
        }
        request.setHeaders(header);
        request.callback = new HttpResponseCallback() {


            @Override
            public boolean onResponse(String response, String error) {

                // Each path calls onOrdersQueried once with this list. The list stays empty when
                // the response is missing, the code is not 1000 or the JSON does not parse, and
                // both status listeners report such an empty list as code 2.
                List<OrderItem> orderItems = new ArrayList<OrderItem>();
                PayLog.info("/queryMatrixOrder result=" + response);
                if (TextUtils.isEmpty(response)) {
                    PayLog.error("/queryMatrixOrder no response");
                    orderResultListener.onOrdersQueried(orderItems);
                    return false;
                }

                try {
                    JSONObject resultJson = new JSONObject(response);
                    int code = resultJson.optInt("code");
                    if (1000 == code) {

                        JSONArray array = resultJson.optJSONArray("orders");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject orderResultObj = array.optJSONObject(i);
                                // Entries that are not objects are skipped. Only the order id, app
                                // order id and status are copied into each OrderItem.
                                if (orderResultObj != null) {
                                    String orderId = orderResultObj.optString("orderid");
                                    String appOrderId = orderResultObj.optString("app_orderid");
                                    int status = orderResultObj.optInt("status");
                                    int createTime = orderResultObj.optInt("create_time");
                                    double orderPrice = orderResultObj.optDouble("order_price");
                                    String orderCy = orderResultObj.optString("order_currency");
                                    OrderItem orderItem = new OrderItem();
                                    orderItem.appOrderId = appOrderId;
                                    orderItem.orderId = orderId;
                                    orderItem.status = status;
                                    orderItems.add(orderItem);
                                }
                            }
                        }
                        orderResultListener.onOrdersQueried(orderItems);
                        return false;

                    } else {
                        orderResultListener.onOrdersQueried(orderItems);
                    }
                } catch (JSONException e) {
                    PayLog.error("/queryMatrixOrder fail:" + e.getMessage());
                    orderResultListener.onOrdersQueried(orderItems);
                }
                return false;
            }
        };

        HttpClient.getInstance("UniMatrixSDK").send(request);
    }

    private String payModeName(PayChannel payChannel) {
        // Maps a channel to the pay_mode string. Any channel not listed here gets null.
        switch (payChannel) {
            case WEIXINQRPAY:
                return "qrcode";
            case WEIXINH5PAY:
                return "h5";
            case ALIAPPPAY:
            case WEIXINAPPPAY:
            case EPAY:
                return "app";
            case ALISUPERQRPAY:
                return "superqr_new";
            default:
                return null;
        }
    }

    void startPayPolling(final QrCodeDialog dialog, final Context context,
                         final PayOrder payOrder, final PayCallback payCallback) {
        // Polling starts only while the dialog is showing. Once the dialog is cancelled or
        // dismissed, a retry that comes back here starts no new thread, which ends the polling
        // loop.
        if (dialog.isShowing()) {
            // The poller carries this instance, the order, the dialog, the context and the
            // callback, and PayStatusListener reads them back from it.
            Thread pollingThread = new Thread(new PayStatusPoller(this, payOrder, dialog, context, payCallback));
            pollingThread.start();
        }
    }

    /**
     * 启动支付状态查询
     *
     * @param payCallback    支付回调接口
     * @param resultListener 支付状态查询接口
     */
    protected void startStatusQuery(Context context,
                                    PayOrder payOrder, PayCallback payCallback, PayResultListener resultListener) {

        // No query thread starts unless the listener allows it. The listener must not be null,
        // because it is called without a check.
        boolean canQuery = resultListener.canQueryStatus();
        PayLog.info("canQueryStatus:" + canQuery);

        if (canQuery) {
            // Unlike polling, this path has no dialog. PayStatusQueryListener reports results
            // through the task and dismisses nothing.
            new Thread(new PayStatusQueryTask(this, payOrder, context, payCallback, resultListener)).start();
        }
    }

    /**
     * sdk是否登陆
     */
    protected boolean isLoggedIn() {
        // Reads static UserSession2 fields, so all instances share the same login state.
        return !TextUtils.isEmpty(UserSession2.userId) && !TextUtils.isEmpty(UserSession2.loginToken);
    }
}
