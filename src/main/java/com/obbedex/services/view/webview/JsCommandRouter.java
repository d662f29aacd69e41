package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ActivityUtils;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.DeviceInfoResponse;
import com.obbedex.services.external.hex.ProcessChecker;
import com.obbedex.services.external.hex.JsonHelper;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PayRequest;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.WebTokenResponse;

import java.util.ArrayList;

/**
 * SDK 预定义 JS Bridge 命令分发器。
 *
 * <p>处理 {@code mumu_sdk://} scheme 的内部指令，如支付、设置、消息中心、
 * 反馈、获取 Cookie、获取设备信息等。</p>
 *
 * <p>支持的指令：</p>
 * <ul>
 *   <li>{@code mumu_sdk://pay} — 支付</li>
 *   <li>{@code mumu_sdk://setting} — 打开设置</li>
 *   <li>{@code mumu_sdk://message} — 打开消息中心</li>
 *   <li>{@code mumu_sdk://feedback} — 打开反馈页</li>
 *   <li>{@code mumu_sdk://get_cookies} — 获取 Cookie</li>
 *   <li>{@code mumu_sdk://get_device_info} — 获取设备信息</li>
 * </ul>
 */
public final class JsCommandRouter {

    private final JsCommandCallback delegate;
    /**
     * Used to find the Activity for the cookie request and to load the success message;
     * buildSuccessResponse accepts null here and then leaves msg unset.
     */
    private final Context context;

