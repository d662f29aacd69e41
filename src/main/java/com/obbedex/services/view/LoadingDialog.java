/*
 * Non-cancelable progress dialog. The show factories build it, with a LoadingView and an optional
 * white message on a dark panel, and show it unless the activity is finishing.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Modal spinner with an optional message, shown over a screen while a request runs. The caller
 * dismisses it.
 */
public class LoadingDialog extends Dialog {

    /**
     * The constructor is private, so instances come only from the show factories.
     */
    private LoadingDialog(Activity activity, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16 dp in pixels. For example, at density 3.0 this is 48 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);
        LoadingView loadingView = new LoadingView(activity);
        content.addView(loadingView);
        // A null or empty message adds no text view, so only the spinner shows.
        if (message != null && !message.isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setTextColor(Color.WHITE);
            messageView.setText(message);
            content.addView(messageView);
        }
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the dark content panel shows, not the
            // dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither back nor an outside tap closes it, so only the caller's dismiss removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog show(Activity activity) {
        return show(activity, null);
    }

    /**
     * resId is the message's string id; 0 shows no message.
     */
    public static LoadingDialog show(Activity activity, int resId) {
        // resId 0 becomes null, which shows no message.
        return show(activity, resId != 0 ? activity.getString(resId) : null);
    }

    private static LoadingDialog show(Activity activity, String message) {
        LoadingDialog dialog = new LoadingDialog(activity, message);
        // A finishing activity has no window to show on; the dialog is still returned so the
        // caller can dismiss it as usual.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
