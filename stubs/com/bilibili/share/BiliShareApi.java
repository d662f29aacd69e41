// Stand-in for the bilibili share SDK. It shares only after init with the client id and secret, and
// only into an installed bilibili app (the PackageManager knows tv.danmaku.bili); the app gives no
// answer back, so a share handed over counts as done.
package com.bilibili.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brimemex.oneshare.apps.ShareApp;

public class BiliShareApi extends ShareApp {
    public static final String PACKAGE = "tv.danmaku.bili";
    public static final int SHARED = 0;
    public static final int NOT_INSTALLED = 1;
    public static final int NOT_INITIALIZED = 2;

    private static String clientId;
    private static String clientSecret;

    public static void init(String id, String secret) {
        clientId = id;
        clientSecret = secret;
    }

    public static int share(Activity activity, Bundle content) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            return NOT_INITIALIZED;
        }
        content.putString("clientId", clientId);
        return send(activity, PACKAGE, content, -1) ? SHARED : NOT_INSTALLED;
    }
}
