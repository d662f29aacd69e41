/*
 * Routes a created order to one of three Weixin payment flows and reports outcomes through
 * PayCallback. The ten-argument pay creates the order via createMatrixOrder, stores the callback
 * in pendingCallback, then branches on the channel. App pay parses orderInfo into a PayReq sent
 * through wxApi. QR pay either draws a bitmap and shows a dialog or hands orderInfo to the caller
 * and polls. H5 pay tries the bridge first and otherwise opens H5PayDialog. init must run before
 * app pay because it creates wxApi, and the H5 dialog result is only fetched in release, which
 * queries the order saved in currentOrder.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生微信支付
 */

public class WeixinPayHandler extends AbstractMatrixPay {

    /**
     * Created in init. startAppPay calls sendReq on it, so init must have run before an app
     * payment starts.
     */
    private IWXAPI wxApi;
    /**
     * Makes init act only on its first call. Later calls neither recreate wxApi nor invoke their
     * InitCallback.
     */
    private boolean initialized = false;

    private String appId = "YOUR_WEIXIN_APP_ID";

    /**
     * Parses orderInfo as an ampersand-separated key=value list into a PayReq and sends it to the
     * Weixin app. Pieces without '=' and unknown keys are skipped. A key that never appears leaves
     * that PayReq field unset.
     */
    private void startAppPay(Context context, PayOrder orderResEntity, PayCallback mPayListener) {

        // A null or empty orderInfo reports status 0 and sends nothing to Weixin.
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            notifyPayResult(context, 0, "支付参数错误", "", mPayListener);
            return;
        }

        final PayReq req = new PayReq();

        String orderInfo = orderResEntity.orderInfo;

        PayLog.debug("orderResEntity.orderInfo:" + orderInfo);

        String[] orderInfoStr = orderInfo.split("&");

        for (String s : orderInfoStr) {
            if (!s.contains("=")) {
                continue;
            }
            // The key ends at the first '=' and the value keeps any later '=' signs. For example,
            // the piece "a=b=c" gives key "a" and value "b=c".
            String key = s.substring(0, s.indexOf("="));
            String value = s.substring(s.indexOf("=") + 1);
            if ("appId".equals(key)) {
                req.appId = value;
            } else if ("nonceStr".equals(key)) {
                req.nonceStr = value;
            } else if ("package".equals(key)) {
                req.packageValue = value;
            } else if ("partnerId".equals(key)) {
                req.partnerId = value;
            } else if ("prepayId".equals(key)) {
                req.prepayId = value;
            } else if ("timeStamp".equals(key)) {
                req.timeStamp = value;
            } else if ("sign".equals(key)) {
                req.sign = value;
            }
        }

