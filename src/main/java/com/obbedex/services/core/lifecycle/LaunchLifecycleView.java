/*
 * Opens a web page inside the lifecycle view stack held by MuMuApiImpl. If the top entry is a
 * WebFragmentFactory still in lifecycle mode, that entry is reused and given the new URL and
 * cancelable flag. Otherwise a new WebFragmentFactory is built with those values in its arguments
 * and pushed. Nothing opens while the stack has no root activity. launchUserCenter maps a type
 * name to a stored URL and also queues a user info refresh of the floating window for when the
 * stack closes.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.WebFragmentFactory;
import com.obbedex.services.view.FloatingWindowManager;

public class LaunchLifecycleView {
    /**
     * Bundle keys under which the URL and cancelable flag are handed to a newly created
     * WebFragmentFactory.
     */
    public static final String PARAM_URL = "url";
    public static final String PARAM_CANCELABLE = "cancelable";

    public static void launch(String url){
        openH5ViewInLiveStack(url, true);
    }


    public static void launch(@NonNull String url, boolean param) {
        openH5ViewInLiveStack(url, param);
    }

    public static void launchUserCenter(String type) {
        // An unknown type leaves url null; a null or empty stored URL is handled the same way, so
        // nothing is opened or queued.
        String url = null;
        if ("user_center".equals(type)) {
            url = SdkPreferences.getEntryUrl();
        } else if ("coupon".equals(type)) {
            url = SdkPreferences.getCouponUrl();
        } else if ("gift".equals(type)) {
            url = SdkPreferences.getGiftUrl();
        } else if ("wallet".equals(type) || "coin_recharge".equals(type)) {
            url = SdkPreferences.getWalletUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            openH5ViewInLiveStack(url, true);
            // Queued even when the open was skipped for a missing root activity; the stack runs it
            // at its next closeAll.
            MuMuApiImpl.getStack().runOnDismiss(new RefreshBall());
        }
    }

    private static final class RefreshBall implements Runnable {
        @Override
        public void run() {
            FloatingWindowManager.getInstance().refreshUserInfo((Activity) null);
        }

    }

    private static void openH5ViewInLiveStack(String url, boolean param) {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        if (stack.getRootActivity() == null) {
            Logger.e("LifeViewStack activity is null" + stack);
            return;
        } else {
            LifecycleViewProvider top = stack.getTop();
            // Reuse needs lifecycle mode, so a WebFragmentFactory bound to a fragment is never
            // updated in place and a new one is pushed instead.
            if (top instanceof WebFragmentFactory && top.isInLifecycleMode()) {
                WebFragmentFactory factory = (WebFragmentFactory) top;
                factory.setUrl(url);

                factory.setCancelable(param);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_URL, url);
                bundle.putBoolean(PARAM_CANCELABLE, param);

                LifecycleViewProvider provider = new WebFragmentFactory();
                provider.setArguments(bundle);
                stack.enter(provider);
            }
        }

    }
}
