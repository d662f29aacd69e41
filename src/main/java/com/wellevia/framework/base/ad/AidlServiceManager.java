/*
 * Binds a vendor service once for its owning provider and hands the binder it returns to an
 * AidlServiceConnection. bind reports failures that happen at once. onServiceConnected calls
 * bindSuccess or bindFail and then unbinds in finally, so each instance serves one request. The
 * bound flag lets this callback and provider.cancel both call unbind without harm.
 */
package com.wellevia.framework.base.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定一次厂商 AIDL 服务，拿到 binder 后交给 AidlServiceConnection，用完即解绑。
 */
public class AidlServiceManager implements ServiceConnection {

    public interface AidlServiceConnection {
        void bindSuccess(IBinder service) throws Exception;

        void bindFail(String msg);
    }

    private final OaidProviderBase provider;
    private final AidlServiceConnection connection;
    private boolean bound;

    AidlServiceManager(OaidProviderBase provider, AidlServiceConnection connection) {
        this.provider = provider;
        this.connection = connection;
    }

    void bind(Intent intent) {
        try {
            // bindService can either return false or throw. Both cases leave bound false, so
            // unbind never calls unbindService for a bind that failed.
            bound = provider.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        if (!bound) {
            connection.bindFail(provider.getName() + " bind service failed");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            if (service == null) {
                connection.bindFail(provider.getName() + " bind service returned no binder");
            } else {
                connection.bindSuccess(service);
            }
        } catch (Exception e) {
            // An exception from bindSuccess or bindFail becomes a provider failure result instead
            // of leaving this callback.
            provider.fail(provider.getName() + " Exception: " + e.getMessage());
        } finally {
            unbind();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Synchronized, and the flag is cleared before unbinding, so repeated or concurrent calls
     * unbind at most once.
     */
    synchronized void unbind() {
        if (bound) {
            bound = false;
            try {
                provider.context.unbindService(this);
            } catch (Exception ignored) {
            }
        }
    }
}
