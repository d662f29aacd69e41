/*
 * Builds dialogs and returns them unshown. Both public builders assemble a content view and pass
 * it to build, which applies the cancel flags and the dismiss listener the same way for every
 * dialog. The caller shows, keeps and dismisses the returned Dialog.
 */
package com.brimemex.fatigue.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用弹窗：加载中弹窗，以及单按钮提示弹窗（布局 lib_zxing_qr_common_dialog_one_btn，
 * 游戏可提供同 id 的 game_one_sdk_zxing_qr_common_dialog_one_btn 替换）。
 */
public class DialogUtil {

    /**
     * 加载中弹窗：进度圈加提示文字。clickable 时点击弹窗内容交给 clickListener。
     */
    public static Dialog createLoadingDialog(Context context, String msg, View.OnClickListener clickListener, boolean clickable,
                                             boolean cancelable, boolean canceledOnTouchOutside,
                                             DialogInterface.OnDismissListener dismissListener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = ViewUtil.dpToPx(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB colour: a mostly opaque black backdrop behind the white text.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView msgText = new TextView(context);
        msgText.setText(msg);
        msgText.setTextColor(Color.WHITE);
        layout.addView(msgText);
        // When clickable is false, clickListener is ignored and the content does nothing on click.
        if (clickable) {
            layout.setOnClickListener(clickListener);
        }
        return build(context, layout, cancelable, canceledOnTouchOutside, dismissListener);
    }

    /**
     * 单按钮提示弹窗：点击按钮先关闭弹窗再回调 clickListener；标题为空时不显示标题。
     */
    public static Dialog createOntButtonDialog(Activity activity, String title, String content, String button,
                                               final View.OnClickListener clickListener, boolean cancelable,
                                               boolean canceledOnTouchOutside, DialogInterface.OnDismissListener dismissListener) {
        // A layout supplied by the game under the game_one_sdk name wins. An id of 0 or less means
        // none was found, so the library layout is used. A replacement layout must keep the
        // lib_common_title, lib_common_content and lib_common_btn ids.
        int layoutId = ViewUtil.getLayoutId(activity, "game_one_sdk_zxing_qr_common_dialog_one_btn");
        if (layoutId <= 0) {
            layoutId = ViewUtil.getLayoutId(activity, "lib_zxing_qr_common_dialog_one_btn");
        }
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        TextView titleView = view.findViewById(ViewUtil.getIdByName(activity, "lib_common_title"));
        titleView.setText(title);
        // An empty or null title collapses the title view so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(ViewUtil.getIdByName(activity, "lib_common_content"))).setText(content);
        TextView buttonView = view.findViewById(ViewUtil.getIdByName(activity, "lib_common_btn"));
        buttonView.setText(button);
        // The dialog is built before the button listener is set, because that listener must
        // capture the dialog to dismiss it.
        final Dialog dialog = build(activity, view, cancelable, canceledOnTouchOutside, dismissListener);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog or resume work without
                // this one still on screen; with a null listener the button only closes the
                // dialog.
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    private static Dialog build(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null listener is allowed and means nothing runs on dismiss.
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }
}
