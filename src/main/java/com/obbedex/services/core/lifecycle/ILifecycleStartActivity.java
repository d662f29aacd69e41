/*
 * Implemented by LifecycleFunction's headless fragment and returned from attach; it holds no logic
 * of its own.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

/**
 * Starts an activity for a result on behalf of a screen; the result comes back to that screen's
 * onActivityResult.
 */
public interface ILifecycleStartActivity {
    void startActivityFromFragment(Intent intent, int requestCode);
}
