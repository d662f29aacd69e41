/*
 * Wraps an Android Dialog whose creation, content and size come from subclasses. The constructor
 * calls createDialog, so that override runs before the subclass's own field initializers. show
 * builds the content view once, sets it and applies getWidth and getHeight to the window; later
 * calls only show the same dialog.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class H5Dialog {

    protected Activity activity;

    protected View contentView;

    protected Dialog dialog;

    public H5Dialog(Activity activity) {
        this.activity = activity;
        dialog = createDialog();
    }

    private void applyWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWidth();
        params.height = getHeight();
        window.setAttributes(params);
    }

    /**
     * Looks the name up in the activity's own package; Resources.getIdentifier returns 0 when
     * nothing matches.
     */
    protected int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    protected abstract int getHeight();

    protected abstract int getWidth();

    protected abstract View createContentView();

    protected abstract Dialog createDialog();

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    public void show() {
        if (null == contentView) {
            contentView = createContentView();
            dialog.setContentView(contentView);
            applyWindowSize();
        }
        dialog.show();
    }

}
