/*
 * Every public method funnels into show, which posts to the main looper, so callers may be on any
 * thread.
 */
package com.brimemex.fatigue.certify.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 在主线程显示Toast
 */
public class ToastUtil2 {

    public static void show(final Context context, final String msg) {
        // A null context or an empty message shows nothing and reports nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // post always queues the work, so even on the main thread the toast appears after the
        // current work finishes. The toast is built from the application context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    // 提示类Toast，与普通Toast相同
    public static void showTipToast(Context context, String msg) {
        show(context, msg);
    }
}
