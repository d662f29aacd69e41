/*
 * Creates OneSDK dialogs in code, without layout resources. showButtonDialog wraps each button
 * listener so that it dismisses first, then builds the view with setContent. CancellationDialog
 * calls setContent with its own listeners, so its buttons do not dismiss.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * OneSDK 的对话框：请求中的进度框，以及带一个或两个按钮的提示框（点按钮先关闭再回调）
 */
public final class DialogUtil2 {

    private DialogUtil2() {
    }

    /**
     * 进度框，由调用方 show
     */
    public static Dialog show(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Touching outside never cancels. The back key cancels, and calls cancelListener, only
        // when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Left and right map to index 0 and 1 of both arrays, so the left listener drives the first
     * button.
     */
    public static Dialog showDialog(Activity activity, String title, String message, String leftButton, String rightButton,
                                    boolean cancelable, View.OnClickListener leftListener, View.OnClickListener rightListener,
                                    DialogInterface.OnCancelListener cancelListener) {
        return showButtonDialog(activity, title, message, new String[]{leftButton, rightButton},
                new View.OnClickListener[]{leftListener, rightListener}, cancelable, cancelListener);
    }

    public static Dialog showDialog(Activity activity, String title, String message, String button, boolean cancelable,
                                    View.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        return showButtonDialog(activity, title, message, new String[]{button},
                new View.OnClickListener[]{listener}, cancelable, cancelListener);
    }

    private static Dialog showButtonDialog(Activity activity, String title, String message, String[] labels,
                                           final View.OnClickListener[] listeners, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(activity);
        // Sized from listeners, which the two showDialog overloads always build with the same
        // length as labels.
        View.OnClickListener[] dismissing = new View.OnClickListener[listeners.length];
        for (int i = 0; i < listeners.length; i++) {
            // Copied to a final local so each anonymous listener keeps the listener for its own
            // index.
            final View.OnClickListener listener = listeners[i];
            dismissing[i] = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, and also when the listener is null, so every
                    // button closes the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            };
        }
        setContent(dialog, title, message, labels, dismissing);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Unlike show, this shows the dialog itself and returns it already visible.
        dialog.show();
        return dialog;
    }

    /**
     * 标题（可为空）、内容和一排按钮
     */
    static void setContent(Dialog dialog, String title, String message, String[] labels, View.OnClickListener[] listeners) {
        Context context = dialog.getContext();
        // 16 dp in pixels, truncated: density 2.0 gives 32 px, and density 1.33 gives 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // A null or empty title adds no title view.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, padding, 0, padding);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(context);
            button.setText(labels[i]);
            // listeners must have at least labels.length entries, or this throws
            // ArrayIndexOutOfBoundsException.
            button.setOnClickListener(listeners[i]);
            // Width 0 with weight 1 gives every button an equal share of the row, so two buttons
            // each take half.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added; it also removes the default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }
}
