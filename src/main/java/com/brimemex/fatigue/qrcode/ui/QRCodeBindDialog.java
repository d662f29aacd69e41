/*
 * Full-screen dialog fragment that shows the game name for a scanned QR code and, when the login
 * area is tapped, sends the QR value with the current user's channel, user id and token for server
 * validation. newInstance packs app id, key, name and QR value into the arguments bundle.
 * onCreateView inflates a layout (a custom one by resource name, else the default), binds views by
 * id name, then calls readArguments, setupWindow and startExpireTimer in that order. Success
 * dismisses the fragment. A task error, a task failure or timer expiry shows a one-button error
 * dialog whose button also dismisses it.
 */
package com.brimemex.fatigue.qrcode.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.qrcode.ScanEventReporter;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.task.QrValidateTask;
import com.brimemex.fatigue.util.DialogUtil;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.ViewUtil;

public class QRCodeBindDialog extends DialogFragment {

    /**
     * Application context, assigned in onCreate and again in onCreateView; used for resource
     * lookups, toasts, the network check and event reports.
     */
    private Context context;
    private TextView backButton;//返回
    private TextView gameNameView;//游戏名
    private ImageView loginTypeIcon;//登录方式类型
    private TextView usernameView;//用户名
    private LinearLayout loginLayout;//登录布局
    private FrameLayout titleLayout;//标题布局
    private TextView scanTitleView;//标题
    private TextView loginButton;//登录
    private TextView gameNamePrefixView;//游戏名前缀
    private TextView gameNameSuffixView;//游戏名后缀

    /**
     * Bundle keys shared by newInstance (writer) and readArguments (reader), so both must use the
     * same constants.
     */
    private static final String ARG_APP_ID = "KEY_APP_ID";
    private static final String ARG_APP_KEY = "KEY_APP_KEY";
    private static final String ARG_APP_NAME = "KEY_APP_NAME";
    private static final String ARG_QR_VALUE = "KEY_QR_VALUE";
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes; the full run of the timer built in
     * startExpireTimer.
     */
    private static final int EXPIRE_MILLIS = 10 * 60 * 1000;

    private int appId;
    private String appKey;
    private String appName;
    private String qrValue;

    private CountDownTimer expireTimer;

    private IScanResultCallback resultCallback;


    /**
     * Empty public constructor so the framework can recreate the fragment; real values arrive only
     * through the arguments set by newInstance.
     */
    public QRCodeBindDialog() {
    }

