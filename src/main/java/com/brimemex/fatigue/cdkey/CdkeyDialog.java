/*
 * Runs an activation-code check for the current user and server, either through a dialog or
 * through three headless calls that report only via callbacks. In the dialog path, showDialog
 * shows a loading dialog and calls createDialog to build the input dialog. queryCdkey then asks
 * the server whether a code is needed, and every outcome sets state and calls refreshUi to show or
 * dismiss the dialog. The confirm button submits a code with submitCdkey or retries the query, and
 * the close icon cancels. Both paths share the single-entry cacheInfo, which lets a user and
 * server that already passed skip later checks.
 */
package com.brimemex.fatigue.cdkey;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.cdkey.net.bean.CdkeyCacheInfo;
import com.brimemex.fatigue.cdkey.net.bean.PreQueryCdkey;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.cdkey.open.IExchangeActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.cdkey.open.IPreQueryActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IQueryActCodeCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.task.ExchangeCodeTask;
import com.brimemex.fatigue.task.PreQueryCdkeyTask;
import com.brimemex.fatigue.task.QueryCdkeyTask;
import com.brimemex.fatigue.util.DialogUtil;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.ViewUtil;

/**
 * Not thread-safe; the state, validating and cacheInfo fields are shared between the dialog flow
 * and the public query, exchange and pre-query methods on one instance, so the cache outlives any
 * single dialog.
 */
public class CdkeyDialog {

    private static final String LOG_TAG = "FatiguePlatform";
    /**
     * Loading layout visible and close icon hidden, used while a request is in flight so the user
     * cannot cancel mid-request.
     */
    private static final int STATE_IDLE = 0;
    /**
     * Input layout with the edit box visible; a confirm click in this state submits the typed
     * code.
     */
    private static final int STATE_NONE = 1;
    /**
     * Rendering this state dismisses the dialog; it is reached after a pass or when the SDK has no
     * appKey.
     */
    private static final int STATE_SUCCESS = 2;
    /**
     * Input layout with the edit box hidden and the timeout image shown; a confirm click in this
     * state retries the server query.
     */
    private static final int STATE_ERROR = 3;
    /**
     * Rendering this state reports cdkeyFail(-1000, ...) to the callback and then dismisses the
     * dialog.
     */
    private static final int STATE_CANCEL = 4;
    /**
     * Code that submitCdkey reports in place of raw codes -5, -3 and -2, so the callback sees
     * 10000 together with TIMEOUT_MESSAGE.
     */
    private static final int TIMEOUT_CODE = 10000;
    private static final String TIMEOUT_MESSAGE = "激活失败，验证超时，请稍后重试";
    /**
     * Read only in submitCdkey and onCdkeyFailed; it gates the toasts of the dialog flow, while
     * the headless methods never show toasts.
     */
    private boolean showToast = true;

    private Context context;
    private TextView titleText;
    private ImageView closeView;
    private LinearLayout loadingLayout;
    private LinearLayout inputLayout;
    private ImageView timeoutImage;
    private EditText inputEdit;
    private Button confirmButton;
    private TextView loadingText;
    private TextView infoText;

    private String appKey;
    private String cdkey;

    private int appId;
    private int serverId;

    private String userId;
    private String token;

    /**
     * Guards showDialog against re-entry. It is set when a dialog flow starts and cleared by every
     * refreshUi call or when the activity is not valid, so it only blocks until the first UI
     * refresh.
     */
    private boolean validating;

    private IOpenCdkeyCetifyCallback callback;
    private Dialog cdkeyDialog;
    private Dialog loadingDialog;

    /**
     * Zero means unset; createDialog uses these only when both are nonzero, otherwise it keeps its
     * orientation-based defaults.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Current UI state; it must be assigned before calling refreshUi or showErrorText, because
     * both render whatever value it holds.
     */
    private int state;
    /**
     * Holds the last user and server that passed. A match in showDialog or queryActCode answers
     * without a request, and showDialog clears it when a new dialog flow starts.
     */
    private CdkeyCacheInfo cacheInfo;

