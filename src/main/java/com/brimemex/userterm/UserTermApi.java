/*
 * Public entry point for the user-terms flow, exposed as a single enum instance. Most calls are
 * posted to a Handler on the main looper, so UserTerm, UserTermManager and the data-collect hooks
 * run on the main thread whatever thread calls in. init and the UserTermConfig overload of
 * openUserTerm instead run directly on the caller's thread. Results reach callers either through
 * an IUserTermCallback or through the callbacks stored in a UserTermConfig.
 */
package com.brimemex.userterm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.fatigue.util.Logger;
import com.brimemex.onefunction.open.bean.UserTermConfig;
import com.brimemex.userterm.net.callback.IUserTermCallback;

import java.lang.ref.WeakReference;

public enum  UserTermApi {
    INSTANCE;

    private static final String LOG_TAG = "UserTerm";

    private UserTerm mUserTerm = new UserTerm();
    /**
     * Posted work runs later on the main thread, even when the caller is already on it, so every
     * posting method returns before its work happens.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void agreeUserTerm() {
        Logger.debug(LOG_TAG, "UserTermApi agreeUserTerm");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserTerm.agreeUserTerm();
            }
        });
    }

    /**
     * The context is held by the posted Runnable until it runs; the tracker only logs and does not
     * use it.
     */
    public void disableDataCollect(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(LOG_TAG, "disableDataCollect");
                DfgaUserTermTracker.INSTANCE.onDisableDataCollect(context);
            }
        });
    }

    public void enableDataCollect(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(LOG_TAG, "enableDataCollect");
                DfgaUserTermTracker.INSTANCE.onEnableDataCollect(context);
            }
        });
    }

    public void init(Context context, int gameId, String channelId, int contractVersion) {
        // Not posted: configuration happens synchronously on the caller's thread.
        mUserTerm.configure(context, gameId, channelId, contractVersion);
    }

    public void openComplianceOnWebView(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserTerm.openComplianceTerm(context);
            }
        });
    }

    public void openUserTerm(Context context, IUserTermCallback callback) {
        // Defaults cancelableMaskView to true.
        openUserTerm(context, true, callback);
    }

    /**
     * 打开用户协议
     * @param context            用户用户协议Activity的context
     * @param cancelableMaskView 遮罩层是否可点击
     * @param callback           同意或者不同意协议的回调
     */
    public void openUserTerm(final Context context, final boolean cancelableMaskView, final IUserTermCallback callback) {
        // Checked on the caller's thread before posting, so a wrong context fails at once rather
        // than inside the posted task; a null context also fails instanceof and throws.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("Context must be activity!!!");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UserTermManager.getInstance().show((Activity) context, cancelableMaskView, new UserTermManager.UserTermCallback() {
                    @Override
                    public void agree() {
                        Logger.debug(LOG_TAG, "openUserTerm agree");
                        // A null callback is allowed; the result is then only logged.
                        if(callback != null) {
                            callback.agree();
                        }
                    }

                    @Override
                    public void disagree() {
                        Logger.debug(LOG_TAG, "openUserTerm disagree");
                        if(callback != null) {
                            callback.disagree();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs directly on the caller's thread. A null config is only logged and the method returns
     * without showing anything.
     */
    public void openUserTerm(Activity activity, final UserTermConfig userTermConfig) {
        final String tag = "FatiguePlatform";
        if(userTermConfig == null) {
            Log.e(tag, "openUserTerm userTermConfig null.");
            return;
        }

        // Only this weak reference is captured by the callbacks, which check get() for null before
        // touching the activity.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // A non-root activity started with the launcher MAIN intent is a second launch over an
        // existing task; it is finished and no dialog is shown.
        if(!activityRef.get().isTaskRoot()) {
            Intent intent = activityRef.get().getIntent();
            String action = intent.getAction();
            Log.d(tag, "openUserTerm task root");
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                Log.d(tag, "openUserTerm repeat finish");
                activity.finish();
                return;
            }
        }
        // The config stores portrait, so the view manager gets the inverse: isPortrait false means
        // landscape.
        boolean isLandscape = !userTermConfig.isPortrait;
        UserTermViewManager.getInstance().openUserTerm(activityRef.get(), isLandscape, new UserTermViewManager.UserTermCallback() {
            @Override
            public void agree() {
                Log.d(tag, "openUserTerm agree");
                // A stored agree callback wins over automatic navigation and is cleared after use,
                // so it fires at most once per config object. Without one, gameActivityClass is
                // started instead.
                if(userTermConfig.iAgreeUserTermCallback != null) {
                    Log.d(tag, "openUserTerm agree callback");
                    userTermConfig.iAgreeUserTermCallback.agree();
                    userTermConfig.iAgreeUserTermCallback = null;
                }
                else if(userTermConfig.gameActivityClass != null
                        && !TextUtils.isEmpty(userTermConfig.gameActivityClass.getName()) ) {
                    Log.d(tag, "openUserTerm agree auto");
                    if (activityRef.get() != null) {
                        Log.d(tag, "openUserTerm agree auto gameActivityClass");
                        Intent intent = new Intent(activityRef.get(), userTermConfig.gameActivityClass);
                        // REORDER_TO_FRONT brings an existing instance of the game activity
                        // forward instead of stacking a new one; the consent activity then
                        // finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activityRef.get().startActivity(intent);

                        activityRef.get().finish();
                    }
                }
                else {
                    Log.e(tag, "Not set userTermConfig.gameActivityClass!");
                }
            }

            @Override
            public void disagree() {
                Log.d(tag, "openUserTerm disagree");
                // A stored disagree callback wins and is cleared after one use. Without one,
                // disagreeing finishes the activity and ends the process through System.exit(0)
                // and killProcess.
                if(userTermConfig.iDisAgreeUserTermCallback != null) {
                    Log.d(tag, "openUserTerm disagree callback");
                    userTermConfig.iDisAgreeUserTermCallback.disagree();
                    userTermConfig.iDisAgreeUserTermCallback = null;
                }
                else {
                    Log.d(tag, "openUserTerm disagree auto");
                    if (activityRef.get() != null) {
                        activityRef.get().finish();
                    }
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

    }
}
