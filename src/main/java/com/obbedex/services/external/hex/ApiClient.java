/*
 * Builds and sends every SDK server request: each public method names a path and its form fields,
 * and the private post merges them over commonParams, form-encodes them and queues the call on a
 * shared worker pool. On the worker, HttpUtils.request sends the body, JsonHelper maps the reply
 * text onto the class replyClassOf found for the callback, and the callback gets onFinish or
 * onException. appId, clientId, channel and deviceInfo come from init and are read under the
 * instance lock, while the base url is chosen per request from the static serverUrl or the
 * AccountManager environment. It also builds page urls and hands out a main-thread Handler.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK 账号/支付服务器的 HTTP 客户端。Every call is a form POST to getBaseUrl() + its path, carrying
 * the common parameters (app_id, client_id, channel, device_id, sdk_version and, when signed in,
 * user_token). It runs on a worker thread, maps the JSON reply onto the callback's own reply class
 * (the T of ApiCallback&lt;T&gt;, BaseResponse when the callback is raw) and calls
 * Callback2.onFinish or onException on that worker thread.
 */
public class ApiClient {

    private static final String HOST = "sdk.example";

    private static final String TEST_HOST = "sdk-test.example";

    private static final int TIMEOUT_MS = 10000;

    /**
     * Shared by every request; filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> FORM_HEADERS = new HashMap<>();

    static {
        FORM_HEADERS.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        FORM_HEADERS.put("Accept", "application/json");
    }

    /**
     * Four daemon threads, so at most four requests are in flight and the rest queue; callbacks
     * run on these threads, so UI work must go through runOnUiThread.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mumu_sdk_api");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper when the class is first loaded; getHandler shares it so callers can
     * post UI work.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still get one
     * object.
     */
    private static ApiClient instance;

    private String appId;

    private String clientId;

    private String channel;

    private ClientIdEntity deviceInfo;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static Handler getHandler() {
        return MAIN_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, keeping order with the caller; otherwise it
        // posts to the main looper and returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        // Same pool as the API requests, so long tasks here delay queued calls.
        EXECUTOR.execute(runnable);
    }

    /**
     * Must run before requests for the common fields to be filled; before it, app_id, client_id
     * and channel are null and encode leaves them out.
     */
    public synchronized void init(String appId, String clientId, String channel) {
        this.appId = appId;
        this.clientId = clientId;
        this.channel = channel;
        // Device info is taken once here; setDeviceInfo replaces it when it changes later.
        this.deviceInfo = AccountManager.getInstance().getDeviceInfo();
    }

