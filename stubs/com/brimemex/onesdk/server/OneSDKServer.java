// Stand-in for the OneSDK server (login, order, minor-order tips, channel user info, account
// cancellation check and withdraw; its real host is a placeholder, tests point DownloadParams at
// url() through the "oneSdk.coreDomain" entry of oneSDKConfig.json). Every request is a signed form
// post (see SignedFormServer). Login issues a OneSDK uid per channel uid and a new token per login;
// where a test links the channel's account server (checkChannelTokens), a channel token it does not
// know is refused;
// an order needs that uid's current token; an account a test has put into cancellation answers
// login with 9009 and a temp token, which the check and withdraw calls accept until withdrawn. A
// uid a test marks as minor gets status 1 with tips from the minor-order check.
package com.brimemex.onesdk.server;

import com.brimemex.fatigue.server.SignedFormServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

public class OneSDKServer extends SignedFormServer {
    public static final String LOGIN = "/sdkapi/login";
    public static final String ORDER = "/sdkapi/order/create";
    public static final String CHANNEL_USER_INFO = "/sdkapi/user/channelInfo";
    public static final String MINOR_TIPS = "/newapi/order/minorTips";
    public static final String CANCELLATION_CHECK = "/newapi/cancellation/check";
    public static final String CANCELLATION_CANCEL = "/newapi/cancellation/cancel";

    private final Map<String, Account> byChannelUid = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Set<String> minors = new HashSet<>();
    private int nextUid = 100001;
    private BiPredicate<String, String> channelTokens;

    private static class Account {
        String uid;
        String token;
        long lastLogin;
        String tempToken;
        String cancellationId;
        Map<String, String> channelInfo;
    }

    public OneSDKServer(String appKey) throws IOException {
        super(appKey, LOGIN, ORDER, CHANNEL_USER_INFO, MINOR_TIPS, CANCELLATION_CHECK, CANCELLATION_CANCEL);
    }

    /** The user of channelUid asks to cancel the account; later logins answer 9009 until withdrawn. */
    public synchronized void requestCancellation(String channelUid) {
        account(channelUid).cancellationId = "C" + UUID.randomUUID();
    }

    /** Logins are checked with the channel's account server: whether it issued (channel uid, channel token). */
    public synchronized void checkChannelTokens(BiPredicate<String, String> accountServer) {
        channelTokens = accountServer;
    }

    public synchronized void setMinor(String uid) {
        minors.add(uid);
    }

    /** The order with this OneSDK order id (its form params), or null. */
    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    /** The channel user info last stored for a OneSDK uid, or null. */
    public synchronized Map<String, String> channelUserInfo(String uid) {
        Account account = byUid.get(uid);
        return account == null ? null : account.channelInfo;
    }

    private Account account(String channelUid) {
        Account account = byChannelUid.get(channelUid);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            byChannelUid.put(channelUid, account);
            byUid.put(account.uid, account);
        }
        return account;
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, String ip) throws Exception {
        if (LOGIN.equals(path)) {
            return login(params.get("channelUid"), params.get("channelToken"), ip);
        }
        String uid = params.containsKey("uid") ? params.get("uid") : params.get("userId");
        Account account = byUid.get(uid);
        if (account == null) {
            return error(9001, "用户不存在");
        }
        if (CANCELLATION_CHECK.equals(path) || CANCELLATION_CANCEL.equals(path)) {
            if (account.cancellationId == null || !params.get("tempToken").equals(account.tempToken)) {
                return error(9010, "注销凭证已失效");
            }
            if (CANCELLATION_CHECK.equals(path)) {
                return ok("result", new JSONObject().put("cancellationId", account.cancellationId).put("userId", uid)
                        .put("cancelable", "1").put("msg", "账号正在注销中，撤回注销后可继续登录"));
            }
            if (!account.cancellationId.equals(params.get("cancellationId"))) {
                return error(9011, "注销申请不存在");
            }
            account.cancellationId = null;
            account.tempToken = null;
            return ok("message", "已撤回注销");
        }
        if (CHANNEL_USER_INFO.equals(path)) {
            account.channelInfo = params;
            return ok("msg", "success");
        }
        if (account.token == null || !account.token.equals(params.get("token"))) {
            return error(9002, "登录已失效，请重新登录");
        }
        if (MINOR_TIPS.equals(path)) {
            boolean minor = minors.contains(uid);
            return ok("result", new JSONObject().put("userId", uid).put("status", minor ? "1" : "0")
                    .put("tips", minor ? "未成年人暂不支持充值" : ""));
        }
        if (Integer.parseInt(params.get("amount")) <= 0 || params.get("appOrder").isEmpty()) {
            return error(9003, "订单参数错误");
        }
        String orderId = "O" + (orders.size() + 1);
        orders.put(orderId, params);
        return ok("orderId", orderId).put("extraOne", new JSONObject().put("notifyUrl", url() + "/sdkapi/order/notify"));
    }

    private JSONObject login(String channelUid, String channelToken, String ip) throws Exception {
        if (channelUid == null || channelUid.isEmpty() || channelToken == null || channelToken.isEmpty()) {
            return new JSONObject().put("code", 9004).put("msg", "渠道登录信息为空");
        }
        if (channelTokens != null && !channelTokens.test(channelUid, channelToken)) {
            return new JSONObject().put("code", 9005).put("msg", "渠道登录已失效");
        }
        Account account = account(channelUid);
        if (account.cancellationId != null) {
            account.tempToken = UUID.randomUUID().toString();
            return new JSONObject().put("code", 9009).put("msg", "账号正在注销中").put("uid", account.uid)
                    .put("extraOne", new JSONObject().put("oneTempToken", account.tempToken).put("userIp", ip));
        }
        long prevLogin = account.lastLogin;
        account.lastLogin = System.currentTimeMillis();
        account.token = UUID.randomUUID().toString();
        return ok("uid", account.uid).put("token", account.token).put("extraOne", new JSONObject()
                .put("oneNewUserFlag", prevLogin == 0 ? 1 : 0).put("prevLoginTime", prevLogin).put("userIp", ip));
    }

    private static JSONObject ok(String key, Object value) throws Exception {
        return new JSONObject().put("code", 0).put(key, value);
    }
}