    /**
     * Both the dialog and its window are checked because either can be null here; in that case the
     * window is left unchanged.
     */
    private void setupWindow() {
        boolean isCutoutModeEdges = ViewUtil.usesDisplayCutout(getActivity());
        Logger.log("FatiguePlatform", "isCutoutModeEdges=" + isCutoutModeEdges);

        if (getDialog() != null && getDialog().getWindow() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The window extends into the cutout only when ViewUtil reports cutout use; the field
            // exists only from API 28, so on older devices the attributes are written back
            // unchanged.
            if (isCutoutModeEdges) {
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                if (Build.VERSION.SDK_INT >= 28) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                dialogWindow.setAttributes(layoutParams);
            }

            // Applied whether or not there is a cutout, so content lays out behind the system bars
            // with stable insets.
            dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be attached here; the application context is kept rather than the
        // activity.
        context = getActivity().getApplicationContext();

        int dialogStyle = ViewUtil.getStyleId(context, "LibZxingScanDialog");
        // The style id is looked up by name, so a host app can supply its own LibZxingScanDialog
        // style.
        setStyle(STYLE_NO_FRAME, dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();

        int customResourceLayoutId = 0;
        int defaultResourceLayoutId = 0;
        // A thrown lookup leaves the id at 0, which the check below treats as not found.
        try {
            customResourceLayoutId = ViewUtil.getResourceId(getContext(), "game_one_sdk_zxing_qr_code_confirm", "layout");
            Logger.logDefault("QRCodeBindDialog customResourceLayoutId=" + customResourceLayoutId);
        } catch (Exception e) {
            Logger.logDefault("QRCodeBindDialog customEResourceLayoutId=" + customResourceLayoutId);
        }

        // If the custom lookup returns 0 or throws, the default layout id is used; if it is
        // positive, the default is never looked up and stays 0.
        if (customResourceLayoutId <= 0) {
            defaultResourceLayoutId = ViewUtil.getResourceId(getContext(), "lib_zxing_qr_code_confirm", "layout");
            Logger.logDefault("QRCodeBindDialog defaultResourceLayoutId=" + defaultResourceLayoutId);
        }

        View view = inflater.inflate(customResourceLayoutId > 0 ? customResourceLayoutId : defaultResourceLayoutId, null);

        // Ids are resolved by name so either layout can be used; the back button, game name and
        // login layout must exist in it, because later code uses them without null checks.
        backButton = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_goback"));
        gameNameView = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_game_name"));
        loginTypeIcon = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_type"));
        usernameView = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_username"));
        loginLayout = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_layout"));
        titleLayout = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_title_layout"));
        scanTitleView = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_scan_title"));
        loginButton = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_layout_btn"));
        gameNamePrefixView = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_game_name_prefix"));
        gameNameSuffixView = view.findViewById(ViewUtil.getIdByName(context, "lib_zxing_login_game_name_suffix"));

        Typeface customFont = ViewUtil.loadCustomFont(context.getApplicationContext());
        // A null font keeps the layout's own typefaces; only gameNameView is set without a null
        // check.
        if (customFont != null) {
            gameNameView.setTypeface(customFont);

            if (scanTitleView != null) {
                scanTitleView.setTypeface(customFont);
            }

            if (loginButton != null) {
                loginButton.setTypeface(customFont);
            }
            if (gameNamePrefixView != null) {
                gameNamePrefixView.setTypeface(customFont);
            }
            if (gameNameSuffixView != null) {
                gameNameSuffixView.setTypeface(customFont);
            }
        }

        Bundle args = getArguments();
        // Must run after the views are bound, since it sets text and click listeners on them.
        readArguments(args);

        setupWindow();

        // Runs every time the view is created, so each new view starts a fresh ten-minute
        // countdown.
        startExpireTimer();

        return view;
    }

    private void confirmLogin() {
        int networkType = NetworkUtils.getInstance(context).getNetworkType();
        // A network type of -1 is treated as no connection: a toast is shown and the dialog stays
        // open so the user can tap again.
        if (networkType == -1) {
            Logger.log("FatiguePlatform", "doConfirmLogin Network error");
            ToastUtil2.showToast(context, "网络连接超时");
            return;
        }

        // App id and key come from the arguments, while channel, user id and token come from
        // OneUtil at call time; the callback below decides how the dialog closes.
        QrValidateTask task = QrValidateTask.create(context,
                appId,
                OneUtil.getChannelId(),
                appKey,
                OneUtil.getUserId(),
                OneUtil.getToken(),
                qrValue,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        Logger.log("FatiguePlatform", "doConfirmLogin onSuccess result=" + GsonUtil2.toJson(result) + " msg=" + msg);
                        // Dismisses before reporting, so the report still runs even if the dismiss
                        // failed, since dismissSafely swallows the error.
                        dismissSafely();
                        ScanEventReporter.INSTANCE.reportLoginConfirmSuccess(context);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        Logger.log("FatiguePlatform", "doConfirmLogin onError code=" + errCode + " msg=" + msg);
                        // The server message is ignored here and a fixed text is shown.
                        showErrorDialog("二维码扫描失败，请扫描游戏PC客户端中出现的二维码！");
                        ScanEventReporter.INSTANCE.reportLoginConfirmFail(context, errCode);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.log("FatiguePlatform", "doConfirmLogin onFail code=" + code + " msg=" + msg);
                        // The server message is shown unless it is null or empty, in which case
                        // the fixed text is used.
                        msg = TextUtils.isEmpty(msg) ? "二维码扫描失败，请扫描游戏PC客户端中出现的二维码！" : msg;
                        showErrorDialog(msg);
                        ScanEventReporter.INSTANCE.reportLoginConfirmFail(context, code);
                    }
                });

        task.execute();
    }

    private void startExpireTimer() {
        // The 10000 ms tick interval does not matter, because onTick is empty; only onFinish acts,
        // after 600000 ms.
        expireTimer = new CountDownTimer(EXPIRE_MILLIS, 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A null activity means the fragment is detached, so no error dialog is attempted.
                if (getActivity() != null) {
                    showErrorDialog("二维码已过期，请刷新后重试！");
                }
            }
        }.start();
    }

    /**
     * Example: newInstance(5, k, n, q) yields arguments holding 5 under KEY_APP_ID and k, n, q
     * under the three string keys.
     */
    public static QRCodeBindDialog newInstance(int appId, String appKey, String appName, String qrValue) {
        QRCodeBindDialog fragment = new QRCodeBindDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_APP_ID, appId);
        args.putString(ARG_APP_KEY, appKey);
        args.putString(ARG_APP_NAME, appName);
        args.putString(ARG_QR_VALUE, qrValue);

        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle args) {
        // With null arguments the fields keep their defaults: appId 0 and null strings, so the
        // game name shows empty.
        if (args != null) {
            appId = args.getInt(ARG_APP_ID);
            appKey = args.getString(ARG_APP_KEY);
            appName = args.getString(ARG_APP_NAME);
            qrValue = args.getString(ARG_QR_VALUE);
        }

        gameNameView.setText(appName);

        // Each tap calls confirmLogin again and reports the click, even when the network check
        // fails.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogin();
                ScanEventReporter.INSTANCE.reportConfirmClick(context);
            }
        });

        // Back closes the dialog without any report.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
    }

    public void setScanResultCallback(IScanResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }


    /**
     * The error dialog is built on the activity, so it needs an attached activity; without one, or
     * if building or showing throws, this fragment is dismissed directly instead.
     */
    private void showErrorDialog(String content) {
        if (getActivity() != null && context != null) {
            try {
                DialogUtil.createOntButtonDialog(getActivity(), "",
                        content, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the error also closes this confirmation dialog.
                        dismissSafely();
                    }
                }, false, false, null).show();
            } catch (Exception e) {
                e.printStackTrace();
                dismissSafely();
            }
        } else {
            dismissSafely();
        }
    }

    /**
     * dismiss() can throw, for example IllegalStateException after the state is saved; the
     * exception is printed and swallowed so late task or timer callbacks cannot crash the app.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
