/*
 * Every show overload ends in show(Context, String, int). That method drops null contexts and
 * empty texts, switches to the application context, and either toasts at once on the main thread
 * or posts to a handler on the main looper. The forms without a context read the application from
 * MuMuApiImpl.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * Toasts from any thread. The forms without a context use the SDK's application, so they show
 * nothing before init or after kill. Empty texts are not shown.
 */
public class ToastUtils {
    /**
     * Bound to the main looper no matter which thread loads the class, so posted toasts always run
     * on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(MuMuApiImpl.getApplication(), msg);
    }

    public static void show(int resId) {
        Context context = MuMuApiImpl.getApplication();
        // A resId of 0 never names a resource, so it is skipped instead of being passed to
        // getString, which would throw.
        if (context != null && resId != 0) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context outlives the screen that asked for the toast.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Comparing loopers tells whether this is the UI thread; a worker thread without a looper
        // has a null myLooper and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}
