/*
 * Shows a full-screen camera scanner dialog that accepts only QR texts starting with a fixed
 * prefix, checks them with the server and then hands off to a confirmation dialog. onCreateView
 * resolves the layout and view ids from name strings through ViewUtil. It then calls initScanner,
 * which reads the app id and key from the arguments, starts continuous decoding into
 * barcodeCallback and creates the BeepManager, so it must run before onResume touches the scanner.
 * Each decoded result pauses decoding. A bad prefix, missing network or server rejection shows an
 * error dialog whose button resumes decoding, while a verified login code opens
 * QRCodeConfirmDialog and this dialog is dismissed. onPause pauses the camera and closes the beep
 * manager, and onResume restarts both.
 */
package com.brimemex.fatigue.qrcode.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.qrcode.ScanEventReporter;
import com.brimemex.fatigue.qrcode.net.bean.QrInfoResponse;
import com.brimemex.fatigue.qrcode.open.IScanLoginCallback;
import com.brimemex.fatigue.task.QrCodeVerifyTask;
import com.brimemex.fatigue.util.DialogUtil;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.ViewUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;

import java.util.List;

public class QRCodeScanDialog extends DialogFragment {
    private static final String ARG_APP_ID_KEY = "KEY_APP_ID";
    private static final String ARG_APP_KEY_KEY = "KEY_APP_KEY";

    /**
     * Required start of a scanned text: for example "one_abc" goes on to server validation, while
     * an empty text or a web link shows the unsupported-code error instead.
     */
    private static final String QR_VALUE_PREFIX = "one_";

    private DecoratedBarcodeView barcodeView;
    // 返回按钮
    private ImageView goBackButton;
    private FrameLayout titleLayout;
    private TextView titleView;

    private Context context;

    private BeepManager beepManager;
    private int appId;
    private String appKey;
    /**
     * oneToken and appName are filled from a successful validation response, and appName is then
     * passed on to the confirmation dialog.
     */
    private String oneToken;
    private String appName;

    /**
     * Text of the most recent decoded code; validateQrCode sends it to the server and
     * showLoginDialog passes it to the confirmation dialog.
     */
    private String qrValue;

    /**
     * Set by the host through setScanLoginCallback and handed unchanged to the confirmation
     * dialog; nothing in this class invokes it.
     */
    private IScanLoginCallback scanLoginCallback;


