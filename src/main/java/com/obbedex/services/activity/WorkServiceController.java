/*
 * Runs the work of a background service: static helpers build explicit Intents aimed at the
 * WorkService component, and either start it at once or schedule it through AlarmManager.
 * onStartCommand then picks the work by the intent action: upload cached game events, register for
 * upgrade progress, install, restart a download, or report online time. The static uploading flag
 * is set when an upload alarm is scheduled and cleared only when the background upload finishes,
 * so further scheduling requests are dropped in between. The upgrade listener's onStart stores
 * upgradeInfo, which a later "action_upgrade_download" intent needs to restart the download.
 * onDestroy detaches the listener and cancels the upload task.
 */
package com.obbedex.services.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ChildDefendManager;
import com.obbedex.services.external.hex.CommonUtils;
import com.obbedex.services.external.hex.GameEventCache;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.UpgradeInfo2;
import com.obbedex.services.external.hex.UpgradeManager;

/**
 * Receives the service's lifecycle calls with the hosting Service passed in. Upgrade and
 * upload-task state is held per instance, while the upload interval and the uploading flag are
 * static and shared with the static schedulers.
 */
public class WorkServiceController extends BaseServiceApi {
    /**
     * 从配置中读取到上报时间间隔
     */
    private static long uploadIntervalMs = 10 * 60 * 1000;

    /**
     * 是否正在上报事件
     */
    private static volatile boolean uploading = false;
    /**
     * Holds the most recent upload task, so a second upload intent that arrives while it runs is
     * dropped; onDestroy cancels it.
     */
    private AsyncTask<String, Boolean, Boolean> uploadTask;

    /**
     * Created lazily once per controller and then reused; every "action_upgrade" intent passes the
     * same object to addListener again.
     */
    private UpgradeManager.UpgradeListener upgradeListener;
    /**
     * Stays null until an upgrade reports onStart; until then an "action_upgrade_download" intent
     * does nothing.
     */
    private UpgradeInfo2 upgradeInfo;

    public WorkServiceController(Service delegate) {
        super(delegate);
    }

