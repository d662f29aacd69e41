/*
 * Enforces child-defend play limits by measuring in-game time and reporting it to the server.
 * start attaches lifecycle callbacks to one activity, and onLogin supplies the token and uid.
 * setChildDefendEnabled turns enforcement on and starts a two-minute main-thread timer, which adds
 * elapsed time to a per-appId-and-uid counter in SdkPreferences and runs the curfew and time
 * checks. Limit checks schedule a report through WorkServiceController. uploadOnlineTime sends the
 * time to the server and keeps the answer in pendingScreenTime until the tracked activity is
 * resumed. checkConsumeLimit asks the server before a purchase. All state lives in one static
 * instance, and isNotReady gates most operations.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.WorkServiceController;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class ChildDefendManager {

    public interface ChildDefendController {

        void start(String appId, Activity activity);

        void setChildDefendEnabled(boolean enabled);

        void onLogin(MuMuLoginInfo info);

        void checkConsumeLimit(String comment, int price, ConsumeCallback callback);

        void reset();

        void onDestroy();

        void showNotice(Activity activity, String msg, boolean exit);

        void uploadOnlineTime(long onlineTime);

    }

    /**
     * allow is false exactly when the server returned a non-empty notice that should be shown
     * instead of proceeding.
     */
    public interface ConsumeCallback {

        void onResult(boolean allow, String notice);

    }

    /**
     * The only instance; every caller shares its state.
     */
    public static final ChildDefendController instance = new ChildDefendImpl();

    private static class ChildDefendImpl implements ChildDefendController {

        private boolean childDefendEnabled;

        private String appId;

        private String userToken;

        private String uid;

        private Activity activity;

        /**
         * Set when a report is scheduled and cleared by the upload callbacks or reset, so only one
         * report is in flight at a time.
         */
        private boolean uploading = false;

        /**
         * Counts the 21:45, 21:50 and 21:55 prompts since the last reset; isCurfewTime compares it
         * against each threshold.
         */
        private int promptCount = 0; // 已提示次数

        private boolean remainWarningShown = false;

        /**
         * The latest server answer, tagged with the token that was current when it arrived; it is
         * applied only while the activity is resumed and that token is still current.
         */
        private ScreenTimeResponse pendingScreenTime;

        /**
         * Created in start; while it is null, scheduleOnlineTimer does nothing.
         */
        private DelayedTaskHandler onlineTimer;

        /**
         * elapsedRealtime of the last tick; zero or less means counting has not started.
         */
        private long lastTickTime;

        private boolean resumed = false;

        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

        private long remainMinutes = Long.MAX_VALUE; // 防沉迷剩余游戏时间，单位：分钟

        /**
         * Returns true only during hour 21, pairing each minute threshold with promptCount so each
         * prompt fires once. For example, at 21:47 with promptCount 0 it is true; after the count
         * rises to 1, 21:48 is false until 21:50.
         */
        private boolean isCurfewTime(int currentHour, int currentMinute) {
            boolean isLimitTime = false;

            if (currentHour == 21) { // 21点开始弹提示，21:45，21:50，21:55 各提示一次
                if (currentMinute >= 45 && promptCount < 1) {
                    isLimitTime = true;
                } else if (currentMinute >= 50 && promptCount < 2) {
                    isLimitTime = true;
                } else if (currentMinute >= 55 && promptCount < 3) {
                    isLimitTime = true;
                }
            }
            return isLimitTime;
        }

        /**
         * Checks run in order: curfew prompts, then any time after 21:59, then locally accumulated
         * time, then the server's remaining time. The first match schedules a report and stops.
         */
        private void checkCurfew() {
            if (isNotReady()) {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            if (isCurfewTime(currentHour, currentMinute)) {
                showLimitDialog(true);
                promptCount++;
                return;
            }

            // Hours 22 and 23 report with the exit flag on every check; hours before 21 fall
            // through to the time checks.
            if (currentHour > 21) {
                showLimitDialog(true);
                return;
            }

            // This counter holds only time not yet accepted by the server, because a successful
            // upload subtracts what was reported. Ten minutes triggers a report, and thirty
            // minutes or more also asks to exit.
            long onlineTime = SdkPreferences.getOnlineTimeLong(appId, uid);
            if (onlineTime >= 10 * 60 * 1000) { // 已用在线时长 >= 10min
                boolean exit = onlineTime >= 30 * 60 * 1000; // 已用在线时长 >= 30min，退出游戏
                showLimitDialog(exit);
                return;
            }

            // For example, with 15 minutes remaining and 6 minutes accumulated locally, leftTime
            // is 900000 - 360000 = 540000 ms, which is under the 600000 ms limit.
            long leftTime = remainMinutes * 60 * 1000 - onlineTime;

            // 剩余时长小于10min就算作受限用户
            if (leftTime < 10 * 60 * 1000 || remainMinutes * 60 * 1000 < 10 * 60 * 1000) {
                showLimitDialog(true);
                return;
            }
        }

        // 累计在线时长
        private void addOnlineTime(long duration) {
            if (isNotReady()) {
                return;
            }

            long onlineTime = SdkPreferences.getOnlineTimeLong(appId, uid);
            onlineTime += duration;
            SdkPreferences.setOnlineTimeLong(appId, uid, onlineTime);
        }

        /**
         * Schedules an anti-addiction report carrying the current local time and the exit flag.
         * While uploading is set, further calls are ignored.
         */
        private void showLimitDialog(boolean exitApplication) {
            if (isNotReady() || uploading) {
                return;
            }

            uploading = true;
            WorkServiceController.scheduleAntiAddictionReport(activity, SdkPreferences.getOnlineTimeLong(appId, uid), exitApplication);
        }

        /**
         * Drops the pending answer if there is no token or it was received for another token.
         * Otherwise it either ends play when no time remains or shows a one-time warning when 15
         * or fewer minutes are left, then clears the pending answer.
         */
        private void applyPendingScreenTime() {
            if (pendingScreenTime == null) {
                return;
            }

            if (userToken == null || (userToken != null && pendingScreenTime != null && !userToken.equals(pendingScreenTime.getUserToken()))) {
                pendingScreenTime = null;
                return;
            }

            if (pendingScreenTime.getScreenTimeInfo().getRemainTime() <= 0) { // 累计游戏玩耍超时，直接退出
                SdkPreferences.setOnlineTimeLong(appId, uid, 0L);
                // reset clears the token, so isNotReady is true afterwards and the timer and
                // checks stop.
                reset();
                StatisticsTracker.onPlayTimeUsedUp();
                showNotice(activity, pendingScreenTime.getScreenTimeInfo().getNotice(), true);
            } else { // 否则显示存留时
                if (pendingScreenTime.getScreenTimeInfo().getRemainTime() <= 15 && !remainWarningShown) {
                    // The warning toast stays for 10000 ms, and remainWarningShown limits it to
                    // once per reset.
                    DefendWarningToast.showToast(activity, pendingScreenTime.getScreenTimeInfo().getNotice(), 10000);
                    remainWarningShown = true;
                }
            }
            pendingScreenTime = null;
        }

        /**
         * True when any input needed for tracking is missing or enforcement is off; most entry
         * points return early on it.
         */
        private boolean isNotReady() {
            return activity == null || activity.isFinishing() || TextUtils.isEmpty(userToken)
                    || TextUtils.isEmpty(appId) || TextUtils.isEmpty(uid) || !childDefendEnabled;
        }

        @UiThread
        private void scheduleOnlineTimer() {
            if (isNotReady()) {
                return;
            }

            if (onlineTimer == null || !onlineTimer.idle) {
                return;
            }
            Logger.d("record online time start......");
            onlineTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // The first tick after a reset of lastTickTime starts counting from now.
                    if (lastTickTime <= 0) {
                        lastTickTime = SystemClock.elapsedRealtime();
                    }

                    long duration = SystemClock.elapsedRealtime() - lastTickTime;
                    // Time is added only in two-minute or longer blocks; for example, a tick
                    // 120000 ms after resume adds 120000 ms and then runs checkCurfew.
                    if (duration >= 2 * 60 * 1000) {
                        Logger.d("record online time end ");
                        addOnlineTime(duration);
                        checkCurfew();
                    }

                    lastTickTime = SystemClock.elapsedRealtime();

                    scheduleOnlineTimer();
                }
            }, 2 * 60 * 1000);
        }

        /**
         * Main-looper handler that holds at most one pending task; idle is true when none is
         * pending.
         */
        private static class DelayedTaskHandler extends Handler {

            private Runnable pendingTask;

            private boolean idle = true;

            private DelayedTaskHandler() {
                super(Looper.getMainLooper());
            }

            @UiThread
            public void cancel() {
                if (!idle) {
                    super.removeCallbacks(pendingTask);
                }
                idle = true;
            }

            @UiThread
            public void schedule(final Runnable task, long delayMillis) {
                idle = false;

                // A new schedule replaces any earlier pending task.
                if (pendingTask != null) {
                    super.removeCallbacks(pendingTask);
                }

                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        // Marks the handler idle before running the task, so the task's own call
                        // to scheduleOnlineTimer can schedule the next tick.
                        ChildDefendImpl.DelayedTaskHandler.this.cancel();
                        task.run();
                    }
                };

                super.postDelayed(pendingTask, delayMillis);
            }
        }

        /**
         * Clears the user, counters and timer but keeps appId, activity, lifecycle callbacks,
         * remainMinutes and any pending answer.
         */
        @Override
        public void reset() {
            userToken = null;
            uid = null;
            childDefendEnabled = false;
            promptCount = 0;
            uploading = false;
            remainWarningShown = false;

            if (onlineTimer != null) {
                onlineTimer.cancel();
            }
        }

        @Override
        public void uploadOnlineTime(final long onlineTime) {

            if (isNotReady()) {
                return;
            }

            // The extra info is uid, appId and the current elapsedRealtime joined into one string.
            String extInfo = CommonUtils.concatWithTime(uid, appId);

            ApiClient.getInstance().reportOnlineTime(userToken, extInfo, onlineTime, new ApiCallback<ScreenTimeResponse>(activity) {
                @Override
                public void onSuccess(ScreenTimeResponse screenTime) {
                    // Subtracts only the reported amount, so time added during the request is
                    // kept. For example, 12 minutes stored and 10 reported leaves 2; the result is
                    // clamped at zero.
                    long originalTime = SdkPreferences.getOnlineTimeLong(appId, uid);
                    long leftTime = originalTime - onlineTime;
                    leftTime = leftTime >= 0 ? leftTime : 0;
                    SdkPreferences.setOnlineTimeLong(appId, uid, leftTime);

                    remainMinutes = screenTime.getScreenTimeInfo().getRemainTime();
                    StatisticsTracker.onOnlineTimeReported(originalTime, remainMinutes);
                    uploading = false;

                    // Tagged with the current token so that a later login as someone else discards
                    // it.
                    pendingScreenTime = screenTime;
                    pendingScreenTime.setUserToken(userToken);
                    // 页面处于前台时立即处理，否则在 onActivityResumed 时处理
                    if (resumed) {
                        applyPendingScreenTime();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    uploading = false;
                    Logger.error("upload online time error : " + errMsg + " " + errCode);
                    // The server turning enforcement off makes isNotReady true, which stops
                    // ticking and reporting.
                    if (errCode == ApiCallback.API_CHILD_DEFEND_DISABLE) {
                        childDefendEnabled = false;
                    }
                }
            });
        }

        @Override
        public void showNotice(Activity activity, String msg, boolean exit) {
            MultiLaunchHelper.launchDataWithCancel(activity, msg, exit);
        }

        /**
         * Resets the tick baseline and discards a pending answer that belongs to another token; it
         * does not enable enforcement.
         */
        @Override
        public void onLogin(MuMuLoginInfo userLoginInfo) {
            userToken = userLoginInfo.getUserToken();
            uid = userLoginInfo.getUid();
            lastTickTime = SystemClock.elapsedRealtime();
            if (userToken != null && pendingScreenTime != null && !userToken.equals(pendingScreenTime.getUserToken())) {
                pendingScreenTime = null;
            }
        }

        @Override
        public void checkConsumeLimit(String comment, int price, final ConsumeCallback consumeCallback) {
            // With enforcement off, the purchase is allowed at once without a server call.
            if (!childDefendEnabled) {
                consumeCallback.onResult(true, "");
                return;
            }

            ApiClient.getInstance().checkConsumeLimit(userToken, comment, price, new ApiCallback<ConsumeLimitResponse>(activity) {
                @Override
                public void onSuccess(ConsumeLimitResponse result) {
                    String notice = result.getData().getNotice();
                    boolean allow = TextUtils.isEmpty(notice);
                    consumeCallback.onResult(allow, notice);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Logger.error("consume limit check error : " + errMsg + " errCode : " + errCode);

                    // Many ApiCallback failure paths report code 0, so only non-zero codes show a
                    // toast; the purchase is then allowed either way.
                    if (errCode != ApiCallback.API_SUCCESS) {
                        ToastUtils.show(errMsg);
                    }
                    consumeCallback.onResult(true, null);

                }
            });
        }

        @Override
        public void start(String appId, Activity activity) {
            this.appId = appId;
            this.activity = activity;
            onlineTimer = new DelayedTaskHandler();

            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // If the tracked activity is gone, the next activity to resume is adopted.
                    if (ChildDefendImpl.this.activity == null || ChildDefendImpl.this.activity.isFinishing()) {
                        ChildDefendImpl.this.activity = activity;
                    }

                    // Only events for the tracked activity, matched by class name and hashCode,
                    // drive the timer.
                    if (activity.getClass().getName().equals(ChildDefendImpl.this.activity.getClass().getName()) && activity.hashCode() == ChildDefendImpl.this.activity
                            .hashCode()) {
                        resumed = true;
                        applyPendingScreenTime();
                        if (ChildDefendImpl.this.onlineTimer != null && ChildDefendImpl.this.onlineTimer.idle) {
                            // Restarts the baseline so the time spent paused is not counted.
                            lastTickTime = SystemClock.elapsedRealtime();
                            scheduleOnlineTimer();
                        }
                    }

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (ChildDefendImpl.this.activity == null || ChildDefendImpl.this.activity.isFinishing()) {
                        ChildDefendImpl.this.activity = activity;
                    }

                    if (activity.getClass().getName().equals(ChildDefendImpl.this.activity.getClass().getName()) && activity.hashCode() == ChildDefendImpl.this.activity
                            .hashCode()) {
                        // Pausing stops ticking and schedules a report with the exit flag.
                        resumed = false;
                        if (onlineTimer != null) {
                            onlineTimer.cancel();
                        }
                        showLimitDialog(true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                    if (activity.getClass().getName().equals(ChildDefendImpl.this.activity.getClass().getName()) && activity.hashCode() == ChildDefendImpl.this.activity
                            .hashCode()) {
                        // Destroying the tracked activity ends the session and stops the
                        // heartbeat.
                        reset();
                        HeartBeatManager.getInstance().stop(true);
                    }
                }
            };

            MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        @Override
        public void setChildDefendEnabled(boolean enabled) {
            Logger.d("user child defend enable? " + enabled);
            childDefendEnabled = enabled;
            showLimitDialog(true);
            scheduleOnlineTimer();
        }

        @Override
        public void onDestroy() {
            if (onlineTimer != null) {
                onlineTimer.cancel();
            }

            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            activity = null;
        }

    }

}
