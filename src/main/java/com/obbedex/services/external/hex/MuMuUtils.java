/*
 * Static helpers that connect the app to its host environment: they open feedback pages, URLs and
 * the host browser, and send JSON commands by broadcast. initBaseUrl fills the shared static
 * baseUrl from system properties. openHostBrowser's HTTP path reads baseUrl, so initBaseUrl must
 * run first for that request to have a host. openFeedbackPage fetches a feedback config
 * asynchronously and hands it to openFeedback, which opens the page and records a statistics event
 * whose entry label is tagged through withSimulatorSuffix and isEmulatorMode. sendFeedbackCommand
 * packs its fields into a nested JSON string and passes the result to sendCommandToWindows.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class MuMuUtils {
    /**
     * Null until initBaseUrl assigns it; every path through initBaseUrl, including the IOException
     * fallback, leaves a non-null address here.
     */
    public static String baseUrl = null;

    /**
     * Appends one of two fixed labels chosen by isEmulator; a null source is concatenated as the
     * text "null" rather than throwing.
     */
    public static String withSimulatorSuffix(String source, boolean isEmulator) {
        return isEmulator ? source + "（模拟器内）" : source + "（移动端）";
    }

    // Resolves the host frontend address from the port published in system properties
    public static void initBaseUrl() {
        String nebulaProp = "ro.build.version.nebula";
        int defaultPort = 22502;

        try {
            String port;
            if ("1".equals(PropUtils.get(nebulaProp, "0"))) {
                Process nebulaProperties = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend_socket_port"});
                port = (new BufferedReader(new InputStreamReader(nebulaProperties.getInputStream()))).readLine();
                Logger.debug("MumuUtils", "init window: port = " + port);
                if (TextUtils.isEmpty(port)) {
                    port = String.valueOf(defaultPort);
                }

                baseUrl = "http://127.0.0.1:" + port;
            } else {
                Process properties = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
                port = (new BufferedReader(new InputStreamReader(properties.getInputStream()))).readLine();
                Logger.debug("MumuUtils", "init emulator: port = " + port);
                if (TextUtils.isEmpty(port)) {
                    port = String.valueOf(22471);
                }

                baseUrl = "http://10.0.2.2:" + port;
            }
        } catch (IOException e) {
            // Only an IOException from starting getprop or reading its output lands here, and the
            // emulator-host default is used whichever branch was running.
            baseUrl = "http://10.0.2.2:22471";
        }

    }

    /**
     * A null fbConfig does nothing. vipLevel stays -1 unless the user, the account record for its
     * uid and that record's VIP info are all non-null. The page opens before tracking runs, and
     * any exception is printed and swallowed, so a failed open also skips the statistics event.
     */
    public static void openFeedback(Activity activity, UserInfo2 userInfo, FeedbackConfig fbConfig, String fbEntry) {
        if (fbConfig != null) {
            int vipLevel = -1;

            try {
                if (userInfo != null) {
                    UserInfo3 platformUserInfo = AccountManager.getInstance().getUserInfo(userInfo.getUid());
                    if (platformUserInfo != null) {
                        VipLevelInfo vipLevelInfo = platformUserInfo.getVipInfo();
                        if (vipLevelInfo != null) {
                            vipLevel = vipLevelInfo.getLevel();
                        }
                    }
                }

                WebPageLauncher.open((Context) activity, fbConfig.getUrl(), (HashMap) null);
                StatisticsTracker.trackFeedback(withSimulatorSuffix(fbEntry, isEmulatorMode()), vipLevel, fbConfig.getFeedbackType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The token is null when no user is logged in, and it is still sent with the config request.
     * On success the same token is attached to the config before openFeedback runs. On error a
     * fallback feedback page opens instead. The token is copied into a final local so the
     * anonymous callback can capture it.
     */
    public static void openFeedbackPage(final Activity activity, final String fbEntry) {
        final UserInfo2 userInfo = AccountManager.getInstance().getCurrentUser();
        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        final String finalToken = token;
        ApiClient.getInstance().getFeedbackConfig(token, new ApiCallback<FeedbackConfig>(activity) {
            @Override
            public void onSuccess(FeedbackConfig fbConfig) {
                if (fbConfig != null) {
                    fbConfig.setUserToken(finalToken);
                    openFeedback(activity, userInfo, fbConfig, fbEntry);
                }
            }

            @Override
            public void onError(int statusCode, String errMsg) {
                WebPageLauncher.openFeedback(activity, fbEntry);
            }
        });
    }

    /**
     * The four feedback fields are serialised into one JSON string first, then removed, so the
     * same object ends up carrying only action, command and extra, with extra holding that earlier
     * JSON as a string value. A null context sends nothing, and JSON errors are only logged.
     */
    public static void sendFeedbackCommand(Context context, String fbEntry, int platformUserId, String mumuToken, int vipLevel) {
        if (context != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("fb_entry", fbEntry);
                obj.put("platform_user_id", platformUserId);
                obj.put("mumu_token", mumuToken);
                obj.put("vip_level", vipLevel);
                String extra = obj.toString();
                obj.remove("fb_entry");
                obj.remove("platform_user_id");
                obj.remove("mumu_token");
                obj.remove("vip_level");
                obj.put("action", "remotecall");
                obj.put("command", "feedback");
                obj.put("extra", extra);
                sendCommandToWindows(context, obj);
            } catch (Exception e) {
                Logger.debug(e);
            }

        }
    }

    /**
     * Broadcasts through the application context rather than the caller's context; a null obj or
     * null application context sends nothing, and failures are only logged.
     */
    private static void sendCommandToWindows(Context context, JSONObject obj) {
        if (obj != null) {
            try {
                Context appContext = context.getApplicationContext();
                if (appContext != null) {
                    Intent intent = new Intent();
                    intent.setAction("nemu.intent.action.SEND_COMMAND_TO_WINDOWS");
                    intent.putExtra("command_content", obj.toString());
                    appContext.sendBroadcast(intent);
                }
            } catch (Exception e) {
                Logger.debug(e);
            }

        }
    }

    /**
     * Only the first argument is used; a null context, an empty array or an empty first string
     * does nothing.
     */
    public static void openUrl(Context context, String... args) {
        if (context != null && args != null && args.length != 0 && !TextUtils.isEmpty(args[0])) {
            String url;
            try {
                url = args[0];
                WebPageLauncher.open(context, url, (HashMap) null);
            } catch (Exception e) {
                Logger.debug(e);
            }

        }
    }

    /**
     * Hands the URL to the host by broadcast from the application object; openHostBrowser uses
     * this both as its direct route and as its fallback.
     */
    public static void openInHostBrowser(String url) {
        Intent intent = new Intent("com.obbedex.sdk.action.OPEN_HOST_BROWSER");
        intent.putExtra("url", url);
        MuMuApiImpl.getApplication().sendBroadcast(intent);
    }

    /**
     * When usesVaddress is true, the broadcast route is used. Otherwise a JSON message is posted
     * to baseUrl + "/player/channel" on ApiClient's executor with 3000 as both timeouts. Any
     * exception thrown there, such as a failed connection, falls back to the broadcast.
     */
    public static void openHostBrowser(String... args) {
        if (args == null || args.length == 0 || TextUtils.isEmpty(args[0])) {
            Logger.error(new Object[]{"IllegalArgumentException openHostBrowser" + args});
            return;
        }

        final String url = args[0];
        if (usesVaddress()) {
            openInHostBrowser(url);
        } else {
            ApiClient.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("sender", "nemu-android-launcher");
                        obj.put("type", "open_url");
                        obj.put("body", url);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-type", "application/json");
                        byte[] body = obj.toString().getBytes("UTF-8");
                        HttpUtils.request(1, baseUrl + "/player/channel", headers, body, 3000, 3000);
                    } catch (Exception e) {
                        openInHostBrowser(url);
                    }

                }
            });
        }

    }

    /**
     * Returns true only when the URL parses with the exact, case-sensitive scheme "mumu" and is
     * passed to WebPageLauncher. Null, empty input, other schemes or any exception give false.
     */
    public static boolean openSchemeUrl(Context context, String url) {
        try {
            if (url != null && !url.isEmpty()) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.equals("mumu")) {
                        WebPageLauncher.open(context, uri, (HashMap) null);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts an ACTION_VIEW intent for the first argument so the system chooses the handler;
     * startActivity failures such as a missing matching activity are printed and swallowed.
     */
    public static void openInnerBrowser(Context context, String... args) {
        if (context != null && args != null && args.length != 0 && !TextUtils.isEmpty(args[0])) {
            String url = args[0];

            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Logger.error(new Object[]{"IllegalArgumentException openInnerBrowser" + context + args});
        }
    }

    /**
     * True whenever DeviceInfo3.getUuid() is non-empty; only an empty uuid defers to
     * ProcessChecker.isSpecialBuild.
     */
    public static boolean isEmulatorMode() {
        if (DeviceInfo3.getUuid().isEmpty()) {
            return ProcessChecker.isSpecialBuild();
        } else {
            return true;
        }
    }

    /**
     * The property defaults to "false", and only the exact text "true" counts as enabled.
     */
    public static boolean usesVaddress() {
        return PropUtils.get("persist.tab_manager.use_vaddress", "false").equals("true");
    }
}
