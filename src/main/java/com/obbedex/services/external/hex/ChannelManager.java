/*
 * Dispatches login, payment, logout, init and release calls to one AbstractMatrixPay handler per
 * PayChannel. The constructor fills the channel map from PayHandlerFactory and skips channels that
 * have no handler. Each later call looks the channel up in that map and logs an error when it is
 * absent. Subclasses supply configure. destroy must be the last call, because it nulls the map.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class ChannelManager {
    /**
     * The constructor puts only non-null handlers here, so a channel without a handler is absent
     * rather than mapped to null.
     */
    protected HashMap<PayChannel, AbstractMatrixPay> channels = new HashMap<>();
    public ChannelManager() {
        for (PayChannel channel : PayChannel.values()) {
            AbstractMatrixPay instance = PayHandlerFactory.getHandler(channel);
            if (instance != null) {
                this.channels.put(channel, instance);
            } else {
                PayLog.info("ChannelFactory.createChannel " + channel + " null");
            }
        }

    }

    public abstract void configure(Context context, String appKey, String privateKey);

    /**
     * Despite its name, login forwards to the handler's short pay overload, which takes no order
     * data. Any exception is printed and swallowed, so this method reports nothing through the
     * callbacks.
     */
    public void login(Context context, PayChannel channel, PayCallback payCallback, PayResultListener paymentCallback) {
        try {
            if (channels.containsKey(channel)) {
                AbstractMatrixPay instance = channels.get(channel);
                if (instance != null) {
                    instance.pay(context, channel, payCallback, paymentCallback);
                }
            } else {
                PayLog.error("not instance " + channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void pay(Context context, PayChannel channel, String orderId, double orderPrice, String orderCurreny, String prodectId, String prodectName, PayParams payConfig, PayCallback payCallback, PayResultListener paymentCallback) {
        if (channels.containsKey(channel)) {
            AbstractMatrixPay instance = channels.get(channel);
            // Logs every order field together with the static UserSession2.userId before
            // dispatching. Unlike login, this method lets exceptions from the handler reach the
            // caller.
            PayLog.info(String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s", channel, UserSession2.userId, orderId, orderPrice, orderCurreny, prodectId, prodectName, payConfig));
            instance.pay(context, channel, orderId, orderPrice, orderCurreny, prodectId, prodectName, payConfig, payCallback, paymentCallback);
        } else {
            PayLog.error("not instance " + channel);
        }
    }

    /**
     * reset is called on the handler, but the handler stays in the map for later calls.
     */
    public void logout(PayChannel channel) {
        try {
            if (channels.containsKey(channel)) {
                AbstractMatrixPay instance = channels.get(channel);
                if (instance != null) {
                    instance.reset();
                }
            } else {
                PayLog.error("not instance " + channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init(Context context, InitParams initParams, InitCallback initCallback) {
        // The shared SDK HTTP client is initialised first, with a response callback that returns
        // false for every response.
        HttpClient.getInstance("UniMatrixSDK").init(context, new HttpResponseCallback() {
            @Override
            public boolean onResponse(String response, String error) {
                return false;
            }
        });

        // Gathers the failed channels reported by each handler's init callback.
        final List<PayChannel> failedList = new ArrayList();

        // Failures count only if init reports them before it returns, because the result is
        // sent right after the loop.
        for (PayChannel payChannel : channels.keySet()) {
            channels.get(payChannel).initConfig(initParams);
            channels.get(payChannel).init(context, new InitCallback() {
                @Override
                public void initCallBack(int code, String msg, PayChannel[] failedPayChannels) {
                    if (failedPayChannels != null && failedPayChannels.length != 0) {
                        failedList.addAll(Arrays.asList(failedPayChannels));
                    }
                }
            });
        }

        // With no failures the array keeps length zero and code 1 is sent. Two reported failures
        // give an array of length 2, filled by toArray, and code 0.
        PayChannel[] failed = new PayChannel[failedList.size()];
        if (failedList.isEmpty()) {
            initCallback.initCallBack(1, "success", failed);
        } else {
            failedList.toArray(failed);
            initCallback.initCallBack(0, "fail", failed);
        }
    }
    /**
     * Clears and nulls the map, releases the shared HTTP client and resets the handler factory.
     */
    public void destroy() {
        channels.clear();
        channels = null;
        HttpClient.getInstance("UniMatrixSDK").release();
        PayHandlerFactory.reset();
    }
    /**
     * Releases each handler but keeps it in the map, unlike destroy.
     */
    public void release() {
        for (PayChannel payChannel : channels.keySet()) {
            AbstractMatrixPay abstractMatrixPay = channels.get(payChannel);
            abstractMatrixPay.release();
        }
    }
}
