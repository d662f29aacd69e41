/*
 * Extended by LifecycleFunction.SimpleCallback; the fragment hook forwards its activity result,
 * start, stop and destroy to these methods.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

/**
 * Activity lifecycle calls that a view on the lifecycle stack receives.
 */
public interface ILifecycleView {
    /**
     * Returns true when the back press is consumed.
     */
    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onStop();

    void onDestroy();
}
