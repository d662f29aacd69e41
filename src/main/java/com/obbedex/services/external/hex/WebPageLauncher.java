/*
 * Static entry points that open a url in the SDK's web screen, with optional extra query
 * parameters, plus one that opens the built-in feedback form instead.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.LaunchDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 在 SDK 的网页界面 (H5LaunchActivity) 打开链接。
 */
public class WebPageLauncher {

    /**
     * params, when given, are added to the url's query.
     */
    public static void open(Context context, String url, HashMap<String, String> params) {
        // A null or empty url opens nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Parameters are appended, not replaced, so a key already in the url appears
                // twice, and HashMap order decides their order; for example a?x=1 with {x:2} gives
                // a?x=1&x=2.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        H5LaunchDelegate.launchUrl(context, url);
    }

    public static void open(Context context, Uri uri, HashMap<String, String> params) {
        // A null Uri is ignored, just like an empty url.
        if (uri != null) {
            open(context, uri.toString(), params);
        }
    }

    /**
     * The SDK's own feedback form (user center, launch_action "feedback"), used when the feedback
     * web page is not available.
     */
    public static void openFeedback(Activity activity, String entry) {
        Logger.debug("open feedback form, entry " + entry);
        Bundle extras = new Bundle();
        extras.putString("launch_action", "feedback");
        LaunchDispatcher.launchWithTypeAndExtras(activity, 3, extras);
    }
}
