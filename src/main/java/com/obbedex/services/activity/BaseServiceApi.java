/*
 * Abstract base for the code behind a service, with onCreate, onStartCommand and onDestroy
 * required.
 */
package com.obbedex.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Does the work of one service: DelegatingService forwards each lifecycle call here. Binding is
 * not supported unless a subclass overrides onBind.
 */
public abstract class BaseServiceApi {
    /**
     * The service is not stored; every callback receives it instead.
     */
    public BaseServiceApi(Service service) {
    }

    public IBinder onBind(Intent intent, Service service) {
        return null;
    }

    public abstract void onCreate(Service service);

    public abstract void onDestroy(Service service);

    public abstract int onStartCommand(Intent intent, int flags, int startId, Service service);

    /**
     * Returning false means Android will not call onRebind for later binds.
     */
    public boolean onUnbind(Intent intent, Service service) {
        return false;
    }
}
