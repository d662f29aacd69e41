/*
 * Abstract FragmentActivity that hands its lifecycle callbacks to an ActivityDelegate built by the
 * subclass. Most callbacks run the framework implementation first and then the delegate, passing
 * this activity. Back presses and finish reverse that order: the delegate goes first, and the
 * framework default runs only when the delegate returns false.
 */
package com.obbedex.services.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

public abstract class BaseProxyActivity extends FragmentActivity {
    /**
     * Built once in the constructor and never replaced.
     */
    protected final ActivityDelegate proxy;

    /**
     * createProxy runs inside this constructor, before subclass field initializers and before the
     * activity is attached to a context, so implementations cannot rely on either.
     */
    public BaseProxyActivity() {
        proxy = createProxy();
    }

    public abstract ActivityDelegate createProxy();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proxy.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        // A true return means the delegate handled the press, and the default back navigation is
        // skipped.
        if (!proxy.onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        proxy.onLowMemory(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        proxy.onNewIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        proxy.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        proxy.onRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        proxy.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        proxy.onSaveInstanceState(outState, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        // The framework routes this through the one-argument callback, which forwards to the delegate.
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        proxy.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        proxy.onStop(this);
    }

    @Override
    public void finish() {
        // A true return from the delegate suppresses the real finish, so the activity stays open.
        if (!proxy.finish(this)) {
            super.finish();
        }
    }
}
