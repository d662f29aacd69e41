/*
 * Two paths. track and its wrappers build a JSONObject from a params map, then queue it until
 * start has run or else send it to AnalyticsTracker. uploadGameEvent hands a map straight to
 * GameEventManager, with no queue. init registers the super properties and, except in the
 * before-privacy set-up, configures GameEventManager. start flushes the queue in order; release
 * empties it, stops sending and destroys GameEventManager. The waiting list also serves as the
 * lock for started.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 埋点入口。Events go to AnalyticsTracker with the app id and channel as super properties;
 * events tracked before start() wait and are sent on start(). Game events (uploadGameEvent) go to
 * GameEventManager, whose files live in the "game_event" cache folder.
 */
public class Analytics {

    private static final String GAME_EVENT_DIR = "game_event";

    /**
     * Each entry is {event name, JSONObject properties}; start casts them back in that order.
     */
    private static final List<Object[]> waiting = new ArrayList<>();

    /**
     * Read and written only under the waiting lock, so an event is either queued before the flush
     * copies the list or sent after started is set, and none falls in between.
     */
    private static boolean started = false;

    /**
     * Only switches the debug log in send; setDebug also forwards it to GameEventManager.
     */
    private static boolean debug = false;

    /**
     * beforePrivacy is true for the set-up that runs before the privacy prompt, when the channel
     * is not known yet; game events start only with the real init.
     */
    public static void init(String appId, String channel, boolean debug, boolean beforePrivacy) {
        Analytics.debug = debug;
        // A null channel, as before privacy, leaves its key out, because JSONObject.put with a
        // null value removes the mapping.
        JSONObject properties = new JSONObject();
        try {
            properties.put("app_id", appId);
            properties.put("channel", channel);
            properties.put("sdk_version", MuMuApi.SETTING_VERSION);
        } catch (JSONException e) {
            Logger.error(e);
        }
        AnalyticsTracker.getInstance().registerSuperProperties(properties);
        if (!beforePrivacy) {
            GameEventManager.EventConfig config = new GameEventManager.EventConfig();
            config.logTag = CipherPayload.StorageDirs.getSubDir(MuMuApiImpl.getApplication(), GAME_EVENT_DIR, true)
                    .getAbsolutePath();
            config.project = "mumu_sdk";
            config.appId = appId;
            config.sdkChannel = channel;
            config.sdkVersion = MuMuApi.SETTING_VERSION;
            config.udid = DeviceInfo3.getUuid();
            config.sendDeviceInfo = true;
            config.debug = debug;
            GameEventManager.getInstance().init(config);
        }
    }

    public static void start() {
        List<Object[]> events;
        synchronized (waiting) {
            started = true;
            // Copied and cleared under the lock, then sent outside it, so a slow send does not
            // block track callers and queued events go out in the order they were tracked.
            events = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Object[] event : events) {
            send((String) event[0], (JSONObject) event[1]);
        }
    }

    public static void release() {
        synchronized (waiting) {
            // After release, track queues again until the next start, and events queued before
            // release are dropped.
            started = false;
            waiting.clear();
        }
        GameEventManager.getInstance().destroy();
    }

    public static void setDebug(boolean debug) {
        Analytics.debug = debug;
        GameEventManager.getInstance().setDebugMode(debug);
    }

    public static void onLogout() {
        // The tracker's user id is cleared before the logout event is tracked.
        AnalyticsTracker.getInstance().setUserId(null);
        track("logout");
    }

    public static void track(String event) {
        track(event, (Map<String, ?>) null);
    }

