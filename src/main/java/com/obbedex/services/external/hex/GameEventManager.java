/*
 * Records game analytics events on one background HandlerThread and hands each record to
 * GameEventCache under the configured log tag. A single GameEventLogger is exposed through
 * getInstance. init starts the thread, and applyConfig posts common fields such as project, app
 * id, player and device info into commonParams. Each log call posts a task that merges
 * commonParams with the event data, adds a logtime in Unix seconds, saves the record, and then
 * asks WorkServiceController to schedule an upload. Every change to commonParams runs as a task on
 * that same thread, so the map sees the calls in the order they were made.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.obbedex.services.activity.WorkServiceController;
import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class GameEventManager {
    /**
     * Created once and final, so all callers share this logger and its thread.
     */
    private static final GameEventReporter instance = new GameEventLogger();

    public static GameEventReporter getInstance() {
        return instance;
    }

    public interface GameEventReporter {
        @UiThread
        void init(EventConfig config);

        @UiThread
        void logEvent(@NonNull String type);

        @UiThread
        void putParam(String k, String v);

        @UiThread
        void logEventWithParams(@NonNull String type, @NonNull HashMap<String, Object> params);

        @UiThread
        void logParams(@NonNull HashMap<String, Object> params);

        @UiThread
        void setDebugMode(boolean debugMode);

        @UiThread
        void destroy();
    }

    public static class GameEventLogger implements GameEventReporter {
        /**
         * Volatile so the worker thread sees values written on the caller's thread; the posted
         * tasks read the value current when they run, not when they were posted.
         */
        private volatile boolean debugMode = false;
        private volatile boolean started = false;
        private EventConfig config;
        /**
         * Fields merged into every event. It is touched only inside posted tasks, so only the
         * worker thread reads or writes it.
         */
        private HashMap<String, Object> commonParams = new HashMap<>(11);
        @Nullable
        private HandlerThread thread;
        @Nullable
        private Handler handler;

        /**
         * Tasks posted before init, or after destroy, are dropped, because handler is null then.
         */
        private void postTask(Runnable task) {
            if (handler != null) {
                handler.post(task);
            }
        }

        @Override
        public void init(final EventConfig config) {
            // When already started with a live thread, only the config is reapplied and no second
            // thread is made. Otherwise, as after destroy, a new thread and handler are created.
            if (started) {
                if (thread != null) {
                    applyConfig(config);
                    return;
                }
            }
            thread = new HandlerThread("mumu_sdk_game_event");
            thread.start();
            started = true;
            // The handler is bound to the new thread's looper, so posted tasks run one at a time,
            // in order, on that thread.
            handler = new Handler(thread.getLooper());
            applyConfig(config);
        }

        @Override
        public void logEvent(@NonNull final String eventType) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    // Copies commonParams so this event's type and logtime stay out of the shared
                    // map.
                    HashMap<String, Object> temp = new HashMap<>(commonParams);
                    temp.put("type", eventType);
                    // Whole seconds: a call at 1700000000123 ms stores logtime 1700000000.
                    temp.put("logtime", System.currentTimeMillis() / 1000);
                    if (debugMode) {
                        Logger.debug(new Object[]{"game event:" + eventType + ">>" + new JSONObject(temp).toString()});
                    }
                    new GameEventCache().fromData(temp).save(config.logTag);
                }
            });
            // Runs on the caller's thread and does not wait for the posted save. config.logTag is
            // read here, so nothing is scheduled before init().
            if (config != null) {
                WorkServiceController.scheduleUploadEvent(MuMuApiImpl.getApplication(), config.logTag);
            }
        }

        @Override
        public void putParam(final String k, final String v) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    commonParams.put(k, v);
                }
            });
        }

        @Override
        public void logEventWithParams(@NonNull final String eventType, @NonNull final HashMap<String, Object> params) {
            // Unlike logEvent, this writes into the caller's map itself. Common fields overwrite
            // any caller keys of the same name, and type and logtime are then put over both.
            postTask(new Runnable() {
                @Override
                public void run() {
                    params.putAll(commonParams);
                    params.put("type", eventType);
                    params.put("logtime", System.currentTimeMillis() / 1000);
                    // Logged at info level whatever debugMode is, unlike logEvent.
                    Logger.info("game-event:" + eventType + ">>" + new JSONObject(params).toString());
                    new GameEventCache().fromData(params).save(config.logTag);
                }
            });
            if (config != null) {
                WorkServiceController.scheduleUploadEvent(MuMuApiImpl.getApplication(), config.logTag);
            }
        }

        @Override
        public void logParams(@NonNull final HashMap<String, Object> params) {
            // Same flow as logEventWithParams, but no type field is added.
            postTask(new Runnable() {
                @Override
                public void run() {
                    params.putAll(commonParams);
                    params.put("logtime", System.currentTimeMillis() / 1000);
                    Logger.info("game-event:" + new JSONObject(params).toString());
                    new GameEventCache().fromData(params).save(config.logTag);
                }
            });
            if (config != null) {
                WorkServiceController.scheduleUploadEvent(MuMuApiImpl.getApplication(), config.logTag);
            }
        }

        @Override
        public void setDebugMode(boolean debugMode) {
            // The field changes at once; the source common field follows only when the task runs,
            // and only while started.
            this.debugMode = debugMode;
            postTask(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        commonParams.put("source", GameEventLogger.this.debugMode ? "debug" : "release");
                    }
                }
            });
        }

        /**
         * Called by init on both first start and re-init. config and debugMode change at once,
         * while the common fields are filled on the worker thread after any tasks already queued.
         */
        public void applyConfig(final EventConfig config) {
            this.config = config;
            this.debugMode = config.debug;
            postTask(new Runnable() {
                @Override
                public void run() {
                    commonParams.put("project", GameEventLogger.this.config.project);
                    commonParams.put("app_id", GameEventLogger.this.config.appId);
                    commonParams.put("source", GameEventLogger.this.debugMode ? "debug" : "release");
                    commonParams.put("udid", GameEventLogger.this.config.udid);
                    commonParams.put("sdk_channel", GameEventLogger.this.config.sdkChannel);
                    commonParams.put("sdk_ver", GameEventLogger.this.config.sdkVersion);
                    // Player info is merged after the fixed fields, so on a key clash its values
                    // win. Device fields are added last, and only when sendDeviceInfo is set.
                    HashMap<String, Object> playerInfo = DeviceInfo3.getPlayerInfo();
                    if (playerInfo != null && playerInfo.size() > 0) {
                        commonParams.putAll(playerInfo);
                    }
                    if (config.sendDeviceInfo) {
                        commonParams.put("app_ver", DeviceInfo3.getAppVersion());
                        commonParams.put("os_name", DeviceInfo3.getOsName());
                        commonParams.put("os_ver", DeviceInfo3.getOsVersion());
                        commonParams.put("device_model", DeviceInfo3.getDeviceModel());
                    }
                }
            });
        }

        @Override
        public void destroy() {
            // quit stops the looper without running tasks still queued, and clearing handler makes
            // later log calls post nothing. commonParams is not cleared, so a later init adds to
            // the same map.
            started = false;
            if (thread != null) {
                thread.quit();
                thread = null;
            }
            if (handler != null) {
                handler = null;
            }
        }


    }

    /**
     * Settings read by applyConfig; logTag goes both to GameEventCache.save and to
     * scheduleUploadEvent.
     */
    public final static class EventConfig {
        public String logTag;
        public String project;
        public String appId;
        public String sdkChannel;
        public String sdkVersion;
        public String udid;
        public boolean sendDeviceInfo;
        public boolean debug;
    }
}
