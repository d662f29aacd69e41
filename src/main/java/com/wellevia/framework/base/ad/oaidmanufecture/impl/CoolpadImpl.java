/*
 * Reads the OAID from a device ID service on this device. fetchOaid binds to one explicit
 * component through the base class's bindService. The connection callback turns the binder into
 * the AIDL proxy, asks for the ID on behalf of this app's package, and reports it with succeed, or
 * passes the bind error to fail.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.CoolpadIdInterface;

public class CoolpadImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Coolpad";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                CoolpadIdInterface obj = CoolpadIdInterface.Stub.asInterface(service);
                // The service is queried with the caller's own package name. The reply goes to
                // succeed as is, so a null or empty ID still counts as success.
                String oaid = obj.getOaid(context.getPackageName());
                succeed(oaid);
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }
}
