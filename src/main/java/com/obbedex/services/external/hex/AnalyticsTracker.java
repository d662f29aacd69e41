/*
 * Collects analytics events in memory and posts them in batches to one server url from a single
 * daemon worker thread. track builds each event from the merged super, dynamic and per-call
 * properties plus the user id, appends it to pending and asks scheduleFlush for a delayed run;
 * attach makes a pause of the given activity ask for an immediate run. flush takes a snapshot of
 * pending under the lock, posts it as a JSON array outside the lock and, on failure, puts the
 * batch back. pending, superProperties, userId, serverUrl and flushScheduled are shared between
 * caller threads and the worker and are guarded by the instance lock.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Event tracker of the SDK. Each event carries the registered super properties, the dynamic ones
 * of the moment and the user id. Events wait in memory and are posted as one JSON array to the
 * server url given to init: FLUSH_DELAY_SECONDS after the first waiting event, or when the
 * attached activity pauses. A failed post keeps the events for the next round.
 */
public class AnalyticsTracker implements SensorTrackInterceptor {
    private static final String TAG = "AnalyticsTracker";
    private static final int FLUSH_DELAY_SECONDS = 15;

    /**
     * One worker runs every flush, so two posts never overlap and batches go out in the order they
     * were taken; daemon threads do not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Built events not yet sent; touched only under the instance lock, since track and remove run
     * on caller threads while flush runs on the worker.
     */
    private final List<JSONObject> pending = new ArrayList<>();
    /**
     * Merged into every event first, so dynamic and per-call properties with the same key override
     * it.
     */
    private final JSONObject superProperties = new JSONObject();
    private SuperPropertiesProvider dynamicProvider;
    private String serverUrl;
    private String userId;
    /**
     * True from scheduling a run until that run starts, so the delayed timer is armed once per
     * batch rather than once per event.
     */
    private boolean flushScheduled;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AnalyticsTracker() {
    }

    public void init(Activity activity, String serverUrl) {
        // Only the url is stored; while it is null or empty, flush returns early and events stay
        // in pending.
        this.serverUrl = serverUrl;
    }

    /**
     * Flushes the waiting events whenever this activity pauses, so they are sent before the game
     * goes to the background.
     */
    public void attach(final Activity activity) {
        Application application = activity.getApplication();
        if (application == null) {
            return;
        }
        // Unregistering the previous callbacks means repeated attach calls leave a single
        // listener, tied to the latest activity.
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
                // Pauses of other activities are ignored; a zero delay bypasses the flushScheduled
                // check, so this flush runs at once even when a delayed one is waiting.
                if (a == activity) {
                    scheduleFlush(0);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Keys are copied one by one, so later registrations add to or overwrite earlier keys
        // instead of replacing the whole set.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.opt(key));
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    public synchronized void registerDynamicSuperProperties(SuperPropertiesProvider provider) {
        this.dynamicProvider = provider;
    }

    /**
     * Later events carry this id as distinct_id.
     */
    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        // Null or empty names are dropped without an event being queued.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            // Merge order decides precedence: with super {level:1, vip:0}, dynamic {level:3} and
            // call {vip:1}, the properties become {level:3, vip:1}.
            JSONObject all = new JSONObject();
            // Copied under the lock so a concurrent registerSuperProperties cannot change the
            // object during iteration.
            synchronized (this) {
                copyInto(all, superProperties);
            }
            // The provider is read once into a local and called outside the lock, so its callback
            // does not hold up other tracker calls.
            SuperPropertiesProvider provider = dynamicProvider;
            if (provider != null) {
                copyInto(all, provider.getDynamicSuperProperties());
            }
            copyInto(all, properties);
            event.put("event", eventName);
            // Stamped when the event is built, not when it is sent, so delayed or retried events
            // keep the moment they happened.
            event.put("time", System.currentTimeMillis());
            synchronized (this) {
                if (userId != null) {
                    event.put("distinct_id", userId);
                }
            }
            event.put("properties", all);
        } catch (JSONException e) {
            // Any JSON error discards this event without queuing it.
            Logger.error(TAG, e.getMessage());
            return;
        }
        synchronized (this) {
            pending.add(event);
        }
        // Only the first event of a batch arms the timer; later ones within the delay are sent by
        // the same run.
        scheduleFlush(FLUSH_DELAY_SECONDS);
    }

    /**
     * Drops the waiting, not yet sent events of this name.
     */
    public synchronized void remove(String eventName) {
        Iterator<JSONObject> iterator = pending.iterator();
        while (iterator.hasNext()) {
            // optString gives "" for an event without a name, and a null eventName never matches.
            if (iterator.next().optString("event").equals(eventName)) {
                iterator.remove();
            }
        }
    }

    /**
     * Shallow copy: nested objects and arrays are shared rather than cloned, and keys already in
     * target are overwritten.
     */
    private static void copyInto(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.opt(key));
        }
    }

    private synchronized void scheduleFlush(int delaySeconds) {
        // A waiting delayed run absorbs further delayed requests; an immediate request always
        // schedules, so a pause right after track can give two runs, the later finding pending
        // empty and returning.
        if (flushScheduled && delaySeconds > 0) {
            return;
        }
        flushScheduled = true;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    @WorkerThread
    private void flush() {
        List<JSONObject> batch;
        String url;
        synchronized (this) {
            // Cleared before the checks so the next track can arm a new timer even when this run
            // sends nothing.
            flushScheduled = false;
            if (pending.isEmpty() || TextUtils.isEmpty(serverUrl)) {
                return;
            }
            // Snapshot and clear under the lock, then post without it, so tracking is not blocked
            // for the network round trip.
            batch = new ArrayList<>(pending);
            pending.clear();
            url = serverUrl;
        }
        if (!post(url, new JSONArray(batch).toString())) {
            synchronized (this) {
                // Re-inserted at index 0 so the batch stays ahead of events tracked during the
                // post, keeping time order.
                pending.addAll(0, batch);
            }
        }
    }

    @WorkerThread
    private boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any 2xx status counts as delivered; other codes and every exception make flush keep
            // the batch.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.error(TAG, "flush failed: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on success and failure alike.
                conn.disconnect();
            }
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, once and
     * thread-safely, without explicit locking.
     */
    private static class InstanceHolder {
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }
}
