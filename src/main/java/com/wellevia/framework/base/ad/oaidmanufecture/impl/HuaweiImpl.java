/*
 * Resolves the OAID from three sources tried in order, stopping at the first that reports a
 * result. First it calls the optional advertising-identifier client library through reflection.
 * Next it reads the pps_oaid global setting on API 24 and later. Last it binds to the
 * open-device-ID service, looked up in whichever known package getHuaweiPackage finds installed,
 * via isPackageInstalled and getPackageInfoOrNull. HonorImpl reuses this whole chain as its
 * fallback.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.OpenDeviceIdInterface;
import com.wellevia.framework.base.log.SdkLog;

import java.lang.reflect.Method;

public class HuaweiImpl extends OaidProviderBase {

    private static final String logTag = "---HuaweiImpl---";

    @Override
    public String getName() {
        return "Huawei";
    }

    @Override
    protected void fetchOaid() throws Exception {
        // A true return means the library already reported success or a limited-tracking failure,
        // so nothing else may run.
        if (tryAdvertisingIdClient()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null or empty setting falls through to the service bind.
            String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
            if (!TextUtils.isEmpty(oaid)) {
                succeed(oaid);
                return;
            }
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(getHuaweiPackage());
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws RemoteException {
                OpenDeviceIdInterface obj = OpenDeviceIdInterface.Stub.asInterface(service);
                // Limited tracking is reported as a failure instead of an ID.
                if (obj.isOaidTrackLimited()) {
                    fail("Huawei is OaidTrackLimited");
                } else {
                    String oaid = obj.getOaid();
                    succeed(oaid);
                }
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }

    // Returns true once a result (success or failure) has been reported.
    private boolean tryAdvertisingIdClient() {
        try {
            // If the library is not on the classpath, Class.forName throws. The catch logs it and
            // the method returns false, so fetchOaid moves on.
            Class<?> clientClass = Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
            Method getInfoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfoMethod.invoke(null, context);
            // A null info object, like an empty ID further down, returns false without reporting,
            // leaving the next source to try.
            if (info == null) {
                return false;
            }

            Class<?> infoClass = info.getClass();
            Method limitedMethod = infoClass.getMethod("isLimitAdTrackingEnabled");
            // A null Boolean would throw on unboxing in the check below; that lands in the catch
            // and is treated as unavailable.
            Boolean limited = (Boolean) limitedMethod.invoke(info);
            if (limited) {
                fail("Huawei is OaidTrackLimited");
                return true;
            }

            Method idMethod = infoClass.getMethod("getId");
            String oaid = (String) idMethod.invoke(info);
            if (!TextUtils.isEmpty(oaid)) {
                succeed(oaid);
                return true;
            }
        } catch (Exception e) {
            SdkLog.debug(logTag + "AdvertisingIdClient unavailable: " + e.getMessage());
        }
        return false;
    }

    public String getHuaweiPackage() {
        // Packages are checked in this order. For example, with only com.huawei.hms installed, it
        // is chosen; with none installed, the first name is returned anyway.
        if (isPackageInstalled("com.huawei.hwid")) {
            return "com.huawei.hwid";
        } else if (isPackageInstalled("com.huawei.hms")) {
            return "com.huawei.hms";
        } else if (isPackageInstalled("com.huawei.hwid.tv")) {
            return "com.huawei.hwid.tv";
        } else {
            return "com.huawei.hwid";
        }
    }

    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = getPackageInfoOrNull(packageName);
        return packageInfo != null;
    }

    public PackageInfo getPackageInfoOrNull(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
        } catch (Exception ex) {
            SdkLog.debug(logTag + ex.getMessage());
        }
        return packageInfo;
    }
}