    public static void track(String event, Map<String, ?> params) {
        JSONObject properties = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Each value goes through put, so a value JSONObject rejects, such as a NaN
                // double, is logged and skipped while the rest still go in.
                put(properties, entry.getKey(), entry.getValue());
            }
        }
        synchronized (waiting) {
            if (!started) {
                // The properties are already built, so later changes to params do not alter the
                // queued event.
                waiting.add(new Object[]{event, properties});
                return;
            }
        }
        send(event, properties);
    }

    /**
     * An event with one value, e.g. the popup id.
     */
    public static void logEvent(String event, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", value);
        track(event, params);
    }

    /**
     * An event of one game account.
     */
    public static void trackForGame(String gameUid, String event) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_uid", gameUid);
        track(event, params);
    }

    /**
     * Each argument becomes one property; a null one is left out, since JSONObject.put removes the
     * key for null.
     */
    public static void logClick(String event, String popupId, String button, String url, String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("popup_id", popupId);
        params.put("button", button);
        params.put("url", url);
        params.put("action", action);
        track(event, params);
    }

    public static void trackBubbleEvent(String event, int bubbleType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bubble_type", bubbleType);
        track(event, params);
    }

    public static void trackPay(String price, String currency, String orderId, String productId, String productName,
                                String serverId, String roleId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        params.put("currency", currency);
        params.put("app_orderid", orderId);
        params.put("productid", productId);
        params.put("product_name", productName);
        params.put("serverid", serverId);
        params.put("roleid", roleId);
        track("pay", params);
    }

    /**
     * code is the game's pay result code (PayResult.getCode()).
     */
    public static void reportPay(int code, PaymentSession session) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // A null session or missing order info leaves only the code, e.g. {"code":0}.
        PaymentSession.PayOrderInfo info = session != null ? session.getOrderInfo() : null;
        if (info != null) {
            params.put("app_orderid", info.merchantOrderId);
            params.put("productid", info.productId);
            params.put("price", info.price);
        }
        track("pay_result", params);
    }

    public static void trackUpgrade(String type, String version, String url, String md5, long size) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", version);
        params.put("url", url);
        params.put("md5", md5);
        params.put("size", size);
        track(type, params);
    }

    public static void reportBallHidden(String gameUid, String pkg, String appName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_uid", gameUid);
        params.put("package", pkg);
        params.put("app_name", appName);
        track("ball_hidden", params);
    }

    public static void uploadGameEvent(MuMuGameEventType type, String gameUid, String mapId, String params, long posX,
                                       String rank, String exp, String acquire, String money, long yuanbao, long charge,
                                       long vipLevel) {
        HashMap<String, Object> event = new HashMap<>();
        // The game uid goes under account_id. GameEventManager receives these raw Java values, not
        // JSON, and the type's name in lower case, e.g. ROLE_UPGRADE becomes role_upgrade.
        event.put("account_id", gameUid);
        event.put("map_id", mapId);
        event.put("params", params);
        event.put("pos_x", posX);
        event.put("rank", rank);
        event.put("exp", exp);
        event.put("acquire", acquire);
        event.put("money", money);
        event.put("yuanbao", yuanbao);
        event.put("charge", charge);
        event.put("vip_level", vipLevel);
        GameEventManager.getInstance().logEventWithParams(type.name().toLowerCase(), event);
    }

    /**
     * Shorter form: no position, resource or charge fields, and the vip level comes as text rather
     * than a long.
     */
    public static void uploadGameEvent(MuMuGameEventType type, String gameUid, String mapId, String params,
                                       String rank, String exp, String vipLevel) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("account_id", gameUid);
        event.put("map_id", mapId);
        event.put("params", params);
        event.put("rank", rank);
        event.put("exp", exp);
        event.put("vip_level", vipLevel);
        GameEventManager.getInstance().logEventWithParams(type.name().toLowerCase(), event);
    }

    public static void uploadGameEvent(HashMap<String, Object> params) {
        // The caller's map is passed on as it is, with no event name and no queueing.
        GameEventManager.getInstance().logParams(params);
    }

    private static void send(String event, JSONObject properties) {
        // Properties are printed only while debug is on, as set by init or setDebug.
        if (debug) {
            Logger.debug("track " + event + " " + properties);
        }
        AnalyticsTracker.getInstance().track(event, properties);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
