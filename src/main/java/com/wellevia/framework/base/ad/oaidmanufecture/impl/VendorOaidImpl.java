/*
 * Binds the ASUS supplementary device ID service through an explicit component. Once connected, it
 * reads the OAID with a single AIDL transaction that carries no arguments. The result goes through
 * succeed, and a bind failure message goes through fail, both inherited from OaidProviderBase. No
 * transaction happens until bindService reports success.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.BinderCall;

/**
 * Reads the OAID from the ASUS supplementary device ID service over its AIDL interface.
 */
public final class VendorOaidImpl extends OaidProviderBase {
    private static final String asusPackage = "com.asus.msa.SupplementaryDID";
    private static final String asusAction = "com.asus.msa.action.ACCESS_DID";
    private static final String asusService = "com.asus.msa.SupplementaryDID.SupplementaryDIDService";
    /**
     * Written as the interface token before the call. It must match the service's descriptor, or
     * the call is rejected.
     */
    private static final String asusDescriptor = "com.asus.msa.SupplementaryDID.IDidAidlInterface";
    /**
     * getOAID on IDidAidlInterface (isSupport 1, getUDID 2).
     */
    private static final int oaidTransactionCode = 3;

    @Override
    public String getName() {
        return "Asus";
    }

    @Override
    protected void fetchOaid() {
        Intent intent = new Intent(asusAction);
        // Setting the component makes the intent explicit, so only that package's service can be
        // bound.
        intent.setComponent(new ComponentName(asusPackage, asusService));
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                // Any exception from readString, including RemoteException, propagates out of
                // bindSuccess, which declares Exception.
                succeed(BinderCall.readString(service, asusDescriptor, oaidTransactionCode));
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }
}
