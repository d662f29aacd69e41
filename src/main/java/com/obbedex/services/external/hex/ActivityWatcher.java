/*
 * watch registers one set of ActivityLifecycleCallbacks on the application. These remember the
 * watched instance and, when it is destroyed, record whether it was changing configuration. The
 * next activity of the same class to be created then replaces the watched instance and goes to the
 * listener, so the watch follows across repeated recreations. watch calls unwatch first, so one
 * watcher holds at most one registration.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows one activity across recreation (rotation, process-kept restarts): when it is destroyed
 * while changing configuration and a new instance of the same class is created, the listener gets
 * the new instance.
 */
public class ActivityWatcher {

    public interface RestoreListener {
        void onRestore(Activity activity);
    }

    private final String tag;
    private Application application;
    private Application.ActivityLifecycleCallbacks callbacks;

    public ActivityWatcher(String tag) {
        this.tag = tag;
    }

    /**
     * Replaces any earlier watch of this watcher.
     */
    public void watch(final Activity activity, final RestoreListener listener) {
        unwatch(activity);
        application = activity.getApplication();
        // Without an application nothing is registered and both fields stay null, so a later
        // unwatch does nothing.
        if (application == null) {
            return;
        }
        callbacks = new Application.ActivityLifecycleCallbacks() {
            private Activity watched = activity;
            private boolean recreating = false;

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                if (recreating && watched != null && a.getClass() == watched.getClass()) {
                    // Reset so only the first matching creation after the destroy counts as the
                    // restore.
                    recreating = false;
                    watched = a;
                    Logger.d(tag, "restore " + a);
                    listener.onRestore(a);
                }
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the watched instance counts; other activities being destroyed leave
                // recreating as it was.
                if (a == watched) {
                    recreating = a.isChangingConfigurations();
                }
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unwatch(Activity activity) {
        if (application != null && callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        application = null;
        callbacks = null;
    }
}
