/*
 * attach finds the hook fragment by a fixed tag, adds it only when it is absent, and sets its
 * callback. The returned fragment then starts activities for results and relays each lifecycle
 * call to that callback while one is set. detach clears the callback and removes the fragment only
 * if it still holds the given callback, so an older caller's detach cannot undo a newer attach.
 * Because of the fixed tag, one activity holds at most one hook.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.obbedex.services.external.hex.Logger;

/**
 * Hooks into the lifecycle of the game's activity, which need not be a support FragmentActivity:
 * a headless framework fragment is added to it and forwards its activity results, start, stop and
 * destroy to a callback, and starts activities for results on the callback's behalf.
 */
public class LifecycleFunction {
    private static final String TAG = "LifecycleFunction";
    private static final String FRAGMENT_TAG = "mumu_sdk_lifecycle_function";

    /**
     * Lifecycle calls of the game's activity. onBackPressed comes from the stack's root view.
     */
    public interface SimpleCallback extends ILifecycleView {
    }

    /**
     * Adds the hook to the activity, or reuses the one already there, and points it at callback.
     * Returns the hook, which starts activities whose results reach callback.
     */
    public static ILifecycleStartActivity attach(Activity activity, SimpleCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        // A fragment the system recreated is found here under the same tag, so attach rebinds it
        // instead of adding a second one.
        LifecycleFragment fragment = (LifecycleFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new LifecycleFragment();
            // commitAllowingStateLoss lets attach run after the activity has saved its state,
            // where commit would throw; the add may then be missing from a restored state.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            try {
                // Added at once, so an activity can be started for a result right away.
                manager.executePendingTransactions();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        // Set on every call, also on a fragment that was found, so the latest callback wins.
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Removes the hook when it still serves callback.
     */
    public static void detach(Activity activity, SimpleCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        LifecycleFragment fragment = (LifecycleFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null && fragment.callback == callback) {
            // Cleared before the removal, so the fragment's own onStop and onDestroy during that
            // removal reach no callback.
            fragment.callback = null;
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The headless fragment. It is public with a no-argument constructor so the system can
     * recreate it; a recreated one has no callback until attach runs again.
     */
    public static class LifecycleFragment extends Fragment implements ILifecycleStartActivity {
        private SimpleCallback callback;

        @Override
        public void startActivityFromFragment(Intent intent, int requestCode) {
            // startActivityForResult throws when the fragment is not attached to an activity, so
            // the request is logged and dropped instead.
            if (isAdded()) {
                startActivityForResult(intent, requestCode);
            } else {
                Logger.e(TAG, "not attached, skip starting " + intent);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (callback != null) {
                callback.onStop();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (callback != null) {
                callback.onDestroy();
            }
        }
    }
}
