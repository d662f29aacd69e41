/*
 * Only the theme is set here: the style id is found by name through ResourceIds and handed to
 * AlertDialog.Builder. All other behaviour is the platform builder's.
 */
package com.obbedex.services.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.obbedex.services.activity.ResourceIds;

/**
 * Builder of the SDK's confirm dialogs: a message with confirm and optional cancel buttons, in the
 * SDK's confirm-dialog theme (the platform's alert theme when that style is not found).
 */
public class ConfirmDialogBuilder extends AlertDialog.Builder {
    public ConfirmDialogBuilder(Context context) {
        super(context, ResourceIds.getResourceId("style", "MuMuSdkConfirmDialog"));
    }
}
