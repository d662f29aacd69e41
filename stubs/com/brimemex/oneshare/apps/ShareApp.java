// Shared part of the share-SDK stand-ins (WeChat, QQ, bilibili, TapTap): an SDK hands a share to its
// app, and the app is on the device only when the PackageManager knows its package (under
// Robolectric: only after a test installs it with ShadowPackageManager.installPackage). A handed
// share is kept per app package (lastShared) and sent to the app as an intent; an app that answers
// does so with an intent carrying EXTRA_RESULT.
package com.brimemex.oneshare.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareApp {
    /** The app's answer: 0 shared, -2 cancelled, any other value failed. */
    public static final String EXTRA_RESULT = "share_result";

    private static final Map<String, Bundle> LAST_SHARED = new HashMap<>();

    /** What the app with this package was last handed, or null. */
    public static synchronized Bundle lastShared(String packageName) {
        return LAST_SHARED.get(packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app with the share (for a result when requestCode >= 0); false when the app is not
     * installed.
     */
    protected static boolean send(Activity activity, String packageName, Bundle share, int requestCode) {
        if (!isInstalled(activity, packageName)) {
            return false;
        }
        synchronized (ShareApp.class) {
            LAST_SHARED.put(packageName, share);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).putExtras(share)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** The app's answer; no intent back (the user left the app with Back) counts as cancelled. */
    public static int resultOf(Intent data) {
        return data == null ? -2 : data.getIntExtra(EXTRA_RESULT, -1);
    }
}
