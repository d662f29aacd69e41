/*
 * Sends analytics events for one or more tasks to an HTTP endpoint and also detects emulators.
 * uploadEvent copies each event and fixes its timestamp, then holds it in a queue until the first
 * initAppInfo. After that, send uses the task's own config, or else the most recent one, and posts
 * JSON on a single background thread. initAppInfo stores a config and flushes the queue, so the
 * two calls may come in either order, but nothing is sent before the first init. Emulator
 * detection adds up numeric probe values from DeviceInfoCollector and compares the sum with a
 * threshold.
 */
package com.wellevia.dfga.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellevia.dfga.sdk.bean.EmulatorInfo;
import com.wellevia.dfga.sdk.utils.device.DeviceInfoCollector;
import com.wellevia.framework.base.device.DeviceUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据上报平台：按任务 ID 保存配置，事件在后台线程以 JSON POST 到配置的 serverUrl + "/event"。
 * 没有自己配置的任务借用最近一次 initAppInfo 的配置；任何 initAppInfo 之前的事件先排队。
 */
public class DfgaPlatform {

    private static final String TAG = "DfgaPlatform";
    /** 累计可疑分达到该值即判为模拟器；任一探测项确定为模拟器（100）也判为模拟器 */
    private static final int EMULATOR_SCORE = 4;
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    /**
     * Keyed by taskId, so a second initAppInfo for the same task replaces the earlier config.
     * Guarded by this, like lastConfig and pendingEvents.
     */
    private final Map<Integer, DfgaConfig> configs = new HashMap<>();
    private DfgaConfig lastConfig;
    private final List<Event> pendingEvents = new ArrayList<>();
    /**
     * A single thread runs uploads and asynchronous emulator checks one at a time, in the order
     * they were submitted. A slow POST delays everything queued behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void initAppInfo(Context context, DfgaConfig config) {
        List<Event> queued;
        // The queue is copied and cleared under the lock, then sent outside it, so each queued
        // event is flushed exactly once.
        synchronized (this) {
            configs.put(config.taskId, config);
            lastConfig = config;
            queued = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Event event : queued) {
            send(event);
        }
    }

    public void uploadEvent(Context context, int taskId, String eventName, Map<String, String> params) {
        Context appContext = context.getApplicationContext();
        // Params are copied, so changes the caller makes later never reach the upload. The
        // application context is kept when there is one.
        Event event = new Event(appContext != null ? appContext : context, taskId, eventName,
                params == null ? new HashMap<String, String>() : new HashMap<>(params));
        synchronized (this) {
            // With no config yet there is nothing to send with, so the event waits in the queue;
            // its time was already fixed when the Event was created.
            if (lastConfig == null) {
                pendingEvents.add(event);
                return;
            }
        }
        send(event);
    }

    /**
     * 网络错误作为 "netError" 事件上报，params 之外附带 url、httpStatus、code、lib、extra
     */
    public void uploadNetError(Context context, int taskId, String url, String httpStatus, String code,
                               String lib, String extra, Map<String, String> params) {
        // The five fixed keys are put after params is copied, so they overwrite any caller values
        // stored under the same names.
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("url", url);
        map.put("httpStatus", httpStatus);
        map.put("code", code);
        map.put("lib", lib);
        map.put("extra", extra);
        uploadEvent(context, taskId, "netError", map);
    }

    public HashMap<String, String> getDeviceInfo(Context context) {
        return new HashMap<>(DeviceInfoCollector.getDeviceInfo(context));
    }

    public EmulatorInfo identifyAndroidEmulator(Context context) {
        Map<String, String> info = DeviceInfoCollector.getDeviceInfo(context);
        int score = 0;
        // Every value must parse as a decimal integer, or parseInt throws NumberFormatException
        // out of this method. Example: values 1, 2 and 1 add up to 4, which gives TYPE_EMULATOR;
        // values 1 and 2 add up to 3, which gives TYPE_DEVICE.
        for (String value : info.values()) {
            score += Integer.parseInt(value);
        }
        int type = score >= EMULATOR_SCORE ? EmulatorInfo.TYPE_EMULATOR : EmulatorInfo.TYPE_DEVICE;
        return new EmulatorInfo(type, new JSONObject(info).toString());
    }

    /**
     * 在后台线程探测，结果在主线程回调
     */
    public void identifyAndroidEmulator(final Context context, final IDfgaCommonCallback<EmulatorInfo> callback) {
        // This runs on the upload worker, so it waits behind any pending uploads. The result is
        // then posted to the main looper before the callback runs.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final EmulatorInfo info = identifyAndroidEmulator(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(info);
                    }
                });
            }
        });
    }

    private void send(final Event event) {
        final DfgaConfig config;
        synchronized (this) {
            DfgaConfig own = configs.get(event.taskId);
            // config is never null here: send is only reached after initAppInfo has set
            // lastConfig, and lastConfig is never cleared.
            config = own != null ? own : lastConfig;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("taskId", event.taskId);
                    body.put("appId", config.appId);
                    body.put("channelId", config.channelId);
                    body.put("taskVersion", config.taskVersion);
                    body.put("accessType", config.accessType.name());
                    body.put("udid", DeviceUtils.getDfgaUdid(event.context));
                    body.put("event", event.name);
                    body.put("time", event.time);
                    body.put("params", new JSONObject(event.params));
                    post(config.serverUrl + "/event", body.toString());
                } catch (Exception e) {
                    // Any failure, such as a non-200 status or a JSON error, is only logged. The
                    // event is then dropped with no retry.
                    Log.w(TAG, "upload " + event.name + " failed: " + e.getMessage());
                }
            }
        });
    }

    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each wait at most 10 seconds before they throw.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            // The body is written and closed before getResponseCode, and that call completes the
            // request.
            out.close();
            int status = connection.getResponseCode();
            // Only a status of exactly 200 counts as success; other 2xx codes such as 204 also
            // throw.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static final class Event {
        final Context context;
        final int taskId;
        final String name;
        final Map<String, String> params;
        /**
         * The time is set when the Event is constructed. An event queued before initAppInfo
         * therefore reports when uploadEvent was called, not when it was sent.
         */
        final long time = System.currentTimeMillis();

        Event(Context context, int taskId, String name, Map<String, String> params) {
            this.context = context;
            this.taskId = taskId;
            this.name = name;
            this.params = params;
        }
    }
}