    public JsCommandRouter(Context context, JsCommandCallback delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * 处理 JS Prompt 中可能的 {@code mumu_sdk://} 指令。
     *
     * @return true 表示该消息已被消费（无论成功失败），false 表示非 SDK 指令
     */
    public boolean handleCommand(WebView webView, String origin, String message,
            String defaultValue, JsPromptResult result) {

        // Empty or null messages are treated as ordinary prompts, not SDK commands, so they are
        // left to the next handler.
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        Uri uri = Uri.parse(message);
        if (uri == null || !"mumu_sdk".equals(uri.getScheme())) {
            return false;
        }
        String authority = uri.getHost();
        if (authority == null) {
            return false;
        }
        Logger.debug(new Object[]{"JsCmd:" + authority});
        switch (authority) {
            case "pay":
                // mumu_sdk://pay — 支付
                PayRequest args = new PayRequest(uri);
                // If the delegate accepts the payment, it becomes responsible for confirming
                // result; if it refuses, the router answers at once with the pay error JSON (code
                // -1).
                if (!delegate.hostPay(args, result)) {
                    result.confirm(buildErrorResponse("pay"));
                }
                return true;

            case "setting":
                // mumu_sdk://setting — 打开设置页
                result.confirm(buildSuccessResponse());
                // Navigation starts only after the prompt has been confirmed with success, so the
                // page's blocking prompt() call returns without waiting for the settings page.
                delegate.goToSettingPage();
                return true;

            case "message":
                // mumu_sdk://message — 打开消息中心
                result.confirm(buildSuccessResponse());
                delegate.goToMessagePage();
                return true;

            // The prompt is confirmed with an empty string rather than JSON, and a missing or
            // empty fb_entry falls back to the fixed default label.
            case "feedback":
                // mumu_sdk://feedback?fb_entry=xxx — 打开反馈页
                result.confirm("");
                String entry = uri.getQueryParameter("fb_entry");
                if (entry == null || entry.isEmpty()) {
                    entry = "SDK活动";
                }
                delegate.goToFeedbackPage(entry);
                return true;

            case "get_cookies":
                // mumu_sdk://get_cookies — 获取 Cookie
                handleGetCookies(result);
                // True is returned immediately, although the answer comes later from the network
                // callback; the prompt stays pending until then.
                return true;

            case "get_device_info":
                // mumu_sdk://get_device_info — 获取设备信息
                DeviceInfoResponse deviceInfo = new DeviceInfoResponse();
                // from is 1 when ProcessChecker.isLibcX86() is true and 2 otherwise; version is
                // the same string that WebViewJsBridge.buildSdkConfig injects into the script.
                deviceInfo.from = ProcessChecker.isLibcX86() ? 1 : 2;
                deviceInfo.version = "3.2.44";
                result.confirm(JsonHelper.toJson(deviceInfo));
                return true;

            default:
                // Unknown hosts under the mumu_sdk scheme are not consumed, so WebViewJsBridge
                // passes the prompt on to its own delegate.
                return false;
        }
    }

    // ======== 内部处理方法 ========

    /**
     * mumu_sdk://get_cookies — 获取 Web Token。
     * 异步调用 API，成功后将 Cookie 同步到 WebView 并返回 JSON 给 JS。
     */
    private void handleGetCookies(JsPromptResult result) {
        // The request needs both an Activity for the ApiCallback and a logged-in user; without
        // either, the prompt is answered with the get_cookies error before any request is made.
        Activity activity = ActivityUtils.fromContext(this.context);
        UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (activity == null || userInfo == null) {
            result.confirm(buildErrorResponse("get_cookies"));
            return;
        }

        ApiClient.getInstance().fetchWebTokens(
                AccountManager.getInstance().getAppId(),
                AccountManager.getCurrentUser().getToken(),
                new ApiCallback<WebTokenResponse>(activity) {
                    @Override
                    public void onSuccess(WebTokenResponse response) {
                        if (response == null || response.web_tokens == null || response.web_tokens.isEmpty()) {
                            result.confirm(buildErrorResponse("get_cookies"));
                            return;
                        }
                        // 同步 Cookie 到 WebView
                        for (int i = 0; i < response.web_tokens.size(); i++) {
                            // Each token is synced alone, as a one-element list for its own
                            // domain, so two tokens for domains a and b give two syncCookie calls.
                            // Tokens without a domain, or tokens seen while MuMuApiImpl has no
                            // instance, are not synced but are still part of the JSON reply.
                            ArrayList<String> cookieList = new ArrayList<>();
                            WebTokenResponse.WebToken token = response.web_tokens.get(i);
                            cookieList.add(token.all);
                            if (!TextUtils.isEmpty(token.domain)
                                    && MuMuApiImpl.getInstance() != null) {
                                MuMuApiImpl.getInstance().syncCookie(
                                        activity, token.domain, cookieList);
                            }
                        }
                        // 返回结果给 JS
                        String json = JsonHelper.toJson(response);
                        // The whole response, not just the cookie strings, is serialized back to
                        // JS; an empty serialization is reported as the get_cookies error.
                        if (!TextUtils.isEmpty(json)) {
                            result.confirm(json);
                        } else {
                            result.confirm(buildErrorResponse("get_cookies"));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Request errors still confirm the prompt, with code -2, so the pending
                        // prompt() call returns.
                        result.confirm(buildErrorResponse("get_cookies"));
                    }
                });
    }

    /**
     * 向 JS 返回结果码。
     * @param result JS Prompt 结果
     * @param errorCode 错误码，0 为成功（附带成功提示）；非 0 为失败
     */
    public static void confirmResult(JsPromptResult result, int errorCode) {
        // Lets callers that answer a prompt themselves send a bare code. An errorCode of 0 adds
        // the localized success text taken from the application, and any other code is sent
        // without msg.
        BaseResponse response = new BaseResponse();
        response.code = errorCode;
        if (errorCode == 0) {
            response.msg = MuMuApiImpl.getApplication().getString(ResourceIds.getResourceId("string", "mumu_sdk_handle_success"));
        }
        result.confirm(JsonHelper.toJson(response));
    }

    /**
     * Leaves code at the BaseResponse default and fills msg from the router's context.
     */
    private String buildSuccessResponse() {
        BaseResponse response = new BaseResponse();
        if (this.context != null) {
            response.msg = this.context.getString(ResourceIds.getResourceId("string", "mumu_sdk_handle_success"));
        }
        return JsonHelper.toJson(response);
    }

    /**
     * Maps the action to a fixed negative code: pay -1, get_cookies -2, setting -3, unKnow -4,
     * message -5. Any other action, feedback included, keeps the BaseResponse default code.
     */
    private String buildErrorResponse(String action) {
        BaseResponse response = new BaseResponse();
        if ("pay".equals(action)) {
            response.code = -1;
        } else if ("get_cookies".equals(action)) {
            response.code = -2;
        } else if ("setting".equals(action)) {
            response.code = -3;
        } else if ("unKnow".equals(action)) {
            response.code = -4;
        } else if ("message".equals(action)) {
            response.code = -5;
        }
        return JsonHelper.toJson(response);
    }
}
