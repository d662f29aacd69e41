package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.SamsungIdInterface;

/**
 * Binds the Samsung device ID service by explicit class name. It reports getOaid as returned, with
 * no track-limit check.
 */
public class SamsungImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Samsung";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                SamsungIdInterface obj = SamsungIdInterface.Stub.asInterface(service);
                String oaid = obj.getOaid();
                succeed(oaid);
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }
}
