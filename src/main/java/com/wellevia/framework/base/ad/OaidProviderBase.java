/*
 * A template for providers that fetch an OAID. getAdvertiseId stores the context and listener,
 * then runs the subclass's fetchOaid on the calling thread. Subclasses answer through succeed,
 * setOaid or fail, which all end in report. A subclass may also bind a vendor service; its
 * AidlServiceManager is kept so cancel can unbind it.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;
import android.content.Intent;

/**
 * 各厂商 OAID 提供者的基类：子类在 fetchOaid 中取值，并通过 succeed / setOaid / fail 回报结果。
 */
public abstract class OaidProviderBase implements IAdvertiseId {

    protected Context context;
    private AdvertiseIdListener listener;
    private AidlServiceManager serviceManager;

    @Override
    public abstract String getName();

    protected abstract void fetchOaid() throws Exception;

    @Override
    public void getAdvertiseId(Context context, AdvertiseIdListener listener) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        // Each call replaces the listener, so every later result goes only to the newest listener.
        this.listener = listener;
        try {
            fetchOaid();
        } catch (Exception e) {
            // Only exceptions that fetchOaid throws synchronously are caught here; errors in
            // service callbacks are handled by AidlServiceManager.
            fail(getName() + " Exception: " + e.getMessage());
        }
    }

    /**
     * 按原样回报成功（null 记为 ""），合法性由缓存与统计判断
     */
    protected void succeed(String oaid) {
        report(new AdvertiseIdListener.AdvertiseIdResult(getName(), true, oaid == null ? "" : oaid, null));
    }

    /**
     * 与 succeed 相同，但空值或不合法的值回报为失败
     */
    protected void setOaid(String oaid) {
        if (OaidValidator.isValid(oaid)) {
            succeed(oaid);
        } else {
            fail(getName() + " oaid invalid");
        }
    }

    protected void fail(String msg) {
        report(new AdvertiseIdListener.AdvertiseIdResult(getName(), false, "", msg));
    }

    private void report(AdvertiseIdListener.AdvertiseIdResult result) {
        // The listener is read once into a local, so a concurrent request cannot swap it between
        // the null check and the call. Results that arrive before any request are dropped.
        AdvertiseIdListener l = listener;
        if (l != null) {
            l.onResult(result);
        }
    }

    /**
     * 绑定厂商服务；绑定失败走 connection.bindFail，bindSuccess 中抛出的异常直接记为失败
     */
    protected void bindService(Intent intent, AidlServiceManager.AidlServiceConnection connection) {
        // A new manager replaces the previous reference, so cancel only unbinds the latest
        // binding.
        serviceManager = new AidlServiceManager(this, connection);
        serviceManager.bind(intent);
    }

    @Override
    public void cancel() {
        AidlServiceManager manager = serviceManager;
        if (manager != null) {
            manager.unbind();
        }
    }
}