    /**
     * Renders the current state. It first dismisses the loading dialog and shows the input dialog,
     * then adjusts views per state. It assumes createDialog has already set the view fields, since
     * the IDLE, NONE and ERROR branches dereference them.
     */
    private void refreshUi() {
        // Cleared on every refresh, including the IDLE refresh after a confirm click, so
        // showDialog can start again once any result has been drawn.
        validating = false;
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is shown before the switch even for SUCCESS and CANCEL, which then dismiss it
        // right away; if the activity is not valid the method returns here and no state change is
        // drawn.
        if (cdkeyDialog != null) {
            if (!DeviceInfo2.isActivityValid(LOG_TAG, context)) {
                Logger.warn(LOG_TAG, "switchUiSate context not invalid!!!");
                return;
            }
            cdkeyDialog.show();
        }

        switch (state) {
            // Gravity differs from ERROR: a left-aligned prompt sits beside the edit box, while
            // the error text stands alone and is centered.
            case STATE_NONE:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("填写激活码");
                closeView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.VISIBLE);
                timeoutImage.setVisibility(View.GONE);
                confirmButton.setText("确认");
                infoText.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
                break;
            case STATE_SUCCESS:
                if (cdkeyDialog != null && cdkeyDialog.isShowing()) {
                    if (!DeviceInfo2.isActivityValid(LOG_TAG, context)) {
                        Logger.warn(LOG_TAG, "switchUiSate context not invalid!!!");
                        return;
                    }
                    cdkeyDialog.dismiss();
                }
                break;
            case STATE_ERROR:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("填写激活码");
                closeView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                timeoutImage.setVisibility(View.VISIBLE);
                confirmButton.setText("重试");
                infoText.setGravity(Gravity.CENTER);
                break;
            case STATE_CANCEL:
                // The cancel code is -1000 and is sent before the dialog is dismissed, so the
                // callback fires even when the activity check below returns early.
                if (callback != null) {
                    callback.cdkeyFail(-1000, "激活过程已取消，请稍后重试。");
                }
                if (cdkeyDialog != null && cdkeyDialog.isShowing()) {
                    if (!DeviceInfo2.isActivityValid(LOG_TAG, context)) {
                        Logger.warn(LOG_TAG, "switchUiSate context not invalid!!!");
                        return;
                    }
                    cdkeyDialog.dismiss();
                }
                break;
            case STATE_IDLE:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("激活码");
                closeView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 是否显示激活回调提醒文本提示（默认显示）
     *
     * @param show true:显示；false:不显示
     */
    public void setShowToast(boolean show) {
        showToast = show;
    }

    /**
     * Sends the typed cdkey to the exchange endpoint with the user id and token captured in
     * showDialog. It is called only from the confirm button after the state has moved to IDLE, so
     * the loading layout covers the request.
     */
    private void submitCdkey() {
        int networkType = NetworkUtils.getInstance(context).getNetworkType();
        // A network type of -1 is handled as unreachable: the user gets a toast and is returned to
        // the input state, and no request is sent.
        if (networkType == -1) {
            Logger.info(LOG_TAG, "showCertifyDialog Network error");
            ToastUtil2.show(context, "网络连接超时");
            state = STATE_NONE;
            refreshUi();
            return;
        }
        ExchangeCodeTask.create(context, appId, serverId, appKey,
                userId, token, cdkey, new ResultCallback<BaseResponseCommon>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.info(LOG_TAG, "doCdkeyVadliate onError code=" + code + " msg=" + msg);
                        // Raw codes -5, -3 and -2 are folded into TIMEOUT_CODE; for example,
                        // onError(-3, "x") reaches the callback as cdkeyFail(10000,
                        // TIMEOUT_MESSAGE).
                        if (code == -5 || code == -3 || code == -2) {
                            code = TIMEOUT_CODE;
                            msg = TIMEOUT_MESSAGE;
                        }
                        onCdkeyFailed(code, msg);
                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeyFail(context, userId, cdkey);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.info(LOG_TAG, "doCdkeyVadliate onFail code=" + code + " msg=" + msg);
                        // Server-side failures keep their original code and message; onCdkeyFailed
                        // reports them and then reopens the input state.
                        onCdkeyFailed(code, msg);
                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeyFail(context, userId, cdkey);
                    }

                    @Override
                    public void onSuccess(BaseResponseCommon code, String msg) {
                        Logger.info(LOG_TAG, "ExchangeCdkeyTask onSuccess code=" + GsonUtil2.toJson(code) + " msg=" + msg);
                        // The callback hears of the pass before the dialog is dismissed;
                        // saveCacheInfo runs last, so a later showDialog or queryActCode for this
                        // user and server passes without a request.
                        if (callback != null) {
                            callback.cdkeyPass(0, "激活成功");
                        }
                        state = STATE_SUCCESS;
                        refreshUi();
                        if (showToast) {
                            ToastUtil2.show(context, TextUtils.isEmpty(msg) ? "激活成功" : msg);
                        }
                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeySuccess(context, userId, cdkey);
                        saveCacheInfo(userId, serverId);
                    }
                }).execute();
    }

    /**
     * 设置Dialog大小，需要在显示对话框之前设置（可以不调用，采用SDK默认的）
     *
     * @param dialogWidth  Dialog宽
     * @param dialogHeight Dialog高
     */
    public void setDialogSize(int dialogWidth, int dialogHeight) {
        //设置Dialog的宽和高
        Logger.warn(LOG_TAG, "setCdkeyDialogSize width=" +
                dialogWidth + " height=" + dialogHeight);
        // Stored only; createDialog reads these values, so the call must come before showDialog to
        // affect the next dialog.
        this.dialogWidth = dialogWidth;
        this.dialogHeight = dialogHeight;
    }

    /**
     * 显示激活码验证对话框。
     *
     * @param context  上下文
     * @param appId    应用ID
     * @param serverId 服务器ID
     * @param appKey   应用Key
     * @param callback 激活回传接口
     */
    public void showDialog(Context context, int appId, int serverId, String appKey,
                           IOpenCdkeyCetifyCallback callback) {
        // A null callback is only logged; the flow still runs, and every callback use below is
        // null-checked.
        if (callback == null) {
            Logger.warn(LOG_TAG, "showCertifyDialog IOpenCdkeyCetifyCallback can't be NULL!!!");
        }
        this.context = context;
        this.appId = appId;
        this.serverId = serverId;
        this.appKey = appKey;

        // The user id and token are read once here and reused by queryCdkey and submitCdkey for
        // the whole dialog session.
        this.userId = OneUtil.getUserId();
        this.token = OneUtil.getToken();
        this.callback = callback;
        Logger.info(LOG_TAG, "showCertifyDialog cdkey mUserId=" + userId + " mServerId=" + serverId);
        if (cacheInfo != null) {
            Logger.warn(LOG_TAG, "showCertifyDialog has cache cdkey mUserId=" +
                    cacheInfo.getUserId() + " mServerId=" + cacheInfo.getServerId());
        }
        // A cache hit needs a non-empty cached user id equal to the current one and the same
        // serverId; it passes at once without any UI and leaves validating untouched.
        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getUserId()) &&
                cacheInfo.getUserId().equals(userId) && cacheInfo.getServerId() == serverId) {
            if (callback != null) {
                callback.cdkeyPass(0, "激活成功");
            }
            return;
        }
        if (validating) {
            Logger.warn(LOG_TAG, "showCertifyDialog in validate!");
            return;
        }

        // Set before any UI work so that a second showDialog call made before the first refresh
        // returns early.
        validating = true;
        // Cleared so that the dialog flow rechecks with the server; only a fresh pass in this flow
        // or in a headless call restores the cache.
        cacheInfo = null;

        loadingDialog = DialogUtil.createLoadingDialog(this.context, "正在加载，请稍后", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog's click listener only dismisses the loading dialog itself;
                // the query already started keeps running.
                if (loadingDialog != null) {
                    if (!DeviceInfo2.isActivityValid(LOG_TAG, CdkeyDialog.this.context)) {
                        Logger.warn(LOG_TAG, "showCertifyDialog dismiss context not invalid!!!");
                        return;
                    }
                    loadingDialog.dismiss();
                }
            }
        }, true, false, false, null);
        // If the activity is not valid the flow aborts and validating is reset, so a later call
        // can retry.
        if (!DeviceInfo2.isActivityValid(LOG_TAG, this.context)) {
            Logger.warn(LOG_TAG, "showCertifyDialog show context not invalid!!!");
            validating = false;
            return;
        }
        loadingDialog.show();
        // Builds the input dialog but does not show it; the first refreshUi, after the network
        // check or the query result, shows it.
        createDialog();

        int networkType = NetworkUtils.getInstance(CdkeyDialog.this.context).getNetworkType();
        // Without a network the flow skips the query and opens the ERROR state, so the confirm
        // button acts as retry.
        if (networkType == -1) {
            Logger.info(LOG_TAG, "showCertifyDialog Network error");
            state = STATE_ERROR;
            infoText.setText("网络连接超时");
            refreshUi();

            CdKeyEventReporter.INSTANCE.reportOpenCdKeyRetryView(context, "网络连接超时", networkType);
            return;
        }

        // The argument is only written to the logs inside queryCdkey.
        queryCdkey(true);
    }

    /**
     * Shared failure path for code submission: it notifies the callback, optionally shows a toast,
     * and reopens the input state so the user can type another code.
     */
    private void onCdkeyFailed(int code, String msg) {
        if (callback != null) {
            callback.cdkeyFail(code, msg);
        }
        if (showToast) {
            ToastUtil2.show(context, TextUtils.isEmpty(msg) ? "" : msg);
        }
        state = STATE_NONE;
        refreshUi();
    }

    /**
     * Builds a fresh input dialog and stores its views in the fields. Layout and ids are looked up
     * by name at runtime, so a host app can supply its own layout as long as it keeps the same
     * view ids.
     */
    private void createDialog() {
        try {
            // An existing dialog is dismissed only while showing; if the activity is not valid the
            // method returns without building a new dialog.
            if (cdkeyDialog != null && cdkeyDialog.isShowing()) {
                if (!DeviceInfo2.isActivityValid(LOG_TAG, context)) {
                    Logger.warn(LOG_TAG, "createCdkeyDialog context not invalid!!!");
                    return;
                }
                cdkeyDialog.dismiss();
                cdkeyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载布局
        cdkeyDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        cdkeyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        int resourceLayoutId = 0;
        try {
            resourceLayoutId = ViewUtil.getResourceId(context,
                    "game_one_sdk_fatigue_cdkey_input_dialog", "layout");
            Log.d(LOG_TAG, "createCdkeyDialog customResourceLayoutId=" + resourceLayoutId);
        } catch (Exception e) {
            Log.d(LOG_TAG, "createCdkeyDialog customEResourceLayoutId=" + resourceLayoutId);
        }
        // A layout id of zero or less, or an exception during lookup, falls back to the library's
        // default layout name.
        if (resourceLayoutId <= 0) {
            resourceLayoutId = ViewUtil.getResourceId(context,
                    "lib_fatigue_cdkey_input_dialog", "layout");
            Log.d(LOG_TAG, "createCdkeyDialog defaultResourceLayoutId=" + resourceLayoutId);
        }
        View view = inflater.inflate(resourceLayoutId, null);
        //初始化控件
        closeView = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_close", "id"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon always cancels: refreshUi then fires cdkeyFail(-1000, ...) and
                // dismisses the dialog.
                state = STATE_CANCEL;
                refreshUi();
                CdKeyEventReporter.INSTANCE.reportClickCdKeyCloseButton(context);
            }
        });

        titleText = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_title", "id"));
        loadingLayout = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_loading", "id"));
        inputLayout = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_layout", "id"));
        timeoutImage = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_timeout_img", "id"));
        inputEdit = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_input_edit", "id"));
        infoText = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_info_text", "id"));
        confirmButton = view.findViewById(
                ViewUtil.getResourceId(context, "lib_fatigue_cdkey_confirm_button", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action depends on state: in NONE it submits, in ERROR it retries
                // the query, and in any other state a click does nothing.
                if (state == STATE_NONE) {
                    // The input is trimmed, so a code made only of spaces counts as empty and is
                    // never sent.
                    cdkey = inputEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(cdkey)) {
                        state = STATE_IDLE;
                        refreshUi();
                        submitCdkey();
                    } else {
                        ToastUtil2.show(context, "请输入激活码");
                    }
                    CdKeyEventReporter.INSTANCE.reportClickCdKeySubmitButton(context);
                } else if (state == STATE_ERROR) {
                    CdKeyEventReporter.INSTANCE.reportClickCdKeyRetryButton(context);
                    // Retry rechecks the network first; while still offline the ERROR state is
                    // redrawn and no query is sent.
                    int networkType = NetworkUtils.getInstance(CdkeyDialog.this.context).getNetworkType();
                    if (networkType == -1) {
                        Logger.info(LOG_TAG, "STATE_RETRY click Network error");
                        state = STATE_ERROR;
                        infoText.setText("网络连接超时");
                        refreshUi();
                        return;
                    }
                    state = STATE_IDLE;
                    refreshUi();
                    queryCdkey(true);
                }
            }
        });
        // Each new dialog starts in IDLE, so the first render shows the loading layout until the
        // query result sets another state.
        state = STATE_IDLE;
        Typeface typeface = ViewUtil.loadCustomFont(context.getApplicationContext());
        if (typeface != null) {
            titleText.setTypeface(typeface);
            inputEdit.setTypeface(typeface);
            infoText.setTypeface(typeface);
            confirmButton.setTypeface(typeface);

            // The loading text view is looked up only when a custom font exists, and it is
            // null-checked because a custom layout may omit it.
            loadingText = view.findViewById(
                    ViewUtil.getResourceId(context, "lib_fatigue_cdkey_loading_text", "id"));
            if (loadingText != null) {
                loadingText.setTypeface(typeface);
            }
        }

        cdkeyDialog.setContentView(view);
        cdkeyDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps cannot close the dialog; it closes only through the close
        // icon, a pass, or a new createDialog.
        cdkeyDialog.setCancelable(false);
        //初始化cdkeyDialog布局相关参数
        LayoutParams lp = new LayoutParams();
        Window window = cdkeyDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
            //初始化相关宽高
            lp.copyFrom(window.getAttributes());
            //横竖屏宽高不同
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Default sizes in dp: 390x330 in landscape and 360x380 in portrait, converted to
                // pixels for the current display.
                lp.width = ViewUtil.dpToPx(context, 390);
                lp.height = ViewUtil.dpToPx(context, 330);
            } else {
                lp.width = ViewUtil.dpToPx(context, 360);
                lp.height = ViewUtil.dpToPx(context, 380);
            }

            //如果调用setDialogSize()函数，则以对应宽高为值
            if (dialogWidth != 0 && dialogHeight != 0) {
                Logger.info(LOG_TAG, "mDialogWidth=" + dialogWidth + " mDialogHeight=" + dialogHeight);
                lp.width = dialogWidth;
                lp.height = dialogHeight;
            }
            Logger.info(LOG_TAG, "lp.width=" + lp.width + " lp.height=" + lp.height);

            window.setAttributes(lp);

            //设置dialog的背景
            window.setBackgroundDrawable(new ColorDrawable(0));

            //设置dialog 的位置在中间
            window.setGravity(Gravity.CENTER);

            // 设置全屏无状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(ViewUtil.getResourceId(context, "LibFatigueCdkeyDialog_EnterAnimationDialog",
                    "style"));
        }
    }

    /**
     * Asks the server whether this user must enter a code and sets state from the reply. Error
     * paths draw through showErrorText; the success path draws through the final refreshUi.
     */
    private void queryCdkey(final boolean requestForeground) {
        // Without an appKey no request is sent: a toast is shown and the SUCCESS state dismisses
        // the dialog without calling the callback.
        if (TextUtils.isEmpty(this.appKey)) {
            ToastUtil2.show(this.context, "请先初始化SDK");
            state = CdkeyDialog.STATE_SUCCESS;
            refreshUi();

            return;
        }

        QueryCdkeyTask.create(
                context,
                appId,
                serverId,
                appKey,
                userId,
                token,
                new ResultCallback<QueryCdkey>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.info(LOG_TAG, "QueryCdkeyTask onError code=" + code + " msg=" + msg + " \n requestForeground=" + requestForeground);
                        state = CdkeyDialog.STATE_ERROR;
                        showErrorText(code, msg);

                        CdKeyEventReporter.INSTANCE.reportOpenCdKeyRetryView(context, msg, code);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.info(LOG_TAG, "QueryCdkeyTask onFail code=" + code + " msg=" + msg + " \n requestForeground=" + requestForeground);
                        state = CdkeyDialog.STATE_ERROR;
                        showErrorText(code, msg);

                        CdKeyEventReporter.INSTANCE.reportOpenCdKeyRetryView(context, msg, code);
                    }

                    @Override
                    public void onSuccess(QueryCdkey code, String msg) {
                        Logger.info(LOG_TAG, "QueryCdkeyTask onSuccess code=" + GsonUtil2.toJson(code) +
                                ", msg=" + msg + ", requestForeground=" + requestForeground);
                        if (code != null && code.getResult() != null) {
                            // An openActCode of 1 means a code is required and opens the input
                            // state with the server prompt or a default prompt; any other value
                            // counts as a pass and is cached.
                            if (code.getResult().getOpenActCode() == 1) {
                                state = CdkeyDialog.STATE_NONE;
                                infoText.setText(!TextUtils.isEmpty(code.getResult().getActCodePrompt()) ?
                                        code.getResult().getActCodePrompt() :
                                        "需要激活账号才可以登录，请输入激活码");

                                CdKeyEventReporter.INSTANCE.reportOpenCdKeyView(context);
                            } else {
                                state = CdkeyDialog.STATE_SUCCESS;
                                if (callback != null) {
                                    callback.cdkeyPass(0, "激活成功");
                                }

                                saveCacheInfo(userId, serverId);
                            }
                        } else {
                            // A reply with no result is treated as an error with code -1, so
                            // showErrorText shows the server message or its fallback text.
                            state = CdkeyDialog.STATE_ERROR;
                            showErrorText(-1, msg);

                            CdKeyEventReporter.INSTANCE.reportOpenCdKeyRetryView(context, msg, 0);
                        }

                        refreshUi();
                    }
                }).execute();
    }

    /**
     * Single-entry cache: each pass overwrites the previous user and server pair.
     */
    private void saveCacheInfo(String userId, int serverId) {
        cacheInfo = new CdkeyCacheInfo(userId, serverId);
    }

    /**
     * Code -5 always shows a fixed network message and ignores msg; any other code shows msg, or a
     * generic service text when msg is empty. It ends with refreshUi, so the caller must set state
     * first.
     */
    private void showErrorText(int code, String msg) {
        if (code == -5) {
            infoText.setText("网络链接超时");
        } else {
            if (!TextUtils.isEmpty(msg)) {
                infoText.setText(msg);
            } else {
                infoText.setText("服务异常");
            }
        }
        refreshUi();
    }

    /**
     * 主动向SDK发起激活码验证的请求。
     *
     * @param context      上下文
     * @param appId        应用ID
     * @param appKey       应用Key
     * @param serverId     服务器ID
     * @param queryCallback 激活回调
     */
    public void queryActCode(final Context context, int appId, String appKey, int serverId,
                             final IQueryActCodeCallback queryCallback) {
        CdKeyEventReporter.INSTANCE.reportQueryActCodeBegin(context, OneUtil.getUserId());

        // The cache is compared with the current user and this serverId. A hit answers "no
        // activation needed" with no request.
        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getUserId()) &&
                cacheInfo.getUserId().equals(OneUtil.getUserId()) && cacheInfo.getServerId() == serverId) {
            Logger.info(LOG_TAG, "queryActCode cache query");
            if (queryCallback != null) {
                // The first argument false means no code is required; the cached pass is reported
                // with code 0 and no request is sent.
                queryCallback.onQuerySuccess(false, 0, "激活成功");
            }

            return;
        }
        int networkType = NetworkUtils.getInstance(context).getNetworkType();
        if (networkType == -1) {
            Logger.info(LOG_TAG, "queryActCode Network error");
            if (queryCallback != null) {
                queryCallback.onQueryFail(-1, "网络连接超时");
            }

            return;
        }

        QueryCdkeyTask.create(
                context,
                appId,
                serverId,
                appKey,
                OneUtil.getUserId(),
                OneUtil.getToken(),
                new ResultCallback<QueryCdkey>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.info(LOG_TAG, "queryActCode onError code=" + code + " msg=" + msg);
                        if (queryCallback != null) {
                            // The timeout codes only replace the message, and only when a callback
                            // exists; the code is passed through unchanged, unlike submitCdkey.
                            if (code == -5 || code == -3 || code == -2) {
                                msg = "网络链接超时";
                            }
                            queryCallback.onQueryFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }

                        CdKeyEventReporter.INSTANCE.reportQueryActCodeError(
                                context, OneUtil.getUserId(),
                                code, !TextUtils.isEmpty(msg) ? msg : "服务异常");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.info(LOG_TAG, "queryActCode onFail code=" + code + " msg=" + msg);
                        if (queryCallback != null) {
                            queryCallback.onQueryFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }

                        CdKeyEventReporter.INSTANCE.reportQueryActCodeError(
                                context, OneUtil.getUserId(),
                                code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                    }

                    @Override
                    public void onSuccess(QueryCdkey code, String msg) {
                        Logger.info(LOG_TAG, "queryActCode onSuccess code=" + GsonUtil2.toJson(code) +
                                ", msg=" + msg);
                        if (code != null && code.getResult() != null) {
                            if (code.getResult().getOpenActCode() == 1) {
                                if (queryCallback != null) {
                                    // true tells the caller a code is required; msg is the server
                                    // message, or a default prompt when empty.
                                    queryCallback.onQuerySuccess(true, 0,
                                            TextUtils.isEmpty(msg) ? "需要激活账号才可以登录，请输入激活码" : msg);
                                }

                                CdKeyEventReporter.INSTANCE.reportQueryActCodeFail(context, OneUtil.getUserId());
                            } else {
                                if (queryCallback != null) {
                                    queryCallback.onQuerySuccess(false, 0,
                                            TextUtils.isEmpty(msg) ? "激活成功" : msg);
                                }

                                // The user id is read again when the response arrives, so the
                                // cache records whoever is logged in at that moment.
                                saveCacheInfo(OneUtil.getUserId(), serverId);

                                CdKeyEventReporter.INSTANCE.reportQueryActCodeSuccess(context, OneUtil.getUserId());
                            }
                        } else {
                            if (queryCallback != null) {
                                // A reply without a result is reported as a failure with code -1.
                                queryCallback.onQueryFail(-1, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                            }

                            CdKeyEventReporter.INSTANCE.reportQueryActCodeError(
                                    context, OneUtil.getUserId(), -1,
                                    TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }
                    }
                }).execute();
    }

    /**
     * 主动向SDK发起兑换激活码的请求。
     *
     * @param context          上下文
     * @param appId            应用ID
     * @param appKey           应用Key
     * @param serverId         服务器ID
     * @param actCode           激活码
     * @param exchangeCallback 激活回调
     */
    public void exchangeActCode(final Context context, int appId, String appKey, int serverId,
                                final String actCode, final IExchangeActCodeCallback exchangeCallback) {
        CdKeyEventReporter.INSTANCE.reportVerifyCdKeyBegin(context, OneUtil.getUserId(), actCode);

        // An empty code fails at once with -1 and no request, though the begin event has already
        // been reported.
        if (TextUtils.isEmpty(actCode)) {
            if (exchangeCallback != null) {
                exchangeCallback.onExchangeFail(-1, "请输入激活码后再试");
            }

            return;
        }
        int networkType = NetworkUtils.getInstance(context).getNetworkType();
        if (networkType == -1) {
            Logger.info(LOG_TAG, "showCertifyDialog Network error");
            if (exchangeCallback != null) {
                exchangeCallback.onExchangeFail(-1, "网络连接超时");
            }

            return;
        }
        ExchangeCodeTask.create(context, appId, serverId, appKey,
                OneUtil.getUserId(), OneUtil.getToken(), actCode, new ResultCallback<BaseResponseCommon>() {
                    @Override
                    public void onSuccess(BaseResponseCommon code, String msg) {
                        Logger.info(LOG_TAG, "exchangeActCode onSuccess code=" + GsonUtil2.toJson(code) + " msg=" + msg);
                        if (exchangeCallback != null) {
                            exchangeCallback.onExchangeSuccess();
                        }

                        // Caching here lets a later queryActCode or showDialog for the same user
                        // and server pass without a request.
                        saveCacheInfo(OneUtil.getUserId(), serverId);

                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeySuccessMessage(
                                context, OneUtil.getUserId(), actCode);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.info(LOG_TAG, "exchangeActCode onError code=" + code + " msg=" + msg);
                        // The timeout codes get the same message submitCdkey uses, but the
                        // original code is kept instead of being changed to TIMEOUT_CODE.
                        if (code == -5 || code == -3 || code == -2) {
                            msg = "激活失败，验证超时，请稍后重试";
                        }
                        if (exchangeCallback != null) {
                            exchangeCallback.onExchangeFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }

                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeyFailDetail(
                                context, OneUtil.getUserId(), actCode, code, msg);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.info(LOG_TAG, "exchangeActCode onFail code=" + code + " msg=" + msg);
                        if (exchangeCallback != null) {
                            exchangeCallback.onExchangeFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }

                        CdKeyEventReporter.INSTANCE.reportVerifyCdKeyFailDetail(
                                context, OneUtil.getUserId(), actCode, code, msg);
                    }
                }).execute();
    }

    /**
     * 主动向SDK发起激活码预验证的请求。
     *
     * @param context  上下文
     * @param appId    应用ID
     * @param appKey   应用Key
     * @param serverId 服务器ID
     */
    public void preQueryActCode(final Context context, int appId, String appKey, int serverId,
                                final IPreQueryActCodeCallback preQueryCallback) {
        int networkType = NetworkUtils.getInstance(context).getNetworkType();
        if (networkType == -1) {
            Logger.info(LOG_TAG, "queryUserActiveQualification Network error");
            if (preQueryCallback != null) {
                preQueryCallback.onQueryFail(-1, "网络连接超时");
            }

            return;
        }

        PreQueryCdkeyTask.create(
                context,
                appId,
                serverId,
                appKey,
                new ResultCallback<PreQueryCdkey>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.info(LOG_TAG, "queryUserActiveQualification onError code=" + code + " msg=" + msg);
                        if (preQueryCallback != null) {
                            // As in queryActCode, the timeout codes only replace the message, and
                            // only when a callback exists.
                            if (code == -5 || code == -3 || code == -2) {
                                msg = "网络链接超时";
                            }
                            preQueryCallback.onQueryFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.info(LOG_TAG, "queryUserActiveQualification onFail code=" + code + " msg=" + msg);
                        if (preQueryCallback != null) {
                            preQueryCallback.onQueryFail(code, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                        }
                    }

                    @Override
                    public void onSuccess(PreQueryCdkey code, String msg) {
                        Logger.info(LOG_TAG, "queryUserActiveQualification onSuccess code=" + GsonUtil2.toJson(code) +
                                ", msg=" + msg);
                        // A reply without a result is reported as a failure with code -1 and the
                        // server message or the generic service text.
                        if (code != null && code.getResult() != null) {
                            if (preQueryCallback != null) {
                                preQueryCallback.onQuerySuccess(code.getResult());
                            }
                        } else {
                            if (preQueryCallback != null) {
                                preQueryCallback.onQueryFail(-1, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                            }
                        }
                    }
                }).execute();
    }
}