    /**
     * Receives each decode while continuous decoding is on; a null result is ignored and leaves
     * the scanner running.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result != null) {
                qrValue = result.getText();
                Logger.debug("FatiguePlatform", "QRCodeScanDialog qrValue=" + qrValue);
                beepManager.playBeepSoundAndVibrate();
                // Pausing here stops further results while the code is checked; decoding starts
                // again only through the error dialog's button or the next fragment resume.
                barcodeView.pause();
                if (!TextUtils.isEmpty(qrValue) && qrValue.startsWith(QR_VALUE_PREFIX)) {
                    validateQrCode();
                } else {
                    showErrorDialog("客户端不支持扫描此二维码，请下载正确的PC端或移动端进行扫码");
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Opens the confirmation dialog on the activity's fragment manager, then closes this scanner
     * one second later by posting to barcodeView; any exception, such as getActivity() returning
     * null, is only printed.
     */
    private void showLoginDialog() {
        try {
            if (TextUtils.isEmpty(oneToken)) {
                oneToken = OneUtil.getToken();
            }
            QRCodeConfirmDialog fragment = QRCodeConfirmDialog.newInstance(appId, appKey, appName, qrValue);
            fragment.setLoginCallback(scanLoginCallback);
            fragment.show(getActivity().getFragmentManager(), "QR");
            barcodeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only cameraError acts; the other preview state changes are ignored.
     */
    private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
        @Override
        public void previewSized() {
        }

        @Override
        public void previewStarted() {
        }

        @Override
        public void previewStopped() {
        }

        @Override
        public void cameraError(Exception error) {
            // Without an activity no dialog can be built, so the scanner just closes.
            if (getActivity() == null || context == null) {
                Logger.error("FatiguePlatform", "cameraError null content");
                dismissDialog();
                return;
            }
            try {
                // The one-button dialog's only action closes the scanner, since scanning cannot
                // continue without the camera; if the dialog cannot be shown, a toast with the
                // same text is used and the scanner closes.
                DialogUtil.createOntButtonDialog(getActivity(), "扫描失败",
                        "拍照功能启动失败，请您在系统设置中配置当前游戏的拍照权限为“可用”", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        }, false, false, null).show();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil2.showToast(getActivity(), "拍照功能启动失败，请您在系统设置中配置当前游戏的拍照权限为“可用”");
                dismissDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for resource lookups, network checks and event reports,
        // and the dialog style is looked up by name through ViewUtil.
        context = getActivity().getApplicationContext();
        setStyle(STYLE_NO_FRAME, ViewUtil.getStyleId(context, "LibZxingScanDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        int layoutId = ViewUtil.getLayoutId(context, "lib_zxing_qr_code_scan");
        View root = inflater.inflate(layoutId, null);
        barcodeView = root.findViewById(ViewUtil.getIdByName(context, "barcode_scanner"));
        goBackButton = root.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_goback"));
        titleLayout = root.findViewById(ViewUtil.getIdByName(context, "lib_zxing_title_layout"));
        titleView = root.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_title"));
        Typeface font = ViewUtil.loadCustomFont(context.getApplicationContext());
        if (font != null && titleView != null) {
            titleView.setTypeface(font);
        }
        // initScanner needs barcodeView and goBackButton to be found first, and it creates the
        // beepManager that onResume and onPause rely on.
        initScanner(getArguments());
        setupWindow();
        ScanEventReporter.INSTANCE.reportScanViewOpened(context);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the camera and closes the beep manager; onResume reopens both.
        pauseScanner();
        Logger.debug("FatiguePlatform", "QRCodeScanFragment onPause");
    }


    @Override
    public void onResume() {
        super.onResume();
        startScanner();
        Logger.debug("FatiguePlatform", "QRCodeScanFragment onResume");
    }

    private void releaseScanner() {
        barcodeView.pause();
        beepManager.close();
    }

    /**
     * Resumes the camera and refreshes beep settings, then registers stateListener so camera
     * start-up errors reach cameraError.
     */
    private void startScanner() {
        resumeCamera();
        barcodeView.getBarcodeView().addStateListener(stateListener);
    }

    private void resumeCamera() {
        barcodeView.resume();
        beepManager.updatePrefs();
    }

    /**
     * Makes the dialog window full screen. On API 28 and later, when ViewUtil reports a display
     * cutout, it also lets content extend into the short-edge cutout. Nothing changes when no
     * dialog or window exists.
     */
    private void setupWindow() {
        Logger.debug("FatiguePlatform", "isCutoutModeEdges=" + ViewUtil.usesDisplayCutout(getActivity()));
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (ViewUtil.usesDisplayCutout(getActivity())) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                window.setAttributes(attributes);
            }
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Puts the app id and key into the fragment arguments, which initScanner reads back under the
     * same keys, so the values survive the framework re-creating the fragment.
     */
    public static QRCodeScanDialog newInstance(int appId, String appKey) {
        QRCodeScanDialog fragment = new QRCodeScanDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_APP_ID_KEY, appId);
        args.putString(ARG_APP_KEY_KEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    private void validateQrCode() {
        int netState = NetworkUtils.getInstance(context).getNetworkType();
        // -1 is treated as no connection. No request is sent, and decoding stays paused until
        // the error dialog's retry button is pressed.
        if (netState == -1) {
            Logger.debug("FatiguePlatform", "doValidateQrCode Network error");
            showErrorDialog("网络连接超时");
            return;
        }

        // Sends the app id, channel id, app key, current user id and token from OneUtil together
        // with the scanned text; exactly one of the three callbacks below handles the reply.
        QrCodeVerifyTask.create(context, appId, OneUtil.getChannelId(), appKey, OneUtil.getUserId()
                , OneUtil.getToken(), qrValue, new ResultCallback<QrInfoResponse>() {
                    @Override
                    public void onError(int code, String msg) {
                        // onError always shows a fixed message, while onFail prefers the server's
                        // message and falls back to that same text; both report the failure code
                        // and leave decoding paused behind the error dialog.
                        Logger.debug("FatiguePlatform", "doValidateQrCode onError code=" + code + " msg=" + msg);
                        showErrorDialog("二维码扫描失败，请扫描游戏PC客户端中出现的二维码！");
                        ScanEventReporter.INSTANCE.reportScanFail(context, code);

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.debug("FatiguePlatform", "doValidateQrCode onFail code=" + code + " msg=" + msg);
                        if (TextUtils.isEmpty(msg)) {
                            msg = "二维码扫描失败，请扫描游戏PC客户端中出现的二维码！";
                        }
                        showErrorDialog(msg);
                        ScanEventReporter.INSTANCE.reportScanFail(context, code);
                    }

                    @Override
                    public void onSuccess(QrInfoResponse qrInfoResponse, String msg) {
                        Logger.debug("FatiguePlatform", "doValidateQrCode onSuccess result=" + GsonUtil2.toJson(qrInfoResponse) +
                                " msg=" + msg);
                        // Only a result marked as normal type counts as a login code: its token
                        // and app name are stored and the confirmation dialog opens, while any
                        // other type only shows a tip toast.
                        if (qrInfoResponse != null && qrInfoResponse.getResult() != null) {
                            if (qrInfoResponse.getResult().isNormalType()) {
                                oneToken = qrInfoResponse.getResult().getToken();
                                appName = qrInfoResponse.getResult().getAppName();
                                showLoginDialog();
                            } else {
                                ToastUtil2.showTipToast(context, "请扫描登录二维码！");
                            }
                        }
                        // The scanner closes and a success event is reported on every onSuccess,
                        // including a null result or a non-login type.
                        dismissDialog();
                        ScanEventReporter.INSTANCE.reportScanSuccess(context, OneUtil.getUserId());
                    }
                }).execute();
    }

    private void pauseScanner() {
        releaseScanner();
    }

    /**
     * A missing argument bundle leaves appId at 0 and appKey null for the later validation
     * request.
     */
    private void initScanner(Bundle args) {
        if (args != null) {
            appId = args.getInt(ARG_APP_ID_KEY);
            appKey = args.getString(ARG_APP_KEY_KEY);
        }
        barcodeView.decodeContinuous(barcodeCallback);
        beepManager = new BeepManager(getActivity());

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Any exception from dismiss() is printed instead of propagated, so none of the close paths
     * (callbacks, delayed runnable, back button) can throw.
     */
    private void dismissDialog() {
        try{
            dismiss();
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    public void setScanLoginCallback(IScanLoginCallback scanLoginCallback) {
        this.scanLoginCallback = scanLoginCallback;
    }

    /**
     * Without an activity the scanner just closes. Otherwise the error dialog's rescan button
     * resumes the decoding that barcodeResult paused. If the dialog cannot be shown, a toast
     * carries the message and the scanner closes.
     */
    private void showErrorDialog(String msg) {
        if (getActivity() == null || context == null) {
            Logger.error("FatiguePlatform", "showTipsDialog null content=" + msg);
            dismissDialog();
            return;
        }
        try {
            DialogUtil.createOntButtonDialog(getActivity(), "扫描失败",
                    msg, "重新扫描", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            barcodeView.resume();
                        }
                    }, false, false, null).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil2.showToast(getActivity(), msg);
            dismissDialog();
        }
    }

}
