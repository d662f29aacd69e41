/*
 * Shows web pages in H5LaunchActivity. The static launchers build an intent with a launch type: 0
 * for a URL, 3 for a named action. handleIntent maps that intent to a web fragment, or closes the
 * activity when nothing matches. Action launches also queue a floating-window user info refresh,
 * which runs when the activity finishes. onCreate forces the exit animation and schedules web view
 * creation.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.WebFragmentFactory;
import com.obbedex.services.view.FloatingWindowManager;
import com.obbedex.services.view.webview.WebViewHandler;

public class H5LaunchDelegate extends BaseActivity {
    public H5LaunchDelegate(Activity activity) {
        super(activity);
    }

    /**
     * The target is named by class string, so it must match the declared activity. Transition 0,0
     * removes the opening animation.
     */
    public static void launchAction(final Activity activity, final String action) {
        Intent i = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.H5LaunchActivity");
        i.setComponent(componentName);
        i.putExtra("launch_type", 3);
        i.putExtra("launch_action", action);
        activity.startActivity(i);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * An empty or null URL starts nothing.
     */
    public static void launchUrl(final Context context, @NonNull final String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent();
            ComponentName componentName = new ComponentName(context, "com.obbedex.services.activity.H5LaunchActivity");
            i.setComponent(componentName);
            i.putExtra("launch_type", 0);
            i.putExtra("url", url);
            context.startActivity(i);
        }
    }

    private void handleLaunchAction(Intent intent, Activity activity) {
        // "wallet" and "coin_recharge" open the same page. Any other action places no fragment,
        // and the refresh task is still queued.
        String action = intent.getStringExtra("launch_action");
        if ("user_center".equals(action)) {
            replaceFragment(WebFragmentFactory.createFragment(SdkPreferences.getEntryUrl()), activity);
        } else if ("coupon".equals(action)) {
            replaceFragment(WebFragmentFactory.createFragment(SdkPreferences.getCouponUrl()), activity);
        } else if ("gift".equals(action)) {
            replaceFragment(WebFragmentFactory.createFragment(SdkPreferences.getGiftUrl()), activity);
        } else if ("wallet".equals(action) || "coin_recharge".equals(action)) {
            replaceFragment(WebFragmentFactory.createFragment(SdkPreferences.getWalletUrl()), activity);
        }
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                FloatingWindowManager.getInstance().refreshUserInfo((Activity)null);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        // A missing launch_type counts as 0. Type 0 with a non-empty URL opens a web page, with
        // cancelable defaulting to true. A type 0 intent without a URL closes the activity, and so
        // does any other type, such as 5.
        int launchType = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        boolean cancelable = intent.getBooleanExtra("cancelable", true);
        switch (launchType) {
        case 0:
            if (url != null && !TextUtils.isEmpty(url)) {
                replaceFragment(WebFragmentFactory.createWebFragment(url, cancelable), activity);
                return;
            }
            break;
        case 3:
            handleLaunchAction(intent, activity);
            return;
        }
        closeActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        // This is set again after super.onCreate, so the exit slide also applies when handleIntent
        // requested a finish during creation.
        animateOnFinish = true;
        WebViewHandler.scheduleCreate(activity, 0L);
    }
}
