/*
 * Shows a bitmap centred in a dialog sized to the bitmap's pixel dimensions, by overriding the
 * H5Dialog hooks for size, content view and dialog creation. Cancelling forwards to the caller's
 * DialogCancelListener. Dismissal clears the inherited dialog field.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrCodeDialog extends H5Dialog {
    private Bitmap bitmap;
    private DialogCancelListener cancelListener;

    public QrCodeDialog(Activity context, Bitmap bitmap, DialogCancelListener cancelListener) {
        super(context);
        this.bitmap = bitmap;
        this.cancelListener = cancelListener;
    }

    /**
     * Height and width come straight from the bitmap's pixel size, so the bitmap must be non-null
     * when these are queried.
     */
    @Override
    protected int getHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    protected int getWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    protected View createContentView() {
        // The wrapper has a zero background color and centres the image at its natural size.
        LinearLayout wrapLayout = new LinearLayout(this.activity);
        wrapLayout.setGravity(Gravity.CENTER);
        wrapLayout.setBackgroundColor(0);
        ImageView imageView = new ImageView(this.activity);
        imageView.setBackgroundColor(-1);
        imageView.setImageBitmap(this.bitmap);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapLayout.addView(imageView, lp);
        return wrapLayout;
    }

    @Override
    protected Dialog createDialog() {
        // The style resource is looked up by name. cancelListener must be non-null by the time the
        // user cancels, because it is called without a check.
        Dialog dialog = new Dialog(this.activity, this.getResourceId("UniSDKMatrixSDK_QrDialog", "style"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                QrCodeDialog.this.cancelListener.onCancel(dialog);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PayLog.info("dialog dismiss");
                // Clears the inherited dialog reference so the field no longer holds the dismissed
                // dialog.
                QrCodeDialog.this.dialog = null;
            }
        });
        return dialog;
    }

    public interface DialogCancelListener {
        void onCancel(DialogInterface dialog);
    }
}