        // No pay result is reported from this method. It only hands the request to the Weixin app.
        wxApi.sendReq(req);
    }

    /**
     * Scans the installed packages for the Weixin package name, ignoring case. If the scan finds
     * nothing, it falls back to getPackageInfo, which throws when the package is absent. Any
     * exception is logged and yields false.
     */
    private boolean isWeixinInstalled(Context activity) {
        try {
            final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            final int size = pinfo.size();
            for (int i = 0; i < size; i++) {
                String pn = pinfo.get(i).packageName;
                if (pn == null) {
                    continue;
                }
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
            final PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);
            return packageInfo != null;
        } catch (Exception ex) {
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Kept so release can dismiss it. Its being non-null is also what makes release query the
     * order result.
     */
    private H5PayDialog h5Dialog;

    private void startH5Pay(final Context context, PayOrder orderResEntity, final PayCallback mPayListener) {

        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            PayLog.error("获取mweb_url失败");
            notifyPayResult(context, 0, "获取mweb_url失败", "", mPayListener);
            return;
        }

        // When execute returns true, the bridge callback delivers the result and this method
        // stops. If the bridge is unsupported, returns false or throws, control falls through to
        // the dialog path.
        if (MPayBridgeImpl.isSupport()) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("m", "payH5");
                jo.put("url", orderResEntity.orderInfo);

                boolean isInvoke = MPayBridgeImpl.execute(jo.toString(), new MPayBridgeImpl.OnResult() {
                    @Override
                    public void onResult(int result, String message) {
                        // map the bridge result codes to pay status codes
                        int status = 0;
                        // Bridge code 0 maps to status 1, 10 to 2, 12 to 3, and any other code to
                        // 0. For example, result 10 reports status 2 with the bridge's message.
                        if (result == 0) {
                            status = 1;
                        } else if (result == 10) {
                            status = 2;
                        } else if (result == 12) {
                            status = 3;
                        }
                        notifyPayResult(context, status, message, mPayListener);
                    }
                });

                if (isInvoke) {
                    return;
                }
            } catch (Throwable e) {
                Logger.log(e);
            }
        }

        if (!isWeixinInstalled(context)) {
            PayLog.error("未安装微信");
            notifyPayResult(context, 0, "未安装微信", "", mPayListener);
            return;
        }

        final String mwebUrl = orderResEntity.orderInfo;
        if (context instanceof Activity) {

            PayLog.debug("mwebUrl : " + mwebUrl);

            // Saved because release later reports the queried result without receiving these
            // arguments. It uses this context and this order's ids.
            this.context = context;
            currentOrder = orderResEntity;

            final Activity activity = (Activity) context;
            // The dialog is built and shown on the activity's UI thread. Its outcome arrives later
            // through release, not from this method.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PayLog.debug("show weixinH5 Dialog...");
                    h5Dialog = new H5PayDialog(activity, mwebUrl);
                    h5Dialog.show();

                }
            });
        } else {
            PayLog.warn("context must be Activity");
            notifyPayResult(context, 0, "context must be Activity", "", mPayListener);
        }
    }

    /**
     * The callback of the latest order. release reports H5 results to it, and reset clears it.
     */
    private PayCallback pendingCallback;

    /**
     * The caller draws the QR code itself. This reports status 4 with the raw orderInfo as the last
     * argument, then starts polling the order status through queryListener.
     */
    private void startQrPayByCall(Context context,final PayOrder orderResEntity,
                                  PayCallback mPayListener, PayResultListener queryListener) {
        if (orderResEntity == null) {
            notifyPayResult(context, 0, "未知错误", "", mPayListener);
            return;
        }

        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            PayLog.error("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", mPayListener);
            return;
        }

        currentOrder = orderResEntity;

        notifyPayResult(context, 4, "获取二维码信息成功", orderResEntity.orderInfo, mPayListener);

        startStatusQuery(context, orderResEntity, mPayListener, queryListener);
    }

    /**
     * Context and order of the latest started flow. The context is set only by startH5Pay.
     * currentOrder is set by the QR and H5 paths but not by app pay, and it lets the four-argument
     * pay rerun a QR payment without creating a new order.
     */
    private Context context;
    private PayOrder currentOrder;

    /**
     * The default size is 200x200. If extraJson parses but lacks "width" or "height", that side
     * keeps its default. For example {"width":300} gives 300x200. A JSON parse error keeps both
     * defaults.
     */
    private void generateQrCode(final Context context, final PayOrder orderResEntity, final PayCallback mPayCallBack) {

        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            PayLog.error("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", mPayCallBack);
            return;
        }

        final String qrUrl = orderResEntity.orderInfo;
        int width = 200;
        int height = 200;
        PayParams payParams = orderResEntity.payParams;
        if (payParams != null) {
            String extraJson = payParams.getExtraJson();
            if (!TextUtils.isEmpty(extraJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraJson);
                    width = jsonObject.optInt("width", width);
                    height = jsonObject.optInt("height", height);
                } catch (JSONException e) {
                    // keep the default size
                }
            }
        }
        PayLog.info("weixinQrPay : width = " + width + ",height = " +height);
        Bitmap qrBitmap = QrCodeGenerator.generate(qrUrl, width, height);
        if (qrBitmap == null) {
            PayLog.error("生成二维码图片失败");
            notifyPayResult(context, 0, "生成二维码图片失败", "", mPayCallBack);
            return;
        }

        // Stored only after the bitmap exists, so a failed image leaves the previous currentOrder
        // in place.
        currentOrder = orderResEntity;

        showQrDialog(context, qrBitmap, orderResEntity, mPayCallBack);
    }

    @Override
    public void pay(final Context context, final PayChannel channel, String orderNo, double price, String productName, String productDesc, String extraData, final PayParams payParams, final PayCallback callback, final PayResultListener listener) {
        createMatrixOrder(context, channel, orderNo, price, productName, productDesc, extraData, payParams, callback,
                new OrderCallback() {
                    @Override
                    public void onOrderCreated(PayOrder orderResEntity) {
                        // Stored before dispatch for every channel, so release reports to the
                        // callback of the most recent order.
                        pendingCallback = callback;
                        switch (channel) {
                            case WEIXINAPPPAY:
                                startAppPay(context, orderResEntity, callback);
                                break;
                            case WEIXINQRPAY:
                                // A non-null result listener selects the flow where the caller
                                // draws the QR code. A null listener selects the built-in QR
                                // dialog.
                                if (listener == null) {
                                    PayLog.debug("weixinQrPay...");
                                    generateQrCode(context, orderResEntity, callback);
                                } else {
                                    PayLog.debug("weixinQrPayByCall...");
                                    startQrPayByCall(context, orderResEntity, callback, listener);
                                }
                                break;
                            case WEIXINH5PAY:
                                startH5Pay(context, orderResEntity, callback);
                                break;
                            // Any other channel does nothing, and no result is reported.
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void init(Context activity, InitCallback initListener) {
        if (!initialized) {
            wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
            PayLog.debug("weixin pay init callback, code:1");
            notifyInitResult(activity, 1, "", null, initListener);
            initialized = true;
        }
    }

    /**
     * Reruns a QR payment for the saved currentOrder without creating a new order. A null context,
     * channel, callback or saved order, or a channel other than WEIXINQRPAY, returns silently
     * without notifying anyone.
     */
    @Override
    public void pay(Context context, PayChannel channel, PayCallback mPayCallBack, PayResultListener mQueryCallBack) {
        if (context == null ||
            channel == null ||
            currentOrder == null ||
            mPayCallBack == null ||
            channel != PayChannel.WEIXINQRPAY) {
            return;
        }
        if (mQueryCallBack == null) {
            PayLog.debug("weixinQrPay...");
            generateQrCode(context, currentOrder, mPayCallBack);
        } else {
            PayLog.debug("weixinQrPayByCall...");
            startQrPayByCall(context, currentOrder, mPayCallBack, mQueryCallBack);
        }
    }

    /**
     * Acts only while an H5 dialog is held. It dismisses the dialog, then queries the order saved
     * by startH5Pay and turns the server status into a final result for pendingCallback.
     */
    @Override
    public void release() {
        if (null != h5Dialog) {
            h5Dialog.dismiss();
            h5Dialog = null;

            queryMatrixOrder(new MatrixOrderQuery(currentOrder.matrixOrderId), new OrderQueryCallback() {
                @Override
                public void onOrdersQueried(List<OrderItem> orderResEntityList) {
                    PayLog.debug("orderResEntityList size :"+(orderResEntityList == null ? 0 : orderResEntityList.size()));
                    // Once a matching entry is found, hasResult blocks the fallback below, even
                    // when that entry's status reports nothing.
                    boolean hasResult = false;
                    if (orderResEntityList != null && !orderResEntityList.isEmpty()) {
                        for (OrderItem orderItem : orderResEntityList) {
                            // An entry must match both the matrix order id and the app order id. Server status 4
                            // reports 1, 3 and 2 report 0, -1 reports 2 and 0 reports 3. A matched
                            // entry with any other status reports nothing. No match reports status
                            // 2.
                            if (currentOrder.matrixOrderId.equals(orderItem.orderId) && currentOrder.appOrderId.equals(orderItem.appOrderId)) {
                                int orderStatus = orderItem.status;
                                if (4 == orderStatus) {
                                    notifyPayResult(context, 1, "支付成功", "", pendingCallback);
                                } else if (3 == orderStatus) { // 支付失败
                                    notifyPayResult(context, 0, "支付失败", "", pendingCallback);

                                } else if (2 == orderStatus) { //订单超时关闭
                                    notifyPayResult(context, 0, "支付超时", "", pendingCallback);
                                } else if (-1 == orderStatus) {
                                    notifyPayResult(context, 2, "支付结果未知", "", pendingCallback);
                                } else if (0 == orderStatus) { // 支付取消
                                    notifyPayResult(context, 3, "支付取消", "", pendingCallback);
                                }
                                hasResult = true;
                                break;
                            }
                        }
                        if (hasResult) {
                            return;
                        }
                    }
                    // Reached for a null or empty list, or when no entry matches both ids.
                    notifyPayResult(context, 2, "支付结果未知", "", pendingCallback);
                }
            });
        }
    }

    /**
     * Clears only the saved callback. currentOrder, context and the dialog stay as they are.
     */
    @Override
    public void reset() {
        pendingCallback = null;
    }
}
