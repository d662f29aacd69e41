/*
 * Shows short or long toasts from any thread by posting to the activity's UI thread; the prefixed
 * variants put the message's source in front of it.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 在 UI 线程弹出提示；OneSDK 与渠道的提示分别带上来源
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void makeToast(Activity activity, String msg) {
        makeToast(activity, msg, false);
    }

    public static void makeToast(final Activity activity, final String msg, final boolean longDuration) {
        // A null activity or a null or empty message shows nothing. The prefixed variants never
        // reach the empty case, since "OneSDK: " plus a null msg reads "OneSDK: null".
        if (activity == null || TextUtils.isEmpty(msg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void makeToastOneSDK(Activity activity, String msg) {
        makeToast(activity, "OneSDK: " + msg, false);
    }

    public static void makeToastChannelSDK(Activity activity, String channelName, String msg) {
        makeToast(activity, channelName + ": " + msg, false);
    }
}
