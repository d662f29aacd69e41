/*
 * Routes Service lifecycle calls to a shared-library implementation built by the subclass, or to
 * the local BaseServiceApi given to the constructor. Each method checks enableSharedLibrary, tries
 * the shared implementation, and on any Throwable prints it and repeats the call on the local one,
 * returning that result instead.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.services.activity.BaseServiceApi;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;

public abstract class BaseServiceApiProxy extends BaseServiceApi implements MuMuSharedProxy {
    protected final BaseServiceApi mBaseServiceApi;
    protected final BaseServiceApiImpl mShareBaseServiceApi;

    /**
     * createBaseServiceApiImpl runs inside this constructor, before the subclass's field
     * initializers have run.
     */
    public BaseServiceApiProxy(Service service, BaseServiceApi baseServiceApi) {
        super(service);
        mBaseServiceApi = baseServiceApi;
        mShareBaseServiceApi = createBaseServiceApiImpl(service);
    }

    /**
     * A null result sends every call to the local implementation.
     */
    public abstract BaseServiceApiImpl createBaseServiceApiImpl(Service service);

    @Override
    public boolean enableSharedLibrary() {
        // Both the global switch and a non-null shared implementation are needed for the shared
        // path.
        return MuMuSharedClient.isEnableSharedLibrary() && mShareBaseServiceApi != null;
    }

    @Override
    public IBinder onBind(Intent intent, Service service) {
        IBinder iBinderImpl;
        if (enableSharedLibrary()) {
            try {
                // The binder returned to clients comes from the shared implementation unless it
                // throws.
                iBinderImpl = mShareBaseServiceApi.onBind(intent, service);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                iBinderImpl = mBaseServiceApi.onBind(intent, service);
            }
        } else {
            iBinderImpl = mBaseServiceApi.onBind(intent, service);
        }
        return iBinderImpl;
    }

    @Override
    public void onCreate(Service service) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseServiceApi.onCreate(service);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseServiceApi.onCreate(service);
            }
        } else {
            mBaseServiceApi.onCreate(service);
        }
    }

    @Override
    public void onDestroy(Service service) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseServiceApi.onDestroy(service);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseServiceApi.onDestroy(service);
            }
        } else {
            mBaseServiceApi.onDestroy(service);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        int onStartCommand;
        if (enableSharedLibrary()) {
            try {
                // The restart mode returned to the system comes from whichever implementation
                // finished, so it can differ between the two paths.
                onStartCommand = mShareBaseServiceApi.onStartCommand(intent, flags, startId, service);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                onStartCommand = mBaseServiceApi.onStartCommand(intent, flags, startId, service);
            }
        } else {
            onStartCommand = mBaseServiceApi.onStartCommand(intent, flags, startId, service);
        }
        return onStartCommand;
    }

    @Override
    public boolean onUnbind(Intent intent, Service service) {
        boolean onUnbind;
        if (enableSharedLibrary()) {
            try {
                // The boolean tells the system whether onRebind should be called later.
                onUnbind = mShareBaseServiceApi.onUnbind(intent, service);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                onUnbind = mBaseServiceApi.onUnbind(intent, service);
            }
        } else {
            onUnbind = mBaseServiceApi.onUnbind(intent, service);
        }
        return onUnbind;
    }
}
