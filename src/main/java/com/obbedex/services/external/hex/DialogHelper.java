/*
 * Shows the SDK's two dialog kinds through ConfirmDialogBuilder, with button labels taken from SDK
 * string resources. Both do nothing when the activity is null or finishing, and then no callback
 * runs. Otherwise showConfirmDialog reports the user's choice as onConfirm or onCancel, and a
 * dismissal counts as a cancel.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

/**
 * 提示与确认弹窗。
 */
public class DialogHelper {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * A message with one confirm button.
     */
    public static void showWarning(FragmentActivity activity, int msgResId) {
        // Showing a dialog on a finishing activity can fail with a window error, so the method
        // returns before building it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialogBuilder(activity)
                .setMessage(msgResId)
                .setPositiveButton(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"), null)
                .show();
    }

    /**
     * A message with confirm and cancel; closing the dialog any other way counts as cancel.
     */
    public static void showConfirmDialog(FragmentActivity activity, int msgResId, final ConfirmListener listener) {
        // Returning here means neither listener method runs, so a caller waiting for a choice gets
        // none.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialogBuilder(activity)
                .setMessage(msgResId)
                .setPositiveButton(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // listener is not null-checked, so a null listener throws on the
                                // first tap.
                                listener.onConfirm();
                            }
                        })
                .setNegativeButton(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
