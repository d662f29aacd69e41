/*
 * A Service shell that forwards bind, create, destroy, start-command and unbind callbacks to a
 * BaseServiceApi delegate, passing itself as the context.
 */
package com.obbedex.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class DelegatingService extends Service {
    protected final BaseServiceApi delegate;

    public DelegatingService() {
        // createDelegate runs inside this constructor. That is before subclass field initializers
        // and before the service is attached to a Context, so implementations must not rely on
        // either.
        delegate = createDelegate();
    }

    public abstract BaseServiceApi createDelegate();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return delegate.onBind(intent, this);
    }

    @Override
    public void onCreate() {
        // The framework setup runs first on create. On destroy the delegate runs after the
        // framework teardown.
        super.onCreate();
        delegate.onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId, this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return delegate.onUnbind(intent, this);
    }
}
