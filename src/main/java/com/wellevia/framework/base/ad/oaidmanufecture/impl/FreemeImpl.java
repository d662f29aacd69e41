/*
 * Fetches the OAID by binding to a service that is found by action within one package, then
 * reading the ID through the AIDL proxy in the connection callback; a bind error goes to fail.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.FreemeIdInterface;

public class FreemeImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Freeme";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Intent intent = new Intent("android.service.action.msa");
        // Since Android 5.0, bindService rejects an intent that names neither a package nor a
        // component, so the action alone would not be enough.
        intent.setPackage("com.android.creator");
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                FreemeIdInterface obj = FreemeIdInterface.Stub.asInterface(service);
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
