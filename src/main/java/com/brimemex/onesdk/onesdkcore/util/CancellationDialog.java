/*
 * Builds the account-cancellation notice with DialogUtil2.setContent and sends its two buttons and
 * the back key to one listener. setMessage must be called before setOnButtonClickListener, because
 * the message is read when the content is built.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * 账号注销中的提示框：第一个按钮（撤回注销）回调 onConfirmClick，第二个回调 onCancelClick，
 * 返回键关闭并回调 onBackClick。点按钮不自动关闭，由调用方决定。
 */
public class CancellationDialog extends Dialog {

    private String message;
    private OnButtonClickListener listener;

    public CancellationDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * labels[0] becomes the confirm button and labels[1] the cancel button. setContent adds one
     * button per label, so more than two labels would index past the two listeners.
     */
    public void setOnButtonClickListener(String[] labels, final OnButtonClickListener listener) {
        this.listener = listener;
        DialogUtil2.setContent(this, null, message, labels, new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirmClick(CancellationDialog.this);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancelClick(CancellationDialog.this);
                    }
                }});
    }

    @Override
    public void onBackPressed() {
        // Dismisses before the callback; if no listener was ever set, back only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onBackClick();
        }
    }

    public interface OnButtonClickListener {
        void onBackClick();

        void onCancelClick(Dialog dialog);

        void onConfirmClick(Dialog dialog);
    }
}
