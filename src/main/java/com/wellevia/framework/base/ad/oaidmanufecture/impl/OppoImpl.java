/*
 * Reads the OAID from an open ID service that needs to know which app is asking. After binding,
 * the callback hashes this app's first signing certificate with SHA1 into hex. It then calls
 * getOpenId with the package name, that hash and the type string OUID. getOppoSignature picks the
 * certificate API that matches the running platform level.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.IBinder;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.ad.oaidmanufecture.aidl.HeytapOpenIdInterface;

import java.security.MessageDigest;

public class OppoImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Oppo";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                // The service expects the lowercase hex SHA1 of the app's signing certificate.
                byte[] signature = getOppoSignature().toByteArray();
                MessageDigest sha = MessageDigest.getInstance("SHA1");
                byte[] digest = sha.digest(signature);
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // b & 0xFF turns the signed byte into 0..255, and OR 0x100 forces three hex
                    // digits, of which characters 1 and 2 are kept. For 0x0A, 266 gives 10a and
                    // then 0a; for -1, 511 gives 1ff and then ff. A 20-byte digest yields 40
                    // characters.
                    sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
                }
                String pkgSign = sb.toString();
                String oaid = HeytapOpenIdInterface.Stub.asInterface(service).getOpenId(context.getPackageName(), pkgSign, "OUID");
                succeed(oaid);
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }

    private Signature getOppoSignature() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        Signature[] signatures;
        // From API 28, signers come from GET_SIGNING_CERTIFICATES; older levels use the
        // GET_SIGNATURES array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                throw new IllegalStateException("Oppo signingInfo is null");
            }
            signatures = signingInfo.getApkContentsSigners();
        } else {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        }
        // An absent and an empty signer list both throw, which ends the callback before getOpenId
        // is called.
        if (signatures == null || signatures.length == 0) {
            throw new IllegalStateException("Oppo app signature is empty");
        }
        return signatures[0];
    }
}
