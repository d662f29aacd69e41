/*
 * Gets the OAID from a separate ID app in two steps. It first starts one of that app's services,
 * then binds to a second service in the same package and reads the ID through its AIDL proxy. Both
 * intents carry the caller's package name under the same extra key.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.MsaIdInterface;

public class MiitImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "MiitService";
    }

    @Override
    protected void fetchOaid() throws Exception {
        String packageName = context.getPackageName();
        Intent intent = new Intent("com.bun.msa.action.start.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
        intent.putExtra("com.bun.msa.param.pkgname", packageName);
        // From API 26 the platform restricts starting services from the background, so
        // startForegroundService is used there and startService below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
        Intent idIntent = new Intent("com.bun.msa.action.bindto.service");
        idIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        idIntent.putExtra("com.bun.msa.param.pkgname", packageName);

        // The bind is sent right after the start request; the start's outcome is not awaited.
        bindService(idIntent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                MsaIdInterface obj = MsaIdInterface.Stub.asInterface(service);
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
