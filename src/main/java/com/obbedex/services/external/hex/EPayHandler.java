/*
 * Pays through the host's wallet plugin in two steps: createMatrixOrder from AbstractMatrixPay
 * makes the server order, and its OrderCallback hands the created order to payWithPlugin.
 * payWithPlugin builds a JSON command naming the plugin method and carrying order_info, and passes
 * it to MPayBridgeImpl.execute with a BridgeCallback that carries the plugin's result back to the
 * caller's PayCallback. Every path that cannot hand the order off ends in notifyPayResult with
 * code 0. init reports success once and remembers that in the initialized flag.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;

import org.json.JSONObject;

/**
 * Wallet payment (EPAY). The server order is created like the other channels; its order_info is
 * then handed to the host's pay plugin ("payEpay"), whose result comes back through
 * BridgeCallback. Without the plugin the payment fails at once.
 */
public class EPayHandler extends AbstractMatrixPay {

    /**
     * Set after the first report, so init notifies at most once per handler instance.
     */
    private boolean initialized = false;

    /**
     * Later calls do nothing, and they do not invoke the callback either.
     */
    @Override
    public void init(Context context, InitCallback callback) {
        if (!initialized) {
            PayLog.debug("epay init callback, code:1");
            // Code 1 means success to InitCallback; no channel failed, so the channel list is
            // null.
            notifyInitResult(context, 1, "", null, callback);
            initialized = true;
        }
    }

    @Override
    public void pay(final Context context, PayChannel channel, String appOrderId, double orderPrice,
                    String orderCurrency, String productId, String productName, PayParams payParams,
                    final PayCallback callback, PayResultListener listener) {
        createMatrixOrder(context, channel, appOrderId, orderPrice, orderCurrency, productId, productName,
                payParams, callback, new OrderCallback() {
                    @Override
                    public void onOrderCreated(PayOrder order) {
                        // Reached from the order callback with the created order; the same
                        // callback later receives the plugin's result.
                        payWithPlugin(context, order, callback);
                    }
                });
    }

    private void payWithPlugin(Context context, PayOrder order, PayCallback callback) {
        // Without order_info there is nothing to hand to the plugin, so the payment fails with
        // code 0 before the bridge is asked.
        if (TextUtils.isEmpty(order.orderInfo)) {
            notifyPayResult(context, 0, "支付参数错误", "", callback);
            return;
        }
        if (MPayBridgeImpl.isSupport()) {
            try {
                JSONObject params = new JSONObject();
                params.put("m", "payEpay");
                params.put("order", order.orderInfo);
                // true means the plugin took the order and will answer through BridgeCallback, so
                // nothing more is reported here; false, an unsupported bridge or an exception all
                // fall through to the failure below.
                if (MPayBridgeImpl.execute(params.toString(), new BridgeCallback(this, context, callback))) {
                    return;
                }
            } catch (Throwable e) {
                Logger.log(e);
            }
        }
        PayLog.error("epay not supported");
        notifyPayResult(context, 0, "不支持该支付方式", "", callback);
    }
}
