/*
 * Builds and shows the real-name dialog in an Activity and reports through two callbacks.
 * realNameCallback receives every upload result. certifyIntentCallback receives only a final
 * outcome: -1 for an invalid context or a close tap, and 0 after an upload returns code 0. A
 * failed upload leaves the dialog open for another try, so certifyIntentCallback stays silent
 * until the user succeeds or closes the dialog.
 */
package com.brimemex.fatigue.certify;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.certify.callback.RealNameCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.core.FatigueConstants;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.task.RealNameUploadTask;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.ViewUtil;

/**
 * 官方实名认证弹窗：输入姓名与身份证号，上报 saveUserIdentification。
 * 成功后关闭弹窗；失败时提示并保留弹窗；点击关闭视为取消。
 */
public class CertifyLauncher {
    private static final String TAG = "FatiguePlatform";

    public static void launch(final Context context, final String appVersion, final String sdkVersion, final int sdkType, final int appId,
                              final String appKey, final int channelId, final String userId, final String channelToken, String wmAuthTips,
                              final ISetCertifyIntentCallback certifyIntentCallback, final RealNameCallback realNameCallback) {
        // Checked before any view is built, so no dialog exists on this path.
        if (!DeviceInfo2.isActivityValid(TAG, context)) {
            certifyIntentCallback.onCertifyResult(-1, "实名认证需要在Activity中打开");
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(ViewUtil.getLayoutId(context, "lib_fatigue_certify_dialog"), null);
        TextView tipsText = view.findViewById(ViewUtil.getIdByName(context, "lib_fatigue_certify_tips"));
        final EditText nameEdit = view.findViewById(ViewUtil.getIdByName(context, "lib_fatigue_certify_name"));
        final EditText idNumberEdit = view.findViewById(ViewUtil.getIdByName(context, "lib_fatigue_certify_id_number"));
        // An empty tip keeps whatever text the layout gives the tips view.
        if (!TextUtils.isEmpty(wmAuthTips)) {
            tipsText.setText(wmAuthTips);
        }

        view.findViewById(ViewUtil.getIdByName(context, "lib_fatigue_certify_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the cancel. realNameCallback is not called on this
                // path.
                dialog.dismiss();
                certifyIntentCallback.onCertifyResult(-1, "用户取消实名认证");
            }
        });
        view.findViewById(ViewUtil.getIdByName(context, "lib_fatigue_certify_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View submitButton) {
                // Both inputs are trimmed, so a field of only spaces counts as empty. It raises
                // its toast while the dialog stays open.
                String realName = nameEdit.getText().toString().trim();
                String idNumber = idNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil2.show(context, "请输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    ToastUtil2.show(context, "请输入身份证号码");
                    return;
                }
                // 上报期间禁止重复提交
                submitButton.setEnabled(false);
                RealNameUploadTask.create(context, appVersion, sdkVersion, sdkType, appId, appKey, channelId, userId, channelToken,
                        realName, idNumber, new RealNameCallback() {
                            @Override
                            public void onResult(int code, String msg, FatigueManageBaseInfo info) {
                                Logger.info(TAG, "CertifyLauncher upload code=" + code + " msg=" + msg);
                                // The button is re-enabled on every result, so a failure allows
                                // another submit.
                                submitButton.setEnabled(true);
                                // realNameCallback hears every result, failures included, before
                                // the dialog decides whether to close.
                                realNameCallback.onResult(code, msg, info);
                                if (code == 0) {
                                    dialog.dismiss();
                                    certifyIntentCallback.onCertifyResult(0, "实名认证成功");
                                } else {
                                    // An empty server message falls back to the fixed
                                    // network-retry text, so every failure shows a toast.
                                    ToastUtil2.show(context, TextUtils.isEmpty(msg) ? FatigueConstants.MSG_NETWORK_ERROR_RETRY : msg);
                                }
                            }
                        }).execute();
            }
        });
        dialog.setContentView(view);
        // The dialog is not cancelable, so the back key and outside taps cannot dismiss it. Only
        // the close button or a code 0 upload closes it, and each reports to
        // certifyIntentCallback.
        dialog.setCancelable(false);
        dialog.show();
    }
}
