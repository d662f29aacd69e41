/*
 * Measures the foreground time of one activity with elapsedRealtime and reports it as OnlineTime
 * events. resumedAt is the shared state. start sets it only when it is 0 and schedules reportTask.
 * report sends the time since resumedAt and moves it to now. A pause or stop() reports once more,
 * zeroes it and cancels the task. The lifecycle callbacks and the main-looper handler both run on
 * the main thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts how long the game activity is in the foreground and reports that online time of the
 * current user every upload interval (SdkPreferences.getUploadOnlineTimeInterval of the user,
 * seconds from the service config; DEFAULT_INTERVAL_MS when unset), and once more when the game
 * goes to the background or stop() is called.
 */
public class OnlineCounter {
    private static final String TAG = "OnlineCounter";
    /**
     * Five minutes; used when the configured interval is 0 or negative.
     */
    private static final long DEFAULT_INTERVAL_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Application.ActivityLifecycleCallbacks callbacks;
    /** 本段前台开始时间，0 表示不在前台 */
    private long resumedAt;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
            // report runs first so the next period starts now. The task then reschedules itself
            // and reads the interval again each time, so a changed setting applies from the next
            // period.
            scheduleReport();
        }
    };

    public OnlineCounter(final Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        this.callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Activities are compared by identity, so other activities of the app never start
                // or stop this counter.
                if (a == activity) {
                    start();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    // report must come before resumedAt is zeroed, because report returns early
                    // once it is 0.
                    report();
                    resumedAt = 0;
                    handler.removeCallbacks(reportTask);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        // Registered on the Application, so callbacks arrive for every activity and are filtered
        // above. stop() must unregister them, or the callbacks keep this object and the activity
        // reachable.
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        // The counter is created while the game activity is in front.
        start();
    }

    public void stop() {
        report();
        resumedAt = 0;
        handler.removeCallbacks(reportTask);
        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }

    private void start() {
        // The 0 check keeps a repeated resume from resetting the start time or scheduling a second
        // report.
        if (resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
            scheduleReport();
        }
    }

    private void scheduleReport() {
        // Removing first leaves at most one pending reportTask.
        handler.removeCallbacks(reportTask);
        // The setting is in seconds: a value of 60 posts after 60000 ms.
        long interval = SdkPreferences.getUploadOnlineTimeInterval(AccountManager.getCurrentUid()) * 1000L;
        handler.postDelayed(reportTask, interval > 0 ? interval : DEFAULT_INTERVAL_MS);
    }

    /**
     * Reports the time since the last report and starts the next period from now.
     */
    private void report() {
        if (resumedAt == 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long duration = now - resumedAt;
        // resumedAt moves forward before the uid check, so time with no logged-in user is dropped
        // and not carried into the next report.
        resumedAt = now;
        String uid = AccountManager.getCurrentUid();
        if (uid == null || duration <= 0) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("app_id", appId);
            properties.put("user_id", uid);
            // Reports whole seconds. For example, 125400 ms reports 125, and the 400 ms remainder
            // is lost because resumedAt has already moved on.
            properties.put("online_time", duration / 1000);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        AnalyticsTracker.getInstance().track("OnlineTime", properties);
    }
}
