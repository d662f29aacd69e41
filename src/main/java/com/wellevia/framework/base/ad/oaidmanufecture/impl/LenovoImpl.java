/*
 * Obtains the OAID by binding to an explicit device ID service class and reading the value through
 * the shared DeviceIdInterface proxy from the device ID package; a bind error is forwarded to
 * fail.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.deviceid.DeviceIdInterface;

public class LenovoImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Lenovo";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                // The ZUI proxy already exists as DeviceIdInterface, whose getDeviceId is getOAID.
                DeviceIdInterface obj = DeviceIdInterface.DeviceIdStub.asInterface(service);
                // The string goes to succeed as is, so a null or empty reply counts as success
                // here.
                String oaid = obj.getDeviceId();
                succeed(oaid);
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }
}
