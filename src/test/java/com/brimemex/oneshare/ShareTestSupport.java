/*
 * Helpers for share tests. install makes chosen packages visible to the share code.
 * openShareScreen replays the intent that OneShareAPI.share started, so the share screen runs as
 * the system would run it. Results turns every callback into one short string, so a whole run can
 * be checked with a single toString comparison.
 */
package com.brimemex.oneshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.open.IOneShareCallback;
import com.wellevia.unity.function.FunctionCallback;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class ShareTestSupport {

    /** Puts these apps on the device. */
    public static void install(String... packageNames) {
        // Each package gets a minimal PackageInfo with its own ApplicationInfo. That is enough for
        // the shadow package manager to list it as installed.
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Does what the system does with the intent OneShareAPI.share started: opens the share screen. */
    public static ActivityController<OneShareActivity> openShareScreen(Activity from) {
        // Takes the intent off the queue, so each share can be opened only once. If nothing was
        // started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OneShareActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the screen through create, start and resume, so whatever it launches on
        // open is already queued when this returns.
        return Robolectric.buildActivity(OneShareActivity.class, intent).setup();
    }

    /**
     * Share results of OneShare or of the Unity bridge, written as "succeed 3", "cancelled 3",
     * "failed 3 msg", "code 3 1004", "exception msg".
     */
    public static class Results extends ArrayList<String> implements IOneShareCallback, FunctionCallback.IOneShareCallback {
        /**
         * Each result goes into the list as one string, in arrival order. Platform ids stay in
         * every entry so runs over several ids can be told apart.
         */
        @Override
        public void onShareSucceed(int platformId) {
            add("succeed " + platformId);
        }

        @Override
        public void onShareCancelled(int platformId) {
            add("cancelled " + platformId);
        }

        @Override
        public void onShareFailed(int platformId, String errorMsg) {
            add("failed " + platformId + " " + errorMsg);
        }

        @Override
        public void onShareFailedWithCode(int platformId, int errorCode, String errorMsg) {
            // Only the code is kept, not the message; for example, platform 7 with code 1003
            // becomes "code 7 1003".
            add("code " + platformId + " " + errorCode);
        }

        @Override
        public void handleShareException(Exception e) {
            // Uses the exception's toString, so the entry carries its class name as well as its
            // message.
            add("exception " + e);
        }

        @Override
        public void handleShareException(String errorMsg) {
            add("exception " + errorMsg);
        }
    }
}
