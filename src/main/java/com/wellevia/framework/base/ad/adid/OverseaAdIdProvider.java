/*
 * Binds the advertising identifier service and reads the ID over its binder, reporting the result
 * through OaidProviderBase.
 */
package com.wellevia.framework.base.ad.adid;

import android.content.Intent;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;

/**
 * Reads the Google advertising ID from the Play services identifier service. A user who limits ad
 * tracking gets a failure instead of the ID.
 */
public class OverseaAdIdProvider extends OaidProviderBase {

    @Override
    public String getName() {
        return "GoogleAdId";
    }

    @Override
    protected void fetchOaid() {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Setting the package makes the intent explicit, which bindService requires for an intent
        // that is matched by action.
        intent.setPackage("com.google.android.gms");
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                AdvertisingIdService adService = AdvertisingIdService.AdvertisingIdStub.asInterface(service);
                // Exceptions from these remote calls are caught by AidlServiceManager and reported
                // as a failure. The service is unbound after this method returns.
                if (adService.queryLimitAdTracking(true)) {
                    fail("GoogleAdId is LimitAdTracking");
                } else {
                    // This uses succeed rather than setOaid, so a null ID is reported as an empty
                    // success, and checking validity is left to the cache.
                    succeed(adService.getAdvertisingId());
                }
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }
}
