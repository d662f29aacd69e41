// Stand-in for the host's optional shared library (com.obbedex.shared): the base of its activity
// delegates. The library is not enabled here, so every callback throws and the SDK's proxy runs
// its local delegate instead.
package com.obbedex.shared.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivityApiImpl {
    public BaseActivityApiImpl(Activity activity) {
    }

    public boolean finish(Activity activity) {
        throw notEnabled();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        throw notEnabled();
    }

    public boolean onBackPressed(Activity activity) {
        throw notEnabled();
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        throw notEnabled();
    }

    public void onDestroy(Activity activity) {
        throw notEnabled();
    }

    public void onLowMemory(Activity activity) {
        throw notEnabled();
    }

    public void onNewIntent(Intent intent, Activity activity) {
        throw notEnabled();
    }

    public void onPause(Activity activity) {
        throw notEnabled();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        throw notEnabled();
    }

    public void onResume(Activity activity) {
        throw notEnabled();
    }

    public void onSaveInstanceState(Bundle outState, Activity activity) {
        throw notEnabled();
    }

    public void onStart(Activity activity) {
        throw notEnabled();
    }

    public void onStop(Activity activity) {
        throw notEnabled();
    }

    private static IllegalStateException notEnabled() {
        return new IllegalStateException("shared library not enabled");
    }
}
