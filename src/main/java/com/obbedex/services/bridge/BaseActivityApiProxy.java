/*
 * Routes each Activity lifecycle call to one of two implementations: a shared-library
 * implementation built by the subclass, or the local ActivityDelegate passed to the constructor.
 * Every method checks enableSharedLibrary, tries the shared implementation first, and on any
 * Throwable prints it and makes the same call on the local delegate. A call that failed partway
 * through the shared path is therefore run again in full on the local path. Return values come
 * from whichever implementation finished.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.activity.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;

/**
 * Subclasses only provide the shared implementation; the dispatch and fallback logic lives
 * entirely here.
 */
public abstract class BaseActivityApiProxy extends ActivityDelegate implements MuMuSharedProxy {
    /**
     * Used when the shared library is disabled, and as the fallback when a shared call throws.
     */
    protected final ActivityDelegate mBaseActivityApi;
    /**
     * May be null, which turns off the shared path for the lifetime of this proxy.
     */
    protected final BaseActivityApiImpl mShareBaseActivityApi;

    public BaseActivityApiProxy(Activity activityProxy, ActivityDelegate baseActivityApi) {
        super(activityProxy);
        mBaseActivityApi = baseActivityApi;
        // The abstract factory runs inside this constructor, before the subclass's own field
        // initializers, so an implementation cannot rely on subclass fields.
        mShareBaseActivityApi = createBaseActivityApiImpl(activityProxy);
    }

    /**
     * Returning null makes every call go to the local delegate.
     */
    public abstract BaseActivityApiImpl createBaseActivityApiImpl(Activity activityProxy);

    @Override
    public boolean enableSharedLibrary() {
        // Checked on every call, so a global switch flipped at runtime takes effect on the next
        // lifecycle call.
        return MuMuSharedClient.isEnableSharedLibrary() && mShareBaseActivityApi != null;
    }

    @Override
    public boolean finish(Activity activity) {
        boolean isFinished;
        if (enableSharedLibrary()) {
            try {
                // If the shared call throws, the local delegate finishes instead, so one result is
                // always returned.
                isFinished = mShareBaseActivityApi.finish(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                isFinished = mBaseActivityApi.finish(activity);
            }
        } else {
            isFinished = mBaseActivityApi.finish(activity);
        }
        return isFinished;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onActivityResult(requestCode, resultCode, data, activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onActivityResult(requestCode, resultCode, data, activity);
            }
        } else {
            mBaseActivityApi.onActivityResult(requestCode, resultCode, data, activity);
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        boolean isIntercepted;
        if (enableSharedLibrary()) {
            try {
                // The boolean reports whether back was intercepted, taken from whichever
                // implementation completed.
                isIntercepted = mShareBaseActivityApi.onBackPressed(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                isIntercepted = mBaseActivityApi.onBackPressed(activity);
            }
        } else {
            isIntercepted = mBaseActivityApi.onBackPressed(activity);
        }
        return isIntercepted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // A failure here means the local onCreate also runs, possibly after the shared one
                // has done part of its setup.
                mShareBaseActivityApi.onCreate(savedInstanceState, activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onCreate(savedInstanceState, activity);
            }
        } else {
            mBaseActivityApi.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // The same fallback applies during teardown: a throwing shared onDestroy is
                // followed by the local one.
                mShareBaseActivityApi.onDestroy(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onDestroy(activity);
            }
        } else {
            mBaseActivityApi.onDestroy(activity);
        }
    }

    @Override
    public void onLowMemory(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onLowMemory(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onLowMemory(activity);
            }
        } else {
            mBaseActivityApi.onLowMemory(activity);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onNewIntent(newIntent, activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onNewIntent(newIntent, activity);
            }
        } else {
            mBaseActivityApi.onNewIntent(newIntent, activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onPause(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onPause(activity);
            }
        } else {
            mBaseActivityApi.onPause(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // The bundle is passed through unchanged to whichever implementation runs.
                mShareBaseActivityApi.onRestoreInstanceState(savedInstanceState, activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onRestoreInstanceState(savedInstanceState, activity);
            }
        } else {
            mBaseActivityApi.onRestoreInstanceState(savedInstanceState, activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onResume(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onResume(activity);
            }
        } else {
            mBaseActivityApi.onResume(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // After a failure, the local delegate writes into the same outState, which may
                // already hold entries from the shared attempt.
                mShareBaseActivityApi.onSaveInstanceState(outState, activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onSaveInstanceState(outState, activity);
            }
        } else {
            mBaseActivityApi.onSaveInstanceState(outState, activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onStart(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onStart(activity);
            }
        } else {
            mBaseActivityApi.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // The last lifecycle hook follows the same try-shared, then local pattern as every
                // other one.
                mShareBaseActivityApi.onStop(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mBaseActivityApi.onStop(activity);
            }
        } else {
            mBaseActivityApi.onStop(activity);
        }
    }
}
