package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets an added view or window copy the host activity's system UI flags and cutout mode. A
 * listener also tracks the cutout's left and right safe insets. It keeps the last insets it saw
 * and calls back only when they change, so repeated identical insets trigger nothing.
 */
public class WindowCompatUtils {

    /**
     * 在添加其他 view 时拷贝主窗口现有的 SystemUiVisibility 设置，达到具有同样效果的沉浸式设置
     *
     * @param activity Activity 信息
     * @param view     需要被添加的部分
     */
    public static void copySystemUiVisibility(Activity activity, View view) {
        // A null activity or window makes this a no-op, but a null view still throws
        // NullPointerException.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        int uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        view.setSystemUiVisibility(uiVisibility);
    }

    /**
     * 在添加其他 view 时拷贝主窗口现有的 Attributes 异形屏设置，达到同样的异形屏支持
     *
     * @param activity Activity 信息
     * @param params   需要被添加的部分的参数
     */
    public static void applyDisplayCutoutMode(Activity activity, WindowManager.LayoutParams params) {
        // 仅 28 及以上支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        if (activity == null || activity.getWindow() == null || activity.getWindow().getAttributes() == null) {
            return;
        }

        // Copies the activity window's cutout mode into params, which must not be null.
        params.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }

    public interface CutoutCallback {
        /**
         * 内边距发生变化时回调
         *
         * @param newLeftInset  左边距
         * @param newRightInset 右边距
         */
        void onInsetsChanged(int newLeftInset, int newRightInset);
    }

    public static final class CutoutInsetsListener {
        private final CutoutCallback callback;

        /**
         * Both start at zero, so a first call with no cutout, or with zero safe insets, sends no
         * callback.
         */
        private int leftInset = 0;
        private int rightInset = 0;

        public CutoutInsetsListener(CutoutCallback callback) {
            this.callback = callback;
        }

        public int getLeftInset() {
            return leftInset;
        }

        public int getRightInset() {
            return rightInset;
        }

        public void onApplyInsets(WindowInsets insets) {
            // Without a callback, insets are not recorded at all, and the getters stay at zero.
            if (insets == null || callback == null) {
                return;
            }

            // Below API 28 this method does nothing, and the stored insets keep their last values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    // Example: stored insets 80 and 0, then insets with no cutout; both reset to 0
                    // and the callback gets (0, 0). If both were already 0, nothing fires.
                    if (leftInset > 0 || rightInset > 0) {
                        leftInset = 0;
                        rightInset = 0;
                        callback.onInsetsChanged(leftInset, rightInset);
                    }
                    return;
                }
                // Example: stored (0, 0), and the cutout reports left 0 and right 90; the callback
                // gets (0, 90). The same insets again trigger nothing.
                if (leftInset != displayCutout.getSafeInsetLeft() || rightInset != displayCutout.getSafeInsetRight()) {
                    leftInset = displayCutout.getSafeInsetLeft();
                    rightInset = displayCutout.getSafeInsetRight();
                    callback.onInsetsChanged(leftInset, rightInset);
                }
            }
        }
    }
}
