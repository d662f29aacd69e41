/*
 * Abstract base for the code behind a host activity; subclasses implement each lifecycle step and
 * get the activity as a parameter every time.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Does the work of one host activity: BaseProxyActivity forwards each lifecycle call here. It is
 * built inside the activity's constructor, so only the activity's hash code is kept; the activity
 * itself comes with every call.
 */
public abstract class ActivityDelegate {
    private final int baseActivityHashCode;

    public ActivityDelegate(Activity activity) {
        baseActivityHashCode = activity.hashCode();
    }

    /**
     * Lets a caller match this delegate to the activity instance it was made for without holding
     * that activity.
     */
    public int getBaseActivityHashCode() {
        return baseActivityHashCode;
    }

    /**
     * Returns true to take over finishing, so the activity skips super.finish().
     */
    public abstract boolean finish(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    /**
     * Returns true when the back press is consumed.
     */
    public abstract boolean onBackPressed(Activity activity);

    /**
     * Runs after construction, so setup that needs the activity belongs here, using the parameter.
     */
    public abstract void onCreate(Bundle savedInstanceState, Activity activity);

    /**
     * The base keeps no activity reference, so it holds nothing to release here.
     */
    public abstract void onDestroy(Activity activity);

    public abstract void onLowMemory(Activity activity);

    public abstract void onNewIntent(Intent intent, Activity activity);

    public abstract void onPause(Activity activity);

    /**
     * Receives the bundle that onSaveInstanceState filled earlier.
     */
    public abstract void onRestoreInstanceState(Bundle savedInstanceState, Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onSaveInstanceState(Bundle outState, Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);
}
