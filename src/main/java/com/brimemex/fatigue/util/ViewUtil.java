/*
 * View and resource helpers: converting dp to pixels, resolving resources by name in the app's own
 * package, measuring the status bar, detecting short-edge cutout mode and padding a view below the
 * status bar. applyStatusBarPadding depends on getStatusBarHeight. That method first tries a
 * reflective read of the platform's internal dimen class and falls back to a public identifier
 * lookup.
 */
package com.brimemex.fatigue.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class ViewUtil {

    private static String DIMEN_CLASS_NAME = "com.android.internal.R$dimen";

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10dp give
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (density * dp + 0.5F);
    }

    public static String getStringByName(Context ctx, String name){
        int cutConfirmTitleStrId = getResourceId(ctx, name, "string");
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so the name must exist as a string resource.
        return ctx.getResources().getString(cutConfirmTitleStrId);
    }

    public static int getStyleId(Context ctx, String name){
        return getResourceId(ctx,name,"style");
    }

    public static int getIdByName(Context ctx, String name) {
        return getResourceId(ctx, name, "id");
    }

    public static int getResourceId(Context ctx, String name, String type){
        // Looks up only in the app's package, not in the android package; 0 means not found.
        int releaseDialogLayoutId = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        return releaseDialogLayoutId;
    }

    public static int getStatusBarHeight(Context context) {
        try {
            // The internal R$dimen field holds the resource id. It is read from a new instance and
            // parsed from its string form before the pixel size is resolved.
            Class<?> clazz = Class.forName(DIMEN_CLASS_NAME);
            Object obj = clazz.newInstance();
            Field field =  clazz.getField("status_bar_height");
            int id = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
            // If reflection fails at any step, the public dimen status_bar_height in the android
            // package is used. -1 is returned when that is absent too.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return -1;
    }

    public static int getLayoutId(Context ctx, String name) {
        return getResourceId(ctx, name, "layout");
    }

    /**
     * 判断是否使用了劉海
     */
    public static boolean usesDisplayCutout(Activity activity) {
        // The version check short-circuits, so the cutout mode field is read only on API 28 and
        // above, where it exists. Below that the result is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * Sets Padding to the view to avoid status bar overlap
     *
     * @param view 需要适配状态栏高度的view
     */
    public static void applyStatusBarPadding(View view) {
        if (view != null) {
            int statusBarHeight = getStatusBarHeight(view.getContext());
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The top padding replaces any existing padding, leaving left, right and bottom at
                // zero. Parents other than these three layout types leave the view untouched.
                view.setPadding(0, statusBarHeight, 0, 0);
                // Height grows by the padding so the content area keeps its size: a 100px view
                // with a 72px status bar becomes 172px. Wrap content and match parent stay as they are.
                if (layoutParams.height >= 0) {
                    layoutParams.height += statusBarHeight;
                }
                view.setLayoutParams(layoutParams);
            } else if (viewParent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view.setPadding(0, statusBarHeight, 0, 0);
                if (layoutParams.height >= 0) {
                    layoutParams.height += statusBarHeight;
                }
                view.setLayoutParams(layoutParams);
            } else if (viewParent instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                view.setPadding(0, statusBarHeight, 0, 0);
                if (layoutParams.height >= 0) {
                    layoutParams.height += statusBarHeight;
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public static Typeface loadCustomFont(Context ctx) {
        Typeface customFont = null;
        try {
            // Returns null when the asset is missing or unreadable, so callers must handle a null
            // typeface.
            customFont = Typeface.createFromAsset(ctx.getAssets(),"fonts/game_one_sdk_custom_font.TTF");
        } catch (Exception e) {
            String exception = "";
            if (e != null) {
                exception = e.getMessage();
            }
            Logger.info("getCustomFont exception: " + exception);
        }
        return customFont;
    }

}
