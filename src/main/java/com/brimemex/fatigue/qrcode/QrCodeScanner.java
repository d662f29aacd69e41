/*
 * Singleton entry point that starts QR scanning, either through a OneSDK function on one channel
 * or by asking for camera permission and then showing a scan dialog. setParams stores a scene id
 * and parameter that both launch methods pass to their dialogs, so it should be called before
 * launching; otherwise the dialogs receive 0 and null. launchScanLogin shows QRCodeScanDialog with
 * a login callback, while resolveScanResult shows ResolveDialog with a result callback.
 */
package com.brimemex.fatigue.qrcode;

import android.Manifest;
import android.app.Activity;

import com.brimemex.fatigue.qrcode.open.IScanLoginCallback;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.qrcode.ui.QRCodeScanDialog;
import com.brimemex.fatigue.qrcode.ui.ResolveDialog;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.wellevia.permission.open.OnePermissionListener;
import com.wellevia.permission.open.OnePermissionUtil;

public class QrCodeScanner {

    /**
     * Shared by every caller of the singleton; a later setParams call replaces these values for
     * all scans that follow.
     */
    private int sceneId;
    private String sceneParam;
    private boolean paramsSet;

    private QrCodeScanner() {
    }

    public static QrCodeScanner getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized only when getInstance first reads it, and class
     * initialization runs once, so exactly one instance is created.
     */
    private static class SingletonHolder {
        public static final QrCodeScanner instance = new QrCodeScanner();
    }

    public void setParams(int sceneId, String sceneParam) {
        this.sceneId = sceneId;
        this.sceneParam = sceneParam;
        paramsSet = true;
    }

    public void launchScanLogin(Activity activity, IScanLoginCallback callback) {
        int channelId = OneUtil.getChannelId();
        Logger.debug("FatiguePlatform", "launchQRCodeScan channelId=" + channelId);
        // Channel 9 scans through the OneSDK common function instead of the built-in scanner
        if (channelId == 9) {
            // Only result code 0 reports success to the callback; any other code ends the flow
            // without calling it.
            OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("laohu_startScanCode", null,
                    new IOneSDKListener() {
                        @Override
                        public void onOneSDKListenerCallBack(int code, String msg) {
                            Logger.debug("FatiguePlatform", "laohu_startScanCode code=" + code + " msg=" + msg);
                            if (code == 0) {
                                if (callback != null) {
                                    callback.iScanLoginCallback(true);
                                }
                            }
                        }
                    });
            // Returning here skips the built-in scanner and its camera permission request for this
            // channel.
            return;
        }

        // The dialog is shown only after the camera permission is granted; a denial is just logged
        // and the callback is never called.
        OnePermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, new OnePermissionListener() {
            @Override
            public void onPermissionResult(String s, boolean granted) {
                if (granted) {
                    try {
                        QRCodeScanDialog qrScanDialogFragment =
                                QRCodeScanDialog.newInstance(sceneId, sceneParam);
                        qrScanDialogFragment.setScanLoginCallback(callback);
                        qrScanDialogFragment.show(activity.getFragmentManager(), "QR");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.debug("FatiguePlatform", "onPermissionResult deniedPermissions");
                }
            }
        });
    }

    public void resolveScanResult(Activity activity, final IScanResultCallback callback) {
        // A null activity stops here, because the permission request and the fragment manager both
        // need it; a null callback is only logged, and the dialog is still shown with it.
        if (activity == null) {
            Logger.error("FatiguePlatform", "getQRCodeScanResult activity null!");
            return;
        }
        if (callback == null) {
            Logger.error("FatiguePlatform", "getQRCodeScanResult callback null!");
        }
        OnePermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, new OnePermissionListener() {
            @Override
            public void onPermissionResult(String s, boolean granted) {
                if (granted) {
                    try {
                        ResolveDialog qrScanFragment =
                                ResolveDialog.newInstance(sceneId, sceneParam);
                        qrScanFragment.setScanResultCallback(callback);
                        // Uses a tag distinct from the login dialog's QR tag, so the fragment
                        // manager can tell the two dialogs apart.
                        qrScanFragment.show(activity.getFragmentManager(), "QRResolve");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.debug("FatiguePlatform", "onPermissionResult deniedPermissions");
                }
            }
        });
    }
}