    public synchronized void setDeviceInfo(ClientIdEntity deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * 服务器根地址 (scheme://host[:port])，设置后代替按环境选的地址，例如指向本机的替身服务；
     * MuMuApiImpl 的支付域名与埋点地址也随它。
     */
    public static String serverUrl;

    /**
     * 测试环境与正式环境由 AccountManager.init 的 debug 决定。
     */
    public String getBaseUrl() {
        // Read on the worker thread for each request, so a change to serverUrl applies to requests
        // that have not started yet.
        return serverUrl != null ? serverUrl : "https://" + getHost();
    }

    public static String getHost() {
        return serverUrl != null ? Uri.parse(serverUrl).getAuthority()
                : AccountManager.isTestEnvironment() ? TEST_HOST : HOST;
    }

    /**
     * Query string that lets a web page act for the signed-in user, e.g.
     * "app_id=7&uid=42&user_token=t".
     */
    public String getAuthParams() {
        UserInfo2 user = AccountManager.getCurrentUser();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        // With no signed-in user, uid and user_token are null and encode drops them, leaving only
        // app_id.
        params.put("uid", user != null ? String.valueOf(user.getUid()) : null);
        params.put("user_token", user != null ? user.getToken() : null);
        return encode(params);
    }

    public String getMessageUrl(int id) {
        // Built from the current base url, so it follows serverUrl and the environment like the
        // API calls do.
        return getBaseUrl() + "/h5/messages/" + id + "?" + getAuthParams();
    }

    public String getProtocolUrl() {
        return getBaseUrl() + "/h5/protocol";
    }

    public String getCoinNoticeUrl() {
        return getBaseUrl() + "/h5/notice/coin";
    }

    public String getCouponNoticeUrl() {
        return getBaseUrl() + "/h5/notice/coupon";
    }

    /**
     * The verify page of a 3001 reply, with the reply's ticket added.
     */
    public String buildVerifyUrl(String url, String ticket) {
        // A null or empty url comes back unchanged, without a ticket.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ticket", ticket);
        // Appends with & when the url already has a query: .../verify?a=1 with ticket t1 gives
        // .../verify?a=1&ticket=t1.
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    /* ---------------- 初始化与配置 ---------------- */

    public <T extends BaseResponse> void getPrivacyDialogInfo(Callback2<T> callback) {
        post("/api/v1/init/privacy", callback);
    }

    public <T extends BaseResponse> void getPopupDialog(Callback2<T> callback) {
        post("/api/v1/init/popup", callback);
    }

    public <T extends BaseResponse> void fetchServiceConfig(Callback2<T> callback) {
        post("/api/v1/config/service", callback);
    }

    public <T extends BaseResponse> void getUpgradeInfo(int versionCode, String packageName, String signMd5,
                                                        Callback2<T> callback) {
        // Numbers are sent as decimal strings, since every form value is text.
        post("/api/v1/upgrade", callback, "version_code", String.valueOf(versionCode),
                "package", packageName, "sign_md5", signMd5);
    }

    public <T extends BaseResponse> void requestQuitAd(Callback2<T> callback) {
        post("/api/v1/quit/ad", callback);
    }

    public <T extends BaseResponse> void requestPopupInfo(String appId, String token, Callback2<T> callback) {
        // app_id and user_token given here replace the common values under the same keys; a null
        // token removes user_token from the request altogether, because encode skips null values.
        post("/api/v1/ball/popup", callback, "app_id", appId, "user_token", token);
    }

    public <T extends BaseResponse> void reportNoMoreDisplay(String popupId, Callback2<T> callback) {
        post("/api/v1/popup/no_more", callback, "popup_id", popupId);
    }

    public <T extends BaseResponse> void registerDevice(Callback2<T> callback) {
        post("/api/v1/device/register", callback);
    }

    /* ---------------- 登录 ---------------- */

    public <T extends BaseResponse> void passwordLogin(String account, String password, Callback2<T> callback) {
        post("/api/v1/login/password", callback, "account", account, "password", password);
    }

    public <T extends BaseResponse> void smsLogin(String mobile, String captcha, Callback2<T> callback) {
        post("/api/v1/login/sms", callback, "mobile", mobile, "captcha", captcha);
    }

    public <T extends BaseResponse> void loginWithToken(String token, Callback2<T> callback) {
        post("/api/v1/login/token", callback, "user_token", token);
    }

    public <T extends BaseResponse> void loginBindMobile(String ticket, String mobile, String captcha,
                                                         Callback2<T> callback) {
        post("/api/v1/login/bind_mobile", callback, "ticket", ticket, "mobile", mobile, "captcha", captcha);
    }

    public <T extends BaseResponse> void loginSkipBindMobile(String ticket, Callback2<T> callback) {
        post("/api/v1/login/skip_bind_mobile", callback, "ticket", ticket);
    }

    public <T extends BaseResponse> void registerByPassword(String password, Callback2<T> callback) {
        post("/api/v1/register/password", callback, "password", password);
    }

    public <T extends BaseResponse> void logout(Callback2<T> callback) {
        post("/api/v1/logout", callback);
    }

    /**
     * Sends an SMS code for scene (e.g. mobi_change, psw_change); without a mobile the server uses
     * the account's bound one.
     */
    public <T extends BaseResponse> void sendSmsCaptcha(String mobile, String scene, Callback2<T> callback) {
        post("/api/v1/sms/send", callback, "mobile", mobile, "scene", scene);
    }

    public <T extends BaseResponse> void verifyCaptcha(String captcha, Callback2<T> callback) {
        // Passes a null mobile, which encode leaves out of the form.
        verifyCaptcha(null, captcha, callback);
    }

    public <T extends BaseResponse> void verifyCaptcha(String mobile, String captcha, Callback2<T> callback) {
        post("/api/v1/identify/sms", callback, "mobile", mobile, "captcha", captcha);
    }

    public <T extends BaseResponse> void verifyPassword(String password, String aim, Callback2<T> callback) {
        post("/api/v1/identify/password", callback, "password", password, "aim", aim);
    }

    /* ---------------- 微信 ---------------- */

    public <T extends BaseResponse> void getLoginQrcode(Callback2<T> callback) {
        post("/api/v1/wechat/login_qrcode", callback);
    }

    public <T extends BaseResponse> void getBindQrcode(String token, Callback2<T> callback) {
        post("/api/v1/wechat/bind_qrcode", callback, "user_token", token);
    }

    public <T extends BaseResponse> void getVerifyQrcode(String token, String verifyType, Callback2<T> callback) {
        post("/api/v1/wechat/verify_qrcode", callback, "user_token", token, "verify_type", verifyType);
    }

    public <T extends BaseResponse> void checkLoginResult(String ticket, Callback2<T> callback) {
        post("/api/v1/wechat/login_result", callback, "ticket", ticket);
    }

    public <T extends BaseResponse> void checkBindResult(String token, String ticket, Callback2<T> callback) {
        post("/api/v1/wechat/bind_result", callback, "user_token", token, "ticket", ticket);
    }

    public <T extends BaseResponse> void checkVerifyResult(String token, String ticket, Callback2<T> callback) {
        post("/api/v1/wechat/verify_result", callback, "user_token", token, "ticket", ticket);
    }

    public <T extends BaseResponse> void unbindWechat(String token, Callback2<T> callback) {
        post("/api/v1/wechat/unbind", callback, "user_token", token);
    }

    /* ---------------- 用户 ---------------- */

    public <T extends BaseResponse> void fetchUserInfo(int type, Callback2<T> callback) {
        post("/api/v1/user/info", callback, "type", String.valueOf(type));
    }

    public <T extends BaseResponse> void fetchWebTokens(String appId, String token, Callback2<T> callback) {
        post("/api/v1/user/web_tokens", callback, "app_id", appId, "user_token", token);
    }

    public <T extends BaseResponse> void bindMobile(String mobile, String captcha, String ticket, Callback2<T> callback) {
        post("/api/v1/user/bind_mobile", callback, "mobile", mobile, "captcha", captcha, "ticket", ticket);
    }

    public <T extends BaseResponse> void changeMobile(String mobile, String captcha, String ticket, Callback2<T> callback) {
        post("/api/v1/user/change_mobile", callback, "mobile", mobile, "captcha", captcha, "ticket", ticket);
    }

    public <T extends BaseResponse> void updatePswByPsw(String oldPassword, String password, Callback2<T> callback) {
        post("/api/v1/user/password/by_password", callback, "old_password", oldPassword, "password", password);
    }

    public <T extends BaseResponse> void updatePswBySms(String captcha, String password, Callback2<T> callback) {
        post("/api/v1/user/password/by_sms", callback, "captcha", captcha, "password", password);
    }

    public <T extends BaseResponse> void forgetPsw(String mobile, String captcha, String password, Callback2<T> callback) {
        post("/api/v1/user/password/forget", callback, "mobile", mobile, "captcha", captcha, "password", password);
    }

    public <T extends BaseResponse> void updatePswByWechat(String wechatToken, String ticket, String password,
                                                           Callback2<T> callback) {
        post("/api/v1/user/password/by_wechat", callback, "wechat_token", wechatToken, "ticket", ticket,
                "password", password);
    }

    public <T extends BaseResponse> void updatePayPsw(String ticket, String password, Callback2<T> callback) {
        post("/api/v1/user/pay_password", callback, "ticket", ticket, "pay_password", password);
    }

    public <T extends BaseResponse> void sendFeedback(String content, String mobile, Callback2<T> callback) {
        post("/api/v1/feedback", callback, "content", content, "mobile", mobile);
    }

    public <T extends BaseResponse> void getFeedbackConfig(String token, Callback2<T> callback) {
        post("/api/v1/feedback/config", callback, "user_token", token);
    }

    /**
     * direction 1 asks for messages newer than id, 2 for older ones.
     */
    public <T extends BaseResponse> void fetchMessages(int id, int direction, Callback2<T> callback) {
        post("/api/v1/messages", callback, "id", String.valueOf(id), "direction", String.valueOf(direction));
    }

    /**
     * 在线心跳，登录期间每分钟一次。
     */
    public <T extends BaseResponse> void heartbeat(String uid, String gameUserToken, Callback2<T> callback) {
        post("/api/v1/user/heartbeat", callback, "uid", uid, "game_user_token", gameUserToken);
    }

    /* ---------------- 防沉迷 ---------------- */

    /**
     * onlineTime 单位：毫秒
     */
    public <T extends BaseResponse> void reportOnlineTime(String userToken, String extInfo, long onlineTime,
                                                          Callback2<T> callback) {
        post("/api/v1/screen_time/report", callback, "user_token", userToken, "ext_info", extInfo,
                "online_time", String.valueOf(onlineTime));
    }

    /**
     * price 单位：分
     */
    public <T extends BaseResponse> void checkConsumeLimit(String userToken, String comment, int price,
                                                           Callback2<T> callback) {
        post("/api/v1/screen_time/consume", callback, "user_token", userToken, "comment", comment,
                "price", String.valueOf(price));
    }

    /* ---------------- 支付与钱包 ---------------- */

    public <T extends BaseResponse> void requestPayMethods(int payType, Callback2<T> callback) {
        post("/api/v1/pay/methods", callback, "pay_type", String.valueOf(payType));
    }

    public <T extends BaseResponse> void queryCoupons(int amount, int payType, Callback2<T> callback) {
        post("/api/v1/pay/coupons", callback, "amount", String.valueOf(amount), "pay_type", String.valueOf(payType));
    }

    public <T extends BaseResponse> void requestCoupons(int price, String couponId, Callback2<T> callback) {
        post("/api/v1/pay/coupon_list", callback, "price", String.valueOf(price), "user_coupon_id", couponId);
    }

    public <T extends BaseResponse> void queryCoinBalance(String orderId, int amount, int payType, Callback2<T> callback) {
        post("/api/v1/pay/coin_balance", callback, "orderid", orderId, "amount", String.valueOf(amount),
                "pay_type", String.valueOf(payType));
    }

    /**
     * couponCode and providerId (the gift-card JSON) may be "".
     */
    public <T extends BaseResponse> void submitPayCheck(String orderId, String couponCode, int price, int payType,
                                                        String payMethod, String providerId, Callback2<T> callback) {
        // Empty strings are not null, so couponCode and providerId of "" are still sent as empty
        // fields.
        post("/api/v1/pay/check", callback, "orderid", orderId, "coupon_code", couponCode,
                "price", String.valueOf(price), "pay_type", String.valueOf(payType), "pay_method", payMethod,
                "provider_id", providerId);
    }

    /**
     * 购买平台币：amount 元，coins 个，choiceId 为所选档位。
     */
    public <T extends BaseResponse> void createPayOrder(double amount, int coins, int choiceId, Callback2<T> callback) {
        // String.valueOf on a double gives Java's decimal form, so an amount of 6 is sent as 6.0.
        post("/api/v1/coin/order", callback, "amount", String.valueOf(amount), "coins", String.valueOf(coins),
                "choice_id", String.valueOf(choiceId));
    }

    /**
     * 平台币与现金混合支付的订单：coinAmount 个平台币，其余 orderFee (分) 由现金支付。
     */
    public <T extends BaseResponse> void createPayOrder(int orderFee, int coinAmount, String orderId, String productId,
                                                        String productName, int productCount, float price,
                                                        String extra, String roleId, String serverId,
                                                        String couponCode, String password, Callback2<T> callback) {
        post("/api/v1/pay/mix_order", callback, "order_fee", String.valueOf(orderFee),
                "coin_amount", String.valueOf(coinAmount), "orderid", orderId, "productid", productId,
                "product_name", productName, "product_count", String.valueOf(productCount),
                "price", String.valueOf(price), "extra", extra, "roleid", roleId, "serverid", serverId,
                "coupon_code", couponCode, "pay_password", password);
    }

    /**
     * 全部用平台币支付。
     */
    public <T extends BaseResponse> void payWithCoin(int coinAmount, String password, String orderId, String productId,
                                                     String productName, int productCount, float price, String extra,
                                                     String roleId, String serverId, String couponCode,
                                                     Callback2<T> callback) {
        post("/api/v1/pay/coin", callback, "coin_amount", String.valueOf(coinAmount), "pay_password", password,
                "orderid", orderId, "productid", productId, "product_name", productName,
                "product_count", String.valueOf(productCount), "price", String.valueOf(price), "extra", extra,
                "roleid", roleId, "serverid", serverId, "coupon_code", couponCode);
    }

    public <T extends BaseResponse> void queryCoinOrder(String orderId, Callback2<T> callback) {
        post("/api/v1/pay/coin_order", callback, "orderid", orderId);
    }

    public <T extends BaseResponse> void getCoinRecords(int offset, int limit, Callback2<T> callback) {
        post("/api/v1/wallet/coin_records", callback, "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public <T extends BaseResponse> void getOrderRecords(int offset, int limit, Callback2<T> callback) {
        post("/api/v1/wallet/order_records", callback, "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public <T extends BaseResponse> void fetchWallet(Callback2<T> callback) {
        post("/api/v1/wallet", callback);
    }

    public <T extends BaseResponse> void fetchCoinWallet(Callback2<T> callback) {
        post("/api/v1/wallet/coin", callback);
    }

    public <T extends BaseResponse> void fetchCoupons(Callback2<T> callback) {
        post("/api/v1/wallet/coupons", callback);
    }

    public <T extends BaseResponse> void exchangeCoupon(String code, Callback2<T> callback) {
        post("/api/v1/wallet/coupon/exchange", callback, "code", code);
    }

    /* ---------------- 请求 ---------------- */

    /**
     * keyValues are name, value pairs; a null value leaves its name out.
     */
    private <T extends BaseResponse> void post(final String path, final Callback2<T> callback,
                                               String... keyValues) {
        // Per-call fields go after the common ones in insertion order; a key already present keeps
        // its place but takes the new value.
        final Map<String, String> params = commonParams();
        // Walks name, value pairs; an odd trailing name without a value is ignored.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Resolved on the caller thread, before the request is queued.
        final Class<?> replyClass = replyClassOf(callback);
        execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                T reply;
                try {
                    // HttpUtils.request does the network call on this worker thread; any failure
                    // it throws lands in the catch below.
                    String body = HttpUtils.request(HttpUtils.POST, getBaseUrl() + path, FORM_HEADERS,
                            encode(params).getBytes("UTF-8"), TIMEOUT_MS, TIMEOUT_MS);
                    // The cast is unchecked; the object's class is whichever class replyClassOf
                    // picked.
                    reply = (T) JsonHelper.fromJson(body, replyClass);
                    if (reply == null) {
                        // A null mapping counts as a failure, so onFinish never receives null.
                        throw new IOException("bad reply of " + path + ": " + body);
                    }
                } catch (Exception e) {
                    // Network, encoding and mapping errors all go to onException; onFinish is
                    // called outside the try, so an exception it throws is not turned into
                    // onException.
                    Logger.error("api " + path + " fail: " + e);
                    if (callback != null) {
                        callback.onException(e);
                    }
                    return;
                }
                // A null callback makes the call fire-and-forget: the reply is parsed and dropped.
                if (callback != null) {
                    callback.onFinish(reply);
                }
            }
        });
    }

    /**
     * Synchronized with init and setDeviceInfo so a request never sees a half-updated set of
     * fields.
     */
    private synchronized Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("client_id", clientId);
        params.put("channel", channel);
        params.put("sdk_version", MuMuApi.SETTING_VERSION);
        params.put("device_id", deviceInfo != null ? deviceInfo.deviceId : null);
        UserInfo2 user = AccountManager.getCurrentUser();
        // user_token is added only for a signed-in user; a user object that is not logged in sends
        // none.
        if (user != null && user.isLogin()) {
            params.put("user_token", user.getToken());
        }
        return params;
    }

    /**
     * URLEncoder form encoding turns spaces into +, and pairs with a null value are skipped: {a:"x
     * y", b:null, c:"1"} gives a=x+y&c=1.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The reply class a callback expects: the type argument its class binds to Callback2's T,
     * followed through subclasses such as ApiCallback&lt;UserSession&gt;. A raw callback gets
     * BaseResponse.
     */
    static Class<?> replyClassOf(Object callback) {
        // A null callback still gets BaseResponse, so the reply is parsed even though nobody
        // receives it.
        if (callback == null) {
            return BaseResponse.class;
        }
        // Maps each type parameter seen so far to what a subclass bound it to, so a variable
        // passed up the hierarchy can be traced back to a concrete class.
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        // Walks from the callback's own class up the superclass chain, looking at each class's
        // generic superclass and direct interfaces; interfaces that reach Callback2 only through
        // other interfaces are not followed.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] supers = new Type[c.getGenericInterfaces().length + 1];
            supers[0] = c.getGenericSuperclass();
            System.arraycopy(c.getGenericInterfaces(), 0, supers, 1, supers.length - 1);
            for (Type type : supers) {
                if (!(type instanceof ParameterizedType)) {
                    continue;
                }
                ParameterizedType pt = (ParameterizedType) type;
                Class<?> raw = (Class<?>) pt.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    // Trace for MyCallback extends ApiCallback<UserSession>, where ApiCallback<T>
                    // implements Callback2<T>: the first pass binds ApiCallback's T to
                    // UserSession; the next pass sees Callback2<T>, follows T to UserSession and
                    // binds Callback2's T to it.
                    while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
                if (raw == Callback2.class) {
                    Type arg = bindings.get(vars[0]);
                    // A parameterized reply such as Page<Item> is reduced to its raw class Page,
                    // so the type argument is not used for mapping.
                    if (arg instanceof ParameterizedType) {
                        arg = ((ParameterizedType) arg).getRawType();
                    }
                    // A binding that is still a type variable, a wildcard or a class outside
                    // BaseResponse falls back to BaseResponse.
                    if (arg instanceof Class && BaseResponse.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                    return BaseResponse.class;
                }
            }
        }
        return BaseResponse.class;
    }
}