    /**
     * Reads the per-user interval from preferences only while the field still equals the 10-minute
     * default, so a value set earlier through setUploadInterval is kept. A stored value of zero or
     * less is rejected by setUploadInterval, leaving the default in place. Any exception is
     * printed, and the current value is kept.
     */
    public static void loadIntervalFromConfig() {
        try {
            // Equality with the default is the only "not yet loaded" test, so a configured value
            // of exactly 600000 ms is looked up again on every call.
            if (uploadIntervalMs == 10 * 60 * 1000) // 默认值
                setUploadInterval(SdkPreferences.getEventReportInterval(AccountManager.getCurrentUid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values of zero or less are ignored and the previous interval stays in effect.
     */
    public static void setUploadInterval(long intervalMs) {
        if (intervalMs > 0)
            WorkServiceController.uploadIntervalMs = intervalMs;
    }

    /**
     * 初始化SDK，主要是初始化Application。
     * Service启动后，onCreate通常先于onStartCommand被调用。
     *
     * @param service 不应为null
     */
    private void initSdk(Service service) {
        // Runs from both onCreate and every onStartCommand; any Throwable is printed rather than
        // allowed to abort service start.
        if(service != null) {
            try {
                MuMuApiImpl.setApplication(service.getApplication());
                ResourceIds.init(service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动WorkService，并开始升级
     */
    public static void startUpgradeService(Context ctx) {
        // The component is named by a string, so renaming the WorkService class breaks this lookup
        // without a compile error; the action makes onStartCommand register the upgrade listener.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, "com.obbedex.services.activity.WorkService"));
        intent.setAction("action_upgrade");
        ctx.startService(intent);
    }

    /**
     * 重置防沉迷定时上报事件
     *
     * @param millis    防沉迷上报间隔
     * @param immediate 是否立即进行上报
     */
    public static void scheduleAntiAddictionReport(Context ctx, long millis, boolean immediate) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, "com.obbedex.services.activity.WorkService"));
        intent.setAction("action_anti_addiction_report");
        // The interval travels in "param_extra" and is read back by reportAntiAddiction, which
        // uses 0 when the extra is missing.
        intent.putExtra("param_extra", millis);

        // Request code 0 with FLAG_UPDATE_CURRENT means a repeat call with the same component and
        // action reuses the existing PendingIntent and replaces its extras. Android 12 and later
        // require an explicit mutability flag, so FLAG_MUTABLE is added there. The upload intent
        // also uses code 0 but has a different action, so the two do not match.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);

        // When immediate is set, online time is uploaded directly on the caller's thread and no
        // alarm is set.
        if (immediate)
            ChildDefendManager.instance.uploadOnlineTime(millis);
        else {
            // The alarm delay comes from CommonUtils.randomLong with 300000 ms (5 minutes) as its
            // argument, not from millis; millis only rides along in the extra.
            long interval = CommonUtils.randomLong(5 * 60 * 1000);
            if (alarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the
                // device. set() is a one-shot alarm, and newer Android versions may deliver it
                // later than requested.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, interval + SystemClock.elapsedRealtime(), pendingIntent);
            }
        }
    }


    /**
     * 上报游戏事件
     */
    public static void scheduleUploadEvent(Context ctx, String cacheFile) {
        // Once an upload alarm is pending, further requests return here until the background task
        // clears the flag.
        if (uploading) {
            Logger.log("pending,skip work service launch request");
            return;
        }

        // The flag is set before the alarm is scheduled, and it is cleared only inside
        // uploadGameEvent's background task.
        uploading = true;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, "com.obbedex.services.activity.WorkService"));
        intent.setAction("upload_game_event");
        // The cache file path is passed unchanged to GameEventCache.upload when the alarm fires.
        intent.putExtra("param_extra", cacheFile);

        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);

        // 第一次收集到数据之后，间隔配置的间隔去上报数据。
        if (alarmManager != null) {
            // With the default interval, the alarm fires 600000 ms after the current elapsed time,
            // for example at 1000000 ms when called at 400000 ms.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, uploadIntervalMs + SystemClock.elapsedRealtime(), pendingIntent);
        }
    }


    /**
     * 升级相关
     */
    private void registerUpgradeListener(final Service service) {
        // With no service there is nothing to build notifications from, so no listener is
        // registered.
        if(service == null)
            return;
        if (upgradeListener == null) {
            //注册升级回调
            this.upgradeListener = new UpgradeManager.UpgradeListener() {
                // Both fields are created in onStart. Before that, the other callbacks skip
                // builder updates, and updateNotification posts nothing because the manager is
                // still null.
                private Notification.Builder notificationBuilder;
                private NotificationManager notificationManager;

                @Override
                public void onStart(@NonNull UpgradeInfo2 upgradeInfo) {
                    // Saved on the controller so that tapping the error notification can restart
                    // this download.
                    WorkServiceController.this.upgradeInfo = upgradeInfo;

                    notificationManager = (NotificationManager) (service.
                            getSystemService(Context.NOTIFICATION_SERVICE));

                    // Android 8 and later require a channel for notifications; the channel uses
                    // low importance, and it is created again with the same id on every onStart.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = "mumu_sdk_upgrade";
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(new NotificationChannel(
                                    channelId, "Upgrade", NotificationManager.IMPORTANCE_LOW));
                        }
                        notificationBuilder = new Notification.Builder(service.getApplicationContext(), channelId);
                    } else {
                        notificationBuilder = new Notification.Builder(service.getApplicationContext());
                    }
                    // Ongoing keeps the notification from being swiped away during the download.
                    // The title is the app label, two spaces and the version, and the progress bar
                    // starts at 0 of 100.
                    notificationBuilder
                            .setOngoing(true)
                            .setContentTitle(
                                    service.getApplicationInfo()
                                            .loadLabel(service.getPackageManager()).toString() + "  " + upgradeInfo.getVersion())
                            .setTicker(upgradeInfo.getTips())
                            .setContentText(upgradeInfo.getTips())
                            .setProgress(100, 0, false)
                            .setSmallIcon(
                                    ResourceIds.getResourceId("drawable",
                                            "mumu_sdk_floatbt"));
                    notificationBuilder
                            .setLargeIcon(BitmapFactory.decodeResource(
                                    service.getResources(),
                                    ResourceIds.getResourceId("drawable",
                                            "mumu_sdk_floatbt")));

                    // Posts the first notification; later callbacks replace it under the same id.
                    updateNotification();
                }

                @Override
                public void onProgress(long current, long total) {
                    if (notificationBuilder != null) {
                        // The percentage is computed in long arithmetic before the int cast, for
                        // example current 512 and total 2048 give 25. A total of 0 throws
                        // ArithmeticException.
                        int progress = (int) (current * 100 / total);
                        notificationBuilder.setProgress(100, progress, false);
                    }
                    updateNotification();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // After an error the notification becomes dismissible, and tapping it sends
                    // "action_upgrade_download" back to the service, which restarts the download
                    // with the saved upgradeInfo.
                    Intent intent = new Intent(service, WorkService.class);
                    intent.setAction("action_upgrade_download");
                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 10
                    // and the same action. onError and onComplete use different actions, so their
                    // intents do not replace each other.
                    int pendingFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingFlag |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, pendingFlag);

                    if (notificationBuilder != null) {
                        notificationBuilder.setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setContentText(errorMsg);
                    }
                    updateNotification();
                }

                @Override
                public void onComplete() {
                    // Installation starts at once, and the tap intent built below lets the user
                    // start it again from the notification.
                    UpgradeManager.instance.install(service);

                    Intent intent = new Intent(service, WorkService.class);
                    intent.setAction("action_upgrade_install");
                    int pendingFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingFlag |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, pendingFlag);

                    if (notificationBuilder != null) {
                        notificationBuilder.setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setProgress(100, 100, false);
                    }
                    updateNotification();

                }

                // Pause and resume leave the notification unchanged at its last progress.
                @Override
                public void onDownloadPause() {
                }

                @Override
                public void onDownloadResume() {
                }

                // Every call uses id 100, so a single notification is replaced each time. Versions
                // before Android 4.1 use getNotification because build() is not available there.
                private void updateNotification() {
                    if (notificationManager != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            notificationManager.notify(100, notificationBuilder.getNotification());
                        } else {
                            notificationManager.notify(100,
                                    notificationBuilder.build());
                        }
                    }
                }
            };
        }
        // Runs on every call, including when the existing listener is reused.
        UpgradeManager.instance.addListener(upgradeListener);
    }

    /**
     * 上报防沉迷
     */
    private void reportAntiAddiction(Intent intent) {
        // Missing extras give 0, which is passed on unchanged.
        long interval = intent.getLongExtra("param_extra", 0);
        ChildDefendManager.instance.uploadOnlineTime(interval);
    }

    /**
     * 上报游戏事件
     */
    @SuppressLint("StaticFieldLeak")
    protected void uploadGameEvent(@NonNull Intent intent) {
        // Only a task in the RUNNING state blocks a new one; a finished task is simply replaced.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Logger.log("uploading,skip this request");
            return;
        }

        final String eventFile = intent.getStringExtra("param_extra");
        uploadTask = new AsyncTask<String, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                if (params.length > 0) {
                    GameEventCache.upload(params[0]);
                }
                // Clearing the flag here, on the worker thread, lets scheduleUploadEvent set the
                // next alarm; volatile makes the change visible to other threads.
                uploading = false;
                return true;
            }
        };

        // THREAD_POOL_EXECUTOR lets the upload run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventFile);
    }

    @Override
    public void onCreate(Service service) {
        initSdk(service);
    }

    @Override
    public void onDestroy(Service service) {
        if(upgradeListener != null)
        {
            UpgradeManager.instance.removeListener(upgradeListener);
            upgradeListener = null;
        }

        // cancel(false) does not interrupt an upload already running, so it still completes and
        // clears the uploading flag.
        if (uploadTask != null)
            uploadTask.cancel(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        // A sticky restart can deliver a null intent, and then no work is done.
        if (intent != null) {

            initSdk(service);

            String action = intent.getAction();
            if ("upload_game_event".equals(action)) {
                uploadGameEvent(intent);
            } else if ("action_upgrade".equals(action)) {
                registerUpgradeListener(service);
            } else if ("action_upgrade_install".equals(action)) {
                UpgradeManager.instance.install(service);
            } else if ("action_upgrade_download".equals(action)) {
                if (upgradeInfo != null) {
                    UpgradeManager.instance.startDownload(upgradeInfo, false);
                }
            } else if ("action_anti_addiction_report".equals(action)) {
                reportAntiAddiction(intent);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart may deliver a null intent.
        return Service.START_STICKY;
    }
}
