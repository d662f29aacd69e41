/*
 * A lazily created singleton that repeats a beat Runnable on the main looper: each run asks the
 * proxy to process, then schedules itself again a minute later. init stores the activity and
 * creates the proxy once, onLogin stores the user and restarts the loop, and stop or
 * setEnabled(false) remove it. process() sends one heartbeat request with the stored uid and game
 * token.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.bridge.HeartBeatMgrApiProxy;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.Logger;

/**
 * 在线心跳。While a user is logged in, tells the account server once a minute that the user is
 * still online. Each beat goes through HeartBeatMgrApiProxy, so the shared library beats instead
 * when it is enabled. setEnabled(false) (forced logout by anti-addiction) stops the beats for good.
 */
public class HeartBeatManager {
    private static final String TAG = "HeartBeatManager";
    /**
     * The delay from each beat run to the next: 60 × 1000 = 60,000 ms.
     */
    private static final long INTERVAL_MS = 60 * 1000;

    /**
     * A main-looper handler, so beats and their rescheduling run on the UI thread whichever thread
     * called onLogin.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            proxy.process();
            // Rescheduled after process even when process sent nothing, so the loop runs until its
            // callbacks are removed.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };
    private HeartBeatMgrApiProxy proxy;
    private Activity activity;
    private String uid;
    private String gameUserToken;
    private boolean enabled = true;

    public static HeartBeatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HeartBeatManager() {
    }

    public void init(Activity activity) {
        this.activity = activity;
        // The proxy is made only once; later init calls just replace the activity.
        if (proxy == null) {
            proxy = new HeartBeatMgrApiProxy(this);
        }
    }

    /**
     * Starts beating for the user who just logged in. Before init nothing starts.
     */
    public void onLogin(String uid, String gameUserToken) {
        this.uid = uid;
        this.gameUserToken = gameUserToken;
        // Removing first keeps a second login from running two loops at once.
        handler.removeCallbacks(beat);
        if (enabled && proxy != null) {
            // The first beat is posted with no delay.
            handler.post(beat);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling again does not restart the beats; the next onLogin does.
        if (!enabled) {
            handler.removeCallbacks(beat);
        }
    }

    /**
     * Stops beating and forgets the user. releaseActivity is true when the game activity goes away
     * (quit or destroyed), so it is no longer held either.
     */
    public void stop(boolean releaseActivity) {
        handler.removeCallbacks(beat);
        uid = null;
        gameUserToken = null;
        if (releaseActivity) {
            activity = null;
        }
    }

    /**
     * One beat. Nothing is sent without a logged-in user or an activity for the response.
     */
    public void process() {
        if (activity == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(gameUserToken)) {
            return;
        }
        ApiClient.getInstance().heartbeat(uid, gameUserToken, new ApiCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse response) {
                Logger.d(TAG, "beat ok " + uid);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.e(TAG, "beat failed " + errCode + " " + errMsg);
            }
        });
    }

    private static class InstanceHolder {
        private static final HeartBeatManager INSTANCE = new HeartBeatManager();
    }
}
