/*
 * Shows a short warning, with HTML formatting, as a panel laid over an activity's window, then
 * removes it after a delay. The view inflates its own layout and keeps a reference to its text
 * view. Each call to showToast builds a new instance, sets its text, adds it through the window
 * manager at the top of the screen, and posts its own removal on the view's handler.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

public class DefendWarningToast extends FrameLayout {

    /**
     * Text view from the inflated layout. It is set in the three-argument constructor, which both
     * shorter constructors chain to, so setText can rely on it being present.
     */
    private TextView textView;


    public DefendWarningToast(@NonNull Context context) {
        this(context, null);
    }

    public DefendWarningToast(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefendWarningToast(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated into this view itself, so its children become children of this
        // FrameLayout. Layout and id resources are looked up by name at runtime.
        LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_child_defend_warning_toast"), this);
        textView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_toast_text"));
    }


    public static void showToast(Activity activity, String s, long delay) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        final DefendWarningToast toast = new DefendWarningToast(activity);
        toast.setText(s);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // A panel window is attached to the activity's window token. An activity that is
        // finishing, or not yet attached, makes addView throw BadTokenException, which is caught
        // below.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // The window is neither focusable nor touchable, so the warning never takes key focus or
        // touches, and input keeps going to the activity underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.TOP;
        if (windowManager != null) {
            try {
                windowManager.addView(toast, windowParams);

                // Removal is posted on the view's own handler after delay milliseconds. For
                // example, 3000 removes the warning three seconds after it is added.
                toast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            windowManager.removeView(toast);
                        } catch (IllegalArgumentException ignored) {
                            // The view is no longer attached, e.g. the activity has finished.
                        }
                    }
                }, delay);
            } catch (WindowManager.BadTokenException exception) {
                Logger.logError("defend warning toast show failed : " + exception);
            }
        }
    }

    public void setText(String text) {
        // The text is parsed as HTML, so tags such as bold are rendered, and plain text shows
        // unchanged.
        textView.setText(Html.fromHtml(text));
    }
}
