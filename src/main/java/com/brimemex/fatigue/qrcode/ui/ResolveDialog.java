/*
 * Shows a full-screen camera scanner as a DialogFragment and routes each decoded text by its
 * prefix. barcodeCallback pauses the camera, then either returns the text at once or passes it to
 * resolveQrCode. The server reply then ends in returnResult, in an error dialog that resumes
 * scanning, or in a hand-over to QRCodeBindDialog. handedOver links that hand-over to onDismiss so
 * the host activity survives it. Create the dialog through newInstance so that onCreate finds
 * appId and appKey.
 */
package com.brimemex.fatigue.qrcode.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.core.FatigueConstants;
import com.brimemex.fatigue.qrcode.net.bean.QrInfoResponse;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.task.QrCodeVerifyTask;
import com.brimemex.fatigue.util.DialogUtil;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.ViewUtil;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.wellevia.framework.base.NetworkUtils;

import java.util.List;

/**
 * 扫码并把结果返回给游戏的全屏扫描弹窗。不以 "one_" 开头的内容直接按 TYPE_OTHER 返回；"one_" 开头的
 * 二维码先到服务端校验：登录码交给 QRCodeBindDialog 确认登录，其余按 TYPE_ACTIVITY 返回。
 * 在 ScanCodeActivity 中打开时，弹窗关闭（且未转交确认登录）后结束该页面。
 */
public class ResolveDialog extends DialogFragment {
    private static final String ARG_APP_ID_KEY = "KEY_APP_ID";
    private static final String ARG_APP_KEY_KEY = "KEY_APP_KEY";
    private static final String QR_VALUE_PREFIX = "one_";
    private static final String MSG_SCAN_FAIL = "二维码扫描失败，请扫描游戏PC客户端中出现的二维码！";

    private DecoratedBarcodeView barcodeView;
    private Context context;
    private int appId;
    private String appKey;
    /**
     * Set just before dismissing when the bind dialog takes over, so onDismiss does not finish the
     * activity that dialog is attached to.
     */
    private boolean handedOver;
    /**
     * May stay null; returnResult then only dismisses, and the bind dialog receives the same null.
     */
    private IScanResultCallback scanResultCallback;

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result == null || TextUtils.isEmpty(result.getText())) {
                return;
            }
            String qrValue = result.getText();
            Logger.debug("FatiguePlatform", "ResolveDialog qrValue=" + qrValue);
            // 校验期间暂停扫描，重新扫描时由错误弹窗恢复
            barcodeView.pause();
            // Example: one_x1 goes to the server, while abc123 is returned at once as TYPE_OTHER.
            if (qrValue.startsWith(QR_VALUE_PREFIX)) {
                resolveQrCode(qrValue);
            } else {
                returnResult(FatigueConstants.TYPE_OTHER, qrValue);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public static ResolveDialog newInstance(int appId, String appKey) {
        ResolveDialog fragment = new ResolveDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_APP_ID_KEY, appId);
        args.putString(ARG_APP_KEY_KEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void setScanResultCallback(IScanResultCallback scanResultCallback) {
        this.scanResultCallback = scanResultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource lookups and the verify task use the application context rather than the
        // activity, which is attached at this point.
        context = getActivity().getApplicationContext();
        setStyle(STYLE_NO_FRAME, ViewUtil.getStyleId(context, "LibZxingScanDialog"));
        // Without arguments, appId stays 0 and appKey stays null; with arguments, a missing key
        // also reads as 0 or null.
        if (getArguments() != null) {
            appId = getArguments().getInt(ARG_APP_ID_KEY);
            appKey = getArguments().getString(ARG_APP_KEY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ViewUtil.getLayoutId(context, "lib_zxing_qr_code_scan"), null);
        barcodeView = root.findViewById(ViewUtil.getIdByName(context, "barcode_scanner"));
        barcodeView.decodeContinuous(barcodeCallback);
        root.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        TextView titleView = root.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_title"));
        if (ViewUtil.loadCustomFont(context) != null) {
            titleView.setTypeface(ViewUtil.loadCustomFont(context));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Only a ScanCodeActivity host is finished, and not after hand-over, since
        // QRCodeBindDialog is shown on that same activity.
        if (activity instanceof ScanCodeActivity && !handedOver) {
            activity.finish();
        }
    }

    private void resolveQrCode(final String qrValue) {
        // A network type of -1 skips the request and shows the error dialog with a timeout
        // message.
        if (NetworkUtils.getInstance(context).getNetworkType() == -1) {
            showErrorDialog("网络连接超时");
            return;
        }
        QrCodeVerifyTask.create(context, appId, OneUtil.getChannelId(), appKey, OneUtil.getUserId(),
                OneUtil.getToken(), qrValue, new ResultCallback<QrInfoResponse>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.debug("FatiguePlatform", "ResolveDialog onError code=" + code + " msg=" + msg);
                        // Transport errors always show the generic scan-failure text, while server
                        // failures below prefer the server's own message.
                        showErrorDialog(MSG_SCAN_FAIL);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.debug("FatiguePlatform", "ResolveDialog onFail code=" + code + " msg=" + msg);
                        showErrorDialog(TextUtils.isEmpty(msg) ? MSG_SCAN_FAIL : msg);
                    }

                    @Override
                    public void onSuccess(QrInfoResponse response, String msg) {
                        QrInfoResponse.QrInfo info = response.getResult();
                        // Any non-login code goes back to the game as TYPE_ACTIVITY, with the
                        // original scanned text.
                        if (!info.isNormalType()) {
                            returnResult(FatigueConstants.TYPE_ACTIVITY, qrValue);
                        } else if (getActivity() != null) {
                            // 登录码：在宿主页面上确认登录
                            QRCodeBindDialog bindDialog = QRCodeBindDialog.newInstance(appId, appKey, info.getAppName(), qrValue);
                            bindDialog.setScanResultCallback(scanResultCallback);
                            bindDialog.show(getActivity().getFragmentManager(), "QR");
                            // Set before dismissDialog so that onDismiss already sees the
                            // hand-over.
                            handedOver = true;
                            dismissDialog();
                        }
                    }
                }).execute();
    }

    private void returnResult(String codeType, String codeLink) {
        // The game hears the result before the dialog closes; with no callback, the scan simply
        // ends.
        if (scanResultCallback != null) {
            scanResultCallback.onScanResult(codeType, codeLink);
        }
        dismissDialog();
    }

    private void showErrorDialog(String msg) {
        // Without an attached activity no dialog can be shown, so the scan ends instead.
        if (getActivity() == null) {
            dismissDialog();
            return;
        }
        // The dialog can't be cancelled or closed by an outside touch, so its button is the only
        // way back. DialogUtil dismisses it first, then the listener resumes the camera paused in
        // barcodeCallback.
        DialogUtil.createOntButtonDialog(getActivity(), "扫描失败", msg, "重新扫描", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeView.resume();
            }
        }, false, false, null).show();
    }

    private void dismissDialog() {
        try {
            // Async callbacks can arrive after state is saved, so state loss is allowed; any other
            // failure is printed and ignored.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
