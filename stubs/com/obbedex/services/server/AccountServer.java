// Stand-in for the account server of the account/pay SDK (com.obbedex.services; its real host is a
// placeholder). hex.ApiClient posts x-www-form-urlencoded forms (with the common fields app_id,
// client_id, channel, sdk_version, device_id and, when signed in, user_token) to paths under one
// base URL; tests point ApiClient.serverUrl at url(), and the pay host and the analytics URL
// (/sa) follow it. An in-process JDK HttpServer on 127.0.0.1 with a free port. Every answer is
// JSON with code (0 = done, else one of ApiCallback's codes) and msg, plus the fields the callers
// read. State is kept in memory.
//
// Adding an operation: one handler per path in `operations`; register it in the constructor with
// on(path, handler) and keep its state in plain fields beside the ones below.
//
// Accounts: SMS codes are kept and printed (smsCode gives the last one sent to a mobile) and used
// once; an SMS login creates the account of a new mobile. A login answers the session (tokens, game
// user, flags); an account a test marked for second verification answers 3001 with the verify page
// instead, whose confirm gives the session. WeChat is an outside sign-in service: a QR code waits
// (1302) until a test scans it as a WeChat user (scanQrcode) or lets it expire (expireQrcode).
//
// User center: the signed-in account's profile and menu, mobile binding and change (with the
// ticket of an identity check and an SMS code to the new mobile), pay password, WeChat unbind,
// feedback, messages (sendMessage), web tokens, and the wallet over the pay state (Mu币, coupons):
// tabs, Mu币 choices, coupons and exchange codes a test added (addCouponCode, each used once).
// Popups a device asked not to show again are kept.
package com.obbedex.services.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AccountServer implements Closeable {
    public static final String PRIVACY = "/api/v1/init/privacy";
    public static final String DEVICE_REGISTER = "/api/v1/device/register";
    public static final String SERVICE_CONFIG = "/api/v1/config/service";
    public static final String UPGRADE = "/api/v1/upgrade";
    public static final String ANALYTICS = "/sa";
    public static final String SMS_SEND = "/api/v1/sms/send";
    public static final String LOGIN_SMS = "/api/v1/login/sms";
    public static final String LOGIN_PASSWORD = "/api/v1/login/password";
    public static final String LOGIN_TOKEN = "/api/v1/login/token";
    public static final String LOGIN_BIND_MOBILE = "/api/v1/login/bind_mobile";
    public static final String LOGIN_SKIP_BIND_MOBILE = "/api/v1/login/skip_bind_mobile";
    public static final String REGISTER_PASSWORD = "/api/v1/register/password";
    public static final String LOGOUT = "/api/v1/logout";
    public static final String IDENTIFY_SMS = "/api/v1/identify/sms";
    public static final String IDENTIFY_PASSWORD = "/api/v1/identify/password";
    public static final String PASSWORD_BY_PASSWORD = "/api/v1/user/password/by_password";
    public static final String PASSWORD_BY_SMS = "/api/v1/user/password/by_sms";
    public static final String PASSWORD_FORGET = "/api/v1/user/password/forget";
    public static final String PASSWORD_BY_WECHAT = "/api/v1/user/password/by_wechat";
    public static final String WECHAT_LOGIN_QRCODE = "/api/v1/wechat/login_qrcode";
    public static final String WECHAT_BIND_QRCODE = "/api/v1/wechat/bind_qrcode";
    public static final String WECHAT_VERIFY_QRCODE = "/api/v1/wechat/verify_qrcode";
    public static final String WECHAT_LOGIN_RESULT = "/api/v1/wechat/login_result";
    public static final String WECHAT_BIND_RESULT = "/api/v1/wechat/bind_result";
    public static final String WECHAT_VERIFY_RESULT = "/api/v1/wechat/verify_result";
    public static final String VERIFY_CONFIRM = "/api/v1/verify/confirm";
    /** The second verification page (GET, ticket in the query) and the QR images (GET). */
    public static final String VERIFY_PAGE = "/h5/verify";
    public static final String QRCODE_IMAGE = "/wechat/qrcode/";
    public static final String QUIT_AD = "/api/v1/quit/ad";
    public static final String BALL_POPUP = "/api/v1/ball/popup";
    public static final String HEARTBEAT = "/api/v1/user/heartbeat";
    public static final String SCREEN_TIME_REPORT = "/api/v1/screen_time/report";
    public static final String CONSUME_LIMIT = "/api/v1/screen_time/consume";
    /** The most a minor may pay at once, in yuan. */
    public static final double MINOR_PAYMENT_LIMIT = 50;
    /** The package of the newest build (GET, Range "bytes=N-" continues a download). */
    public static final String UPGRADE_FILE = "/download/upgrade.apk";
    // user center
    public static final String POPUP_NO_MORE = "/api/v1/popup/no_more";
    public static final String USER_INFO = "/api/v1/user/info";
    public static final String BIND_MOBILE = "/api/v1/user/bind_mobile";
    public static final String CHANGE_MOBILE = "/api/v1/user/change_mobile";
    public static final String PAY_PASSWORD = "/api/v1/user/pay_password";
    public static final String WEB_TOKENS = "/api/v1/user/web_tokens";
    public static final String WECHAT_UNBIND = "/api/v1/wechat/unbind";
    public static final String FEEDBACK = "/api/v1/feedback";
    public static final String FEEDBACK_CONFIG = "/api/v1/feedback/config";
    public static final String MESSAGES = "/api/v1/messages";
    public static final String WALLET = "/api/v1/wallet";
    public static final String WALLET_COIN = "/api/v1/wallet/coin";
    public static final String WALLET_COUPONS = "/api/v1/wallet/coupons";
    public static final String COUPON_EXCHANGE = "/api/v1/wallet/coupon/exchange";

    /** Answers one request: the form fields it carried (the body as "body" for JSON posts). */
    public interface Handler {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> operations = new HashMap<>();

    // privacy text: its page, its content and when it last changed (0 = none published)
    private String privacyUrl;
    private String privacyContent;
    private long privacyChangedAt;
    // registered devices: device id -> device key
    private final Map<String, String> devices = new HashMap<>();
    // service config handed to signed-in clients
    private String contacts = "客服 QQ 4001";
    private String feedbackUrl = "http://127.0.0.1/feedback";
    private int eventReportIntervalSeconds = 600;
    private int onlineIntervalSeconds = 300;
    // newest published app build (0 = none), so older builds are told to update, and its package
    private int latestVersionCode;
    private String latestVersionName;
    private String upgradeTips;
    private byte[] upgradeFile;
    private String upgradeMd5;
    // ads of the quit dialog: link and image of each
    private final JSONArray quitAds = new JSONArray();
    // bubble tips of the floating ball
    private final JSONArray ballTips = new JSONArray();
    // anti-addiction by uid: play time a minor has left today (adults have none), online time
    // reported, heartbeats received
    private final Map<Integer, Long> minorTimeLeftMs = new HashMap<>();
    private final Map<Integer, Long> reportedOnlineMs = new HashMap<>();
    private final Map<Integer, Integer> heartbeats = new HashMap<>();
    // analytics events received
    private final List<JSONObject> events = new ArrayList<>();
    // pay, per account uid: Mu币 (1 = 1 分), pay password and its wrong tries, coupons
    // {user_coupon_id, title, par_value, min_charge} in 分, Mu币 records and orders for the bill
    // lists; coin-paid orders and coin purchases by order id; gift cards {card_id, card_name,
    // card_balance, valid_end_time} in 分 that only a test gives
    private final Map<Integer, Integer> coins = new HashMap<>();
    private final Map<Integer, String> payPasswords = new HashMap<>();
    private final Map<Integer, Integer> payPasswordErrors = new HashMap<>();
    private final Map<Integer, List<JSONObject>> coupons = new HashMap<>();
    private final Map<Integer, List<JSONObject>> giftCards = new HashMap<>();
    private final Map<Integer, List<JSONObject>> coinRecords = new HashMap<>();
    private final Map<Integer, List<JSONObject>> orderRecords = new HashMap<>();
    private final Map<String, JSONObject> payOrders = new HashMap<>();
    private final int coinsPerYuan = 100;
    // the path of every request, in order
    private final List<String> received = new ArrayList<>();
    // accounts by uid; the last SMS code sent to each mobile (used once)
    private final Map<Integer, Account> accounts = new HashMap<>();
    private int nextUid = 100001;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    // one-time tickets (registration, identity checks, second verification) -> the account
    private final Map<String, Account> tickets = new HashMap<>();
    // mobiles whose next login needs the second verification
    private final Set<String> verifyMobiles = new HashSet<>();
    // WeChat QR codes by ticket, and the newest one
    private final Map<String, Qrcode> qrcodes = new HashMap<>();
    private Qrcode lastQrcode;

    private static class Account {
        final int uid;
        String mobile;
        String password;
        String wechat;
        String token;
        final String platformToken = UUID.randomUUID().toString();
        String gameToken; // of the game user, from the last session answered
        boolean fresh = true; // until its first session is answered
        // user center
        final List<JSONObject> messages = new ArrayList<>(); // newest first
        final List<String> feedback = new ArrayList<>();

        Account(int uid) {
            this.uid = uid;
        }
    }

    private static class Qrcode {
        final String ticket = UUID.randomUUID().toString();
        final Account account; // the signed-in account of a bind or verify code
        String scannedBy;
        boolean expired;

        Qrcode(Account account) {
            this.account = account;
        }
    }
    // user center: popups a device asked not to show again (device id -> popup ids); the price
    // list of Mu币 (yuan); exchange codes -> the coupon they give; message numbers
    private final Map<String, Set<String>> hiddenPopups = new HashMap<>();
    private static final int[] COIN_PRICES = {6, 30, 68, 128};
    private final Map<String, JSONObject> couponCodes = new HashMap<>();
    private int nextMessageId = 1;

    public AccountServer() throws IOException {
        on(PRIVACY, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("last_show_time", privacyChangedAt).put("privacy_url", privacyUrl)
                        .put("content", privacyContent);
            }
        });
        on(DEVICE_REGISTER, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String id = UUID.randomUUID().toString();
                String key = UUID.randomUUID().toString().replace("-", "");
                devices.put(id, key);
                return ok().put("device_id", id).put("device_key", key);
            }
        });
        on(SERVICE_CONFIG, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                JSONObject feedback = new JSONObject().put("type", "web").put("content", feedbackUrl);
                return ok().put("online_interval", onlineIntervalSeconds).put("config", new JSONObject()
                        .put("feedback", feedback).put("contacts", contacts)
                        .put("event_report_interval", eventReportIntervalSeconds));
            }
        });
        on(UPGRADE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                if (latestVersionCode <= Integer.parseInt(form.get("version_code"))) {
                    return ok().put("need_update", false);
                }
                return ok().put("need_update", true).put("upgrade_info", new JSONObject()
                        .put("url", url() + UPGRADE_FILE).put("size", upgradeFile.length).put("md5", upgradeMd5)
                        .put("version", latestVersionName).put("tips", upgradeTips));
            }
        });
        on(ANALYTICS, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                JSONArray batch = new JSONArray(form.get("body"));
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
                return ok();
            }
        });
        // user center
        on(POPUP_NO_MORE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                popupsHiddenBy(form.get("device_id")).add(form.get("popup_id"));
                return ok();
            }
        });
        on(USER_INFO, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                int unread = 0;
                for (JSONObject message : account.messages) {
                    unread += message.getInt("show_redot") == 2 ? 1 : 0;
                }
                JSONArray items = new JSONArray()
                        .put(menuItem("wallet", "钱包", 0, 0))
                        .put(menuItem("coupon", "点券", listOf(coupons, account.uid).size(), 0))
                        .put(menuItem("my_message", "消息", 0, unread))
                        .put(menuItem("gift", "礼包", 0, 0))
                        .put(menuItem("feedback", "意见反馈", 0, 0));
                if (account.mobile != null) {
                    items.put(menuItem("change_mobile", "更换手机", 0, 0));
                }
                // the VIP level grows with the Mu币 received: 1 point a yuan, levels at 100 and 500
                int exp = 0;
                for (JSONObject record : listOf(coinRecords, account.uid)) {
                    exp += Math.max(0, record.getInt("coin")) / coinsPerYuan;
                }
                int level = exp >= 500 ? 2 : exp >= 100 ? 1 : 0;
                int next = level == 0 ? 100 : 500;
                JSONObject vip = new JSONObject().put("name", level == 0 ? "普通会员" : "VIP" + level).put("level", level)
                        .put("current_exp", exp).put("exp_promotion", next).put("promotion_progress", Math.min(100, exp * 100 / next))
                        .put("next_level_distance", "距下一级还差 " + Math.max(0, next - exp)).put("url", url() + "/h5/vip?from=uc");
                return ok().put("vip_info", vip).put("user_id", account.uid).put("nickname", "玩家" + account.uid).put("mobile", account.mobile)
                        .put("is_bind_mobile", account.mobile != null).put("is_bind_weixin", account.wechat != null)
                        .put("is_set_psw", account.password != null).put("is_set_pay_psw", payPasswords.containsKey(account.uid))
                        .put("msg_unread_count", unread).put("items", items);
            }
        });
        Handler mobile = new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                // the ticket of the account's identity check, then a code sent to the new mobile
                if (tickets.get(form.get("ticket")) != account) {
                    return error(1105, "凭证无效");
                }
                JSONObject refused = bindMobile(account, form);
                return refused != null ? refused : ok().put("msg", "绑定成功");
            }
        };
        on(BIND_MOBILE, mobile);
        on(CHANGE_MOBILE, mobile);
        on(PAY_PASSWORD, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                if (tickets.get(form.get("ticket")) != account) {
                    return error(1105, "凭证无效");
                }
                String password = form.get("pay_password");
                if (password == null || !password.matches("\\d{6}")) {
                    return error(1104, "支付密码需为6位数字");
                }
                tickets.remove(form.get("ticket"));
                payPasswords.put(account.uid, password);
                return ok().put("msg", "支付密码已设置");
            }
        });
        on(WEB_TOKENS, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                String host = server.getAddress().getHostString();
                return ok().put("web_tokens", new JSONArray().put(new JSONObject().put("domain", host)
                        .put("all", "mumu_token=" + account.token + "; domain=" + host + "; path=/")));
            }
        });
        on(WECHAT_UNBIND, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                if (account.wechat == null) {
                    return error(1307, "未绑定微信");
                }
                if (account.mobile == null && account.password == null) {
                    return error(1308, "请先绑定手机或设置密码");
                }
                account.wechat = null;
                return ok();
            }
        });
        on(FEEDBACK, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                String content = form.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return error(1001, "请描述遇到的问题");
                }
                account.feedback.add(content);
                return ok().put("msg", "已收到");
            }
        });
        on(FEEDBACK_CONFIG, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                return ok().put("url", feedbackUrl).put("feedback_type", 1);
            }
        });
        on(MESSAGES, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                // direction 1: newer than id (id 0: the newest), 2: older than id; 10 at most
                int id = Integer.parseInt(form.get("id"));
                boolean newer = "1".equals(form.get("direction"));
                JSONArray items = new JSONArray();
                for (JSONObject message : account.messages) {
                    int messageId = message.getInt("id");
                    if (items.length() < 10 && (newer ? id == 0 || messageId > id : messageId < id)) {
                        items.put(message);
                    }
                }
                return ok().put("flush", 0).put("items", items);
            }
        });
        on(WALLET, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                return ok().put("data", new JSONObject()
                        .put("coin", new JSONObject().put("enabled", true).put("unread_count", 0).put("is_selected", false))
                        .put("coupon", new JSONObject().put("enabled", true).put("unread_count", 0).put("is_selected", false)));
            }
        });
        on(WALLET_COIN, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                JSONArray choices = new JSONArray();
                for (int i = 0; i < COIN_PRICES.length; i++) {
                    choices.put(new JSONObject().put("choice_id", i + 1).put("price", COIN_PRICES[i])
                            .put("coin", COIN_PRICES[i] * coinsPerYuan).put("label", ""));
                }
                return ok().put("data", new JSONObject().put("coin_balance", coinsOf(account.uid))
                        .put("custom_choice_id", COIN_PRICES.length + 1).put("exchange_rate", coinsPerYuan)
                        .put("recharge_tips", "").put("choices", choices));
            }
        });
        on(WALLET_COUPONS, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                return ok().put("coupons", new JSONArray(listOf(coupons, account.uid)));
            }
        });
        on(COUPON_EXCHANGE, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                JSONObject coupon = couponCodes.remove(form.get("code"));
                if (coupon == null) {
                    return error(1401, "兑换码无效或已使用");
                }
                listOf(coupons, account.uid).add(0, coupon);
                return ok().put("info", coupon);
            }
        });

        on(SMS_SEND, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String mobile = form.get("mobile");
                if (mobile == null && signedIn(form) != null) {
                    mobile = signedIn(form).mobile;
                }
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return error(1101, "手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                // The code is six random digits kept only in memory and written to standard
                // output, where the test or the person running it reads it (or asks smsCode).
                // Nothing reaches the phone, unlike a real SMS sign-in service, which delivers the
                // code to the mobile as a text message.
                System.out.println("[AccountServer] SMS code for " + mobile + " (" + form.get("scene") + "): " + code);
                return ok().put("msg", "验证码已发送");
            }
        });
        on(LOGIN_SMS, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String mobile = form.get("mobile");
                if (!useCode(mobile, form.get("captcha"))) {
                    return error(1102, "验证码错误");
                }
                Account account = byMobile(mobile);
                if (account == null) {
                    account = newAccount();
                    account.mobile = mobile;
                }
                return login(account);
            }
        });
        on(LOGIN_PASSWORD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String name = form.get("account");
                Account account = byMobile(name);
                if (account == null && name.matches("\\d+")) {
                    account = accounts.get(Integer.parseInt(name));
                }
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    return error(1103, "账号或密码错误");
                }
                return login(account);
            }
        });
        on(LOGIN_TOKEN, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String token = form.get("user_token");
                for (Account account : accounts.values()) {
                    if (token != null && (token.equals(account.token) || token.equals(account.platformToken))) {
                        return session(account);
                    }
                }
                return error(4001, "登录已失效，请重新登录");
            }
        });
        on(REGISTER_PASSWORD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String password = form.get("password");
                if (password == null || password.length() < 6 || password.length() > 32) {
                    return error(1104, "密码长度需为6-32位");
                }
                Account account = newAccount();
                account.password = password;
                return ok().put("user_id", account.uid).put("ticket", ticket(account));
            }
        });
        on(LOGIN_BIND_MOBILE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = tickets.get(form.get("ticket"));
                if (account == null) {
                    return error(1105, "凭证无效");
                }
                JSONObject refused = bindMobile(account, form);
                return refused != null ? refused : session(account);
            }
        });
        on(LOGIN_SKIP_BIND_MOBILE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = tickets.remove(form.get("ticket"));
                return account == null ? error(1105, "凭证无效") : session(account);
            }
        });
        on(LOGOUT, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                if (account != null) {
                    account.token = null;
                }
                return ok();
            }
        });
        on(IDENTIFY_SMS, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                if (account == null) {
                    return error(4001, "登录已失效，请重新登录");
                }
                return useCode(account.mobile, form.get("captcha")) ? ok().put("ticket", ticket(account))
                        : error(1102, "验证码错误");
            }
        });
        on(IDENTIFY_PASSWORD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                if (account == null) {
                    return error(4001, "登录已失效，请重新登录");
                }
                return account.password != null && account.password.equals(form.get("password"))
                        ? ok().put("ticket", ticket(account)) : error(1103, "密码错误");
            }
        });
        on(PASSWORD_BY_PASSWORD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                if (account == null || account.password == null || !account.password.equals(form.get("old_password"))) {
                    return error(1103, "原密码错误");
                }
                return setPassword(account, form.get("password"));
            }
        });
        on(PASSWORD_BY_SMS, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                if (account == null || !useCode(account.mobile, form.get("captcha"))) {
                    return error(1102, "验证码错误");
                }
                return setPassword(account, form.get("password"));
            }
        });
        on(PASSWORD_FORGET, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = byMobile(form.get("mobile"));
                if (account == null || !useCode(account.mobile, form.get("captcha"))) {
                    return error(1102, "验证码错误");
                }
                return setPassword(account, form.get("password"));
            }
        });
        on(PASSWORD_BY_WECHAT, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = tickets.remove(form.get("ticket"));
                return account == null ? error(1105, "凭证无效") : setPassword(account, form.get("password"));
            }
        });
        on(WECHAT_LOGIN_QRCODE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return qrcode(null);
            }
        });
        Handler accountQrcode = new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = signedIn(form);
                return account == null ? error(4001, "登录已失效，请重新登录") : qrcode(account);
            }
        };
        on(WECHAT_BIND_QRCODE, accountQrcode);
        on(WECHAT_VERIFY_QRCODE, accountQrcode);
        on(WECHAT_LOGIN_RESULT, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Qrcode qrcode = scanned(form);
                if (qrcode == null) {
                    return waiting(form);
                }
                Account account = byWechat(qrcode.scannedBy);
                if (account != null) {
                    return login(account);
                }
                // a new WeChat user: the account is made now and must bind a mobile to log in
                account = newAccount();
                account.wechat = qrcode.scannedBy;
                return error(3002, "请绑定手机号").put("ticket", ticket(account)).put("user_id", account.uid);
            }
        });
        on(WECHAT_BIND_RESULT, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Qrcode qrcode = scanned(form);
                if (qrcode == null) {
                    return waiting(form);
                }
                if (byWechat(qrcode.scannedBy) != null) {
                    return error(1304, "该微信已绑定其他账号");
                }
                qrcode.account.wechat = qrcode.scannedBy;
                return ok().put("msg", "绑定成功");
            }
        });
        on(WECHAT_VERIFY_RESULT, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Qrcode qrcode = scanned(form);
                if (qrcode == null) {
                    return waiting(form);
                }
                if (!qrcode.scannedBy.equals(qrcode.account.wechat)) {
                    return error(1305, "微信与当前账号不一致");
                }
                return ok().put("msg", "验证成功").put("ticket", ticket(qrcode.account));
            }
        });
        on(VERIFY_CONFIRM, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                Account account = tickets.remove(form.get("ticket"));
                if (account == null) {
                    return error(1105, "凭证无效");
                }
                verifyMobiles.remove(account.mobile);
                return session(account);
            }
        });

        // pay
        on("/api/v1/pay/methods", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                JSONArray items = new JSONArray();
                String[][] methods = {{"payment_alipay_app", "支付宝"}, {"payment_alipay_qrcode", "支付宝扫码"},
                        {"payment_weixin_qrcode", "微信扫码"}, {"payment_weixin_h5", "微信支付"}};
                for (String[] method : methods) {
                    items.put(new JSONObject().put("enabled", true).put("key", method[0]).put("name", method[1]));
                }
                // Mu币 pays game orders, not the purchase of Mu币
                boolean gameOrder = "1".equals(form.get("pay_type"));
                items.put(new JSONObject().put("enabled", gameOrder).put("key", "payment_sdk_coin").put("name", "Mu币"));
                return ok().put("has_recharge_activity", false).put("default_method_key", "payment_alipay_qrcode")
                        .put("coin_balance", coinsOf(user.uid)).put("items", items);
            }
        });
        on("/api/v1/pay/coupons", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                int amount = Integer.parseInt(form.get("amount"));
                List<JSONObject> usable = usableCoupons(user.uid, amount, form.get("pay_type"));
                JSONObject best = null;
                for (JSONObject coupon : usable) {
                    if (best == null || coupon.getInt("par_value") > best.getInt("par_value")) {
                        best = coupon;
                    }
                }
                JSONObject answer = ok().put("usable_coupon_cnt", usable.size());
                if (best != null) {
                    int rebate = Math.min(best.getInt("par_value"), amount - 1);
                    answer.put("order_info", new JSONObject().put("user_coupon_id", best.getString("user_coupon_id"))
                            .put("coupon_name", best.getString("title")).put("coupon_par", best.getInt("par_value"))
                            .put("coupon_rebate", rebate).put("order_price", amount).put("should_pay", amount - rebate));
                }
                return answer;
            }
        });
        on("/api/v1/pay/coupon_list", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                int price = Integer.parseInt(form.get("price"));
                JSONArray list = new JSONArray();
                JSONArray reasons = new JSONArray();
                for (JSONObject coupon : listOf(coupons, user.uid)) {
                    int minCharge = coupon.getInt("min_charge");
                    list.put(new JSONObject(coupon.toString()).put("type_desc", "满" + minCharge / 100 + "元可用"));
                    if (minCharge > price) {
                        reasons.put(new JSONObject().put("user_coupon_id", coupon.getString("user_coupon_id"))
                                .put("reason", "未满" + minCharge / 100 + "元"));
                    }
                }
                return ok().put("coupons", list).put("unusable_reasons", reasons);
            }
        });
        on("/api/v1/pay/coin_balance", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                // the cards with a balance; each takes what it holds off the order until it is covered
                int amount = Integer.parseInt(form.get("amount"));
                int left = amount;
                JSONArray cards = new JSONArray();
                JSONArray rebates = new JSONArray();
                for (JSONObject card : listOf(giftCards, user.uid)) {
                    int rebate = Math.min(card.getInt("card_balance"), left);
                    if (card.getInt("card_balance") > 0) {
                        cards.put(card);
                    }
                    if (rebate > 0) {
                        rebates.put(new JSONObject().put("card_id", card.getString("card_id")).put("card_rebate", rebate));
                        left -= rebate;
                    }
                }
                return ok().put("gift_cards", cards).put("gift_card_rebates", rebates).put("total_rebate", amount - left)
                        .put("has_unusable_gift_cards", false);
            }
        });
        on("/api/v1/pay/check", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                // a user leaving without a coupon is offered the best coupon he holds for the order
                int price = Integer.parseInt(form.get("price"));
                List<JSONObject> usable = usableCoupons(user.uid, price, form.get("pay_type"));
                String couponCode = form.get("coupon_code");
                if (usable.isEmpty() || (couponCode != null && !couponCode.isEmpty())) {
                    return ok().put("need_pay_retention", false);
                }
                JSONObject coupon = usable.get(0);
                int rebate = Math.min(coupon.getInt("par_value"), price - 1);
                return ok().put("need_pay_retention", true).put("retention_type", 1)
                        .put("coupon_info", new JSONObject().put("user_coupon_id", coupon.getString("user_coupon_id"))
                                .put("coupon_name", coupon.getString("title")).put("par_value", coupon.getInt("par_value")))
                        .put("order_info", new JSONObject().put("order_price", price).put("rebate", rebate)
                                .put("should_pay", price - rebate));
            }
        });
        on("/api/v1/pay/coin", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                String password = payPasswords.get(user.uid);
                if (password == null) {
                    return error(2101, "请先设置支付密码");
                }
                int errors = payPasswordErrors.containsKey(user.uid) ? payPasswordErrors.get(user.uid) : 0;
                if (errors >= 5 || !password.equals(form.get("pay_password"))) {
                    errors = Math.min(errors + 1, 5);
                    payPasswordErrors.put(user.uid, errors);
                    return error(2102, "支付密码错误").put("error_count", errors).put("remain_chance", 5 - errors);
                }
                payPasswordErrors.remove(user.uid);
                int cost = Math.round(Float.parseFloat(form.get("price")) * 100);
                if (coinsOf(user.uid) < cost) {
                    return error(1201, "Mu币余额不足");
                }
                coins.put(user.uid, coinsOf(user.uid) - cost);
                String orderId = "c" + (payOrders.size() + 1);
                long now = System.currentTimeMillis() / 1000;
                payOrders.put(orderId, new JSONObject().put("user", user.uid).put("status", 4));
                listOf(coinRecords, user.uid).add(0, new JSONObject().put("coin", -cost).put("occurred_time", now)
                        .put("orderid", orderId).put("order_type", 2).put("pay_method", "coin")
                        .put("product_name", form.get("product_name")).put("status", 4));
                listOf(orderRecords, user.uid).add(0, new JSONObject().put("order_price", cost).put("occurred_time", now)
                        .put("orderid", orderId).put("pay_method", "coin")
                        .put("product_name", form.get("product_name")).put("status", 4));
                return ok().put("orderid", orderId).put("data", new JSONObject().put("orderid", orderId));
            }
        });
        on("/api/v1/pay/coin_order", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                JSONObject order = payOrders.get(form.get("orderid"));
                if (order == null || order.getInt("user") != user.uid) {
                    return error(1404, "订单不存在");
                }
                return ok().put("data", new JSONObject().put("orderid", form.get("orderid"))
                        .put("status", order.getInt("status")));
            }
        });
        on("/api/v1/coin/order", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                // a purchase of Mu币, paid later through the pay flow; it stays unpaid here
                BigDecimal amount = new BigDecimal(form.get("amount"));
                int coinCount = Integer.parseInt(form.get("coins"));
                if (amount.signum() <= 0 || amount.compareTo(new BigDecimal("999999.99")) > 0 || amount.scale() > 2
                        || amount.multiply(BigDecimal.valueOf(coinsPerYuan)).intValue() != coinCount) {
                    return error(1001, "充值金额不正确");
                }
                String orderId = "r" + (payOrders.size() + 1);
                payOrders.put(orderId, new JSONObject().put("user", user.uid).put("status", 1).put("coins", coinCount));
                return ok().put("data", new JSONObject().put("orderid", orderId)
                        .put("productid", Integer.parseInt(form.get("choice_id"))).put("product_price", amount.doubleValue())
                        .put("product_name", coinCount + "Mu币").put("product_count", 1)
                        .put("notify_url", url() + "/notify/coin"));
            }
        });
        on("/api/v1/wallet/coin_records", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                return ok().put("items", page(listOf(coinRecords, user.uid), form));
            }
        });
        on("/api/v1/wallet/order_records", new PayHandler() {
            @Override
            JSONObject answer(Account user, Map<String, String> form) throws Exception {
                return ok().put("items", page(listOf(orderRecords, user.uid), form));
            }
        });

        // floating ball, anti-addiction, upgrade, quit ad
        on(QUIT_AD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("ads", quitAds);
            }
        });
        on(BALL_POPUP, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                return ok().put("show_red_dot", ballTips.length() > 0 ? 2 : 1).put("items", ballTips);
            }
        });
        on(HEARTBEAT, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                if (!String.valueOf(account.uid).equals(form.get("uid"))) {
                    return error(4001, "登录已失效，请重新登录");
                }
                heartbeats.put(account.uid, heartbeats(account.uid) + 1);
                return ok();
            }
        });
        on(SCREEN_TIME_REPORT, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                long online = Long.parseLong(form.get("online_time"));
                reportedOnlineMs.put(account.uid, onlineTime(account.uid) + online);
                Long left = minorTimeLeftMs.get(account.uid);
                if (left == null) {
                    return error(4010, "该账号无需防沉迷");
                }
                left = Math.max(0, left - online);
                minorTimeLeftMs.put(account.uid, left);
                String notice = left == 0 ? "您今日的游戏时间已用完，请注意休息。"
                        : "您今日还可以游戏 " + left / 60000 + " 分钟。";
                return ok().put("screen_time", new JSONObject().put("remain_time", left / 60000).put("notice", notice));
            }
        });
        on(CONSUME_LIMIT, new PayHandler() {
            @Override
            JSONObject answer(Account account, Map<String, String> form) throws Exception {
                // comment carries the payment in yuan
                boolean refused = minorTimeLeftMs.containsKey(account.uid)
                        && Double.parseDouble(form.get("comment")) > MINOR_PAYMENT_LIMIT;
                return ok().put("data", new JSONObject().put("notice",
                        refused ? "根据规定，未成年人单笔充值不得超过" + (int) MINOR_PAYMENT_LIMIT + "元。" : ""));
            }
        });

        // Binds the loopback address on port 0, so the system picks a free port and only this
        // machine can reach the server, unlike the real service's public host. url() reads the
        // chosen port back, which is why tests point ApiClient at url() and not at a fixed
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                synchronized (AccountServer.this) {
                    Handler handler = operations.get(exchange.getRequestURI().getPath());
                    received.add(exchange.getRequestURI().getPath());
                    try {
                        if (handler == null) {
                            status = 404;
                            answer = error(404, "no such operation");
                        } else {
                            answer = handler.answer(readForm(exchange));
                        }
                    } catch (Exception e) {
                        answer = error(1001, "参数错误: " + e);
                    }
                }
                send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(VERIFY_PAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the page confirms with its ticket and hands the login answer to the SDK's bridge
                String page = "<html><head><title>安全验证</title></head><body><button onclick=\"verify()\">验证</button>"
                        + "<script>function verify(){var x=new XMLHttpRequest();x.open('POST','" + VERIFY_CONFIRM + "',false);"
                        + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                        + "x.send('ticket='+new URLSearchParams(location.search).get('ticket'));"
                        + "prompt(JSON.stringify({method:'onVerify',arg1:x.responseText}));}</script></body></html>";
                send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(QRCODE_IMAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String ticket = exchange.getRequestURI().getPath().substring(QRCODE_IMAGE.length());
                try {
                    BitMatrix matrix = new QRCodeWriter().encode("wechat-login:" + ticket, BarcodeFormat.QR_CODE, 160, 160);
                    BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
                    for (int x = 0; x < 160; x++) {
                        for (int y = 0; y < 160; y++) {
                            image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                        }
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    send(exchange, "image/png", png.toByteArray());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext(UPGRADE_FILE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file;
                synchronized (AccountServer.this) {
                    file = upgradeFile;
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                if (from > 0) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                }
                send(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive",
                        Arrays.copyOfRange(file, from, file.length));
            }
        });
        server.start();
    }

    protected final void on(String path, Handler handler) {
        operations.put(path, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a new privacy text; clients that agreed to an older one are asked again. */
    public synchronized void publishPrivacy(String url, String content) {
        privacyUrl = url;
        privacyContent = content;
        privacyChangedAt = System.currentTimeMillis();
    }

    /** How many requests of this path arrived. */
    public synchronized int received(String path) {
        int count = 0;
        for (String p : received) {
            count += p.equals(path) ? 1 : 0;
        }
        return count;
    }

    /** The last SMS code sent to mobile (null when none is waiting). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** An account that exists already, as made by a login elsewhere; returns its uid. */
    public synchronized int addAccount(String mobile, String password) {
        Account account = newAccount();
        account.mobile = mobile;
        account.password = password;
        account.fresh = false;
        return account.uid;
    }

    /** Whether gameToken is the game user token of the account uid's last session (as a game's server asks). */
    public synchronized boolean isGameToken(String uid, String gameToken) {
        Account account = accounts.get(Integer.valueOf(uid));
        return account != null && gameToken.equals(account.gameToken);
    }

    /** Whether token is the user token of the signed-in account of game user gameUserId (as the pay server asks). */
    public synchronized boolean isUserToken(String gameUserId, String token) {
        Account account = gameUser(gameUserId);
        return account != null && account.token != null && account.token.equals(token);
    }

    /**
     * The rebate (分) that an order's gift cards [{card_id, rebate}] give together, or -1 unless each
     * is a card of game user gameUserId with its rebate left on it; spend takes the rebates off.
     */
    public synchronized int giftCardRebate(String gameUserId, JSONArray used, boolean spend) throws Exception {
        Account account = gameUser(gameUserId);
        if (account == null) {
            return -1;
        }
        List<JSONObject> cards = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < used.length(); i++) {
            int rebate = used.getJSONObject(i).getInt("rebate");
            for (JSONObject card : listOf(giftCards, account.uid)) {
                if (card.getString("card_id").equals(used.getJSONObject(i).getString("card_id"))) {
                    cards.add(card);
                    break;
                }
            }
            if (cards.size() <= i || rebate <= 0 || rebate > cards.get(i).getInt("card_balance")) {
                return -1;
            }
            total += rebate;
        }
        for (int i = 0; spend && i < cards.size(); i++) {
            cards.get(i).put("card_balance", cards.get(i).getInt("card_balance") - used.getJSONObject(i).getInt("rebate"));
        }
        return total;
    }

    /** The platform token of an account, which the shared login store of another app keeps. */
    public synchronized String platformToken(int uid) {
        return accounts.get(uid).platformToken;
    }

    /** The account signs in with WeChat as wechatUser (bound elsewhere before). */
    public synchronized void bindWechat(int uid, String wechatUser) {
        accounts.get(uid).wechat = wechatUser;
    }

    public synchronized String password(int uid) {
        return accounts.get(uid).password;
    }

    /** The next login of this mobile answers 3001 with the verify page. */
    public synchronized void requireSecondVerification(String mobile) {
        verifyMobiles.add(mobile);
    }

    /** The WeChat user wechatUser scans the newest QR code. */
    public synchronized void scanQrcode(String wechatUser) {
        lastQrcode.scannedBy = wechatUser;
    }

    public synchronized void expireQrcode() {
        lastQrcode.expired = true;
    }

    private Account newAccount() {
        Account account = new Account(nextUid++);
        accounts.put(account.uid, account);
        return account;
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private Account byWechat(String wechatUser) {
        for (Account account : accounts.values()) {
            if (wechatUser.equals(account.wechat)) {
                return account;
            }
        }
        return null;
    }

    /** The account of a game user id ("g" + uid, as sessions answer it). */
    private Account gameUser(String gameUserId) {
        for (Account account : accounts.values()) {
            if (("g" + account.uid).equals(gameUserId)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose user token the request carries. */
    private Account signedIn(Map<String, String> form) {
        String token = form.get("user_token");
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    private boolean useCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** Binds the form's mobile, with the code sent to it, to the ticket's account; the refusal, or null. */
    private JSONObject bindMobile(Account account, Map<String, String> form) {
        String mobile = form.get("mobile");
        if (!useCode(mobile, form.get("captcha"))) {
            return error(1102, "验证码错误");
        }
        if (byMobile(mobile) != null) {
            return error(1106, "该手机号已绑定其他账号");
        }
        tickets.remove(form.get("ticket"));
        account.mobile = mobile;
        return null;
    }

    private String ticket(Account account) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, account);
        return ticket;
    }

    /** A login by code or password: a new user token, unless the second verification comes first. */
    private JSONObject login(Account account) throws Exception {
        if (verifyMobiles.contains(account.mobile)) {
            return error(3001, "需要安全验证").put("url", url() + VERIFY_PAGE).put("ticket", ticket(account))
                    .put("cancelable", true);
        }
        account.token = UUID.randomUUID().toString();
        return session(account);
    }

    private JSONObject session(Account account) throws Exception {
        if (account.token == null) {
            account.token = UUID.randomUUID().toString();
        }
        account.gameToken = UUID.randomUUID().toString();
        JSONObject session = ok().put("user_id", account.uid).put("user_token", account.token)
                .put("nickname", "玩家" + account.uid).put("is_bind_mobile", account.mobile != null)
                .put("is_set_psw", account.password != null).put("is_register", account.fresh)
                .put("is_bind_weixin", account.wechat != null).put("pa_token", account.platformToken)
                .put("game_user_id", "g" + account.uid).put("game_user_token", account.gameToken)
                .put("matrix_token", UUID.randomUUID().toString())
                .put("web_url_map", new JSONObject().put("entry", url() + "/h5/center").put("gift", url() + "/h5/gift"));
        account.fresh = false;
        return session;
    }

    private JSONObject setPassword(Account account, String password) throws Exception {
        if (password == null || password.length() < 6 || password.length() > 32) {
            return error(1104, "密码长度需为6-32位");
        }
        account.password = password;
        return ok().put("msg", "密码已设置");
    }

    private JSONObject qrcode(Account account) throws Exception {
        lastQrcode = new Qrcode(account);
        qrcodes.put(lastQrcode.ticket, lastQrcode);
        return ok().put("data", new JSONObject().put("url", url() + QRCODE_IMAGE + lastQrcode.ticket)
                .put("ticket", lastQrcode.ticket));
    }

    /** The QR code of the request's ticket once scanned (it is used up then), else null. */
    private Qrcode scanned(Map<String, String> form) {
        Qrcode qrcode = qrcodes.get(form.get("ticket"));
        if (qrcode == null || qrcode.expired || qrcode.scannedBy == null) {
            return null;
        }
        return qrcodes.remove(qrcode.ticket);
    }

    private JSONObject waiting(Map<String, String> form) {
        Qrcode qrcode = qrcodes.get(form.get("ticket"));
        if (qrcode == null || qrcode.expired) {
            return error(1301, "二维码已过期，请刷新");
        }
        return error(1302, "等待扫码");
    }

    /** The account signs in as a login does; returns its user token. */
    public synchronized String signIn(int uid) throws Exception {
        return session(accounts.get(uid)).getString("user_token");
    }

    /** A test's grant of Mu币 to the account, kept in its Mu币 bill. */
    public synchronized void addCoins(int user, int count) throws Exception {
        coins.put(user, coinsOf(user) + count);
        listOf(coinRecords, user).add(0, new JSONObject().put("coin", count)
                .put("occurred_time", System.currentTimeMillis() / 1000).put("order_type", 1)
                .put("product_name", "Mu币赠送").put("status", 4));
    }

    public synchronized void setPayPassword(int user, String password) {
        payPasswords.put(user, password);
    }

    /** Gives the account a coupon worth par 分 off orders of at least minCharge 分, valid 30 days. */
    public synchronized void addCoupon(int user, String id, String title, int par, int minCharge) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        listOf(coupons, user).add(new JSONObject().put("user_coupon_id", id).put("title", title)
                .put("par_value", par).put("min_charge", minCharge).put("begin_use_time", now)
                .put("expired_time", now + 30 * 24 * 3600));
    }

    /** Gives the account a gift card holding balance 分, valid 30 days. */
    public synchronized void addGiftCard(int user, String id, String name, int balance) throws Exception {
        listOf(giftCards, user).add(new JSONObject().put("card_id", id).put("card_name", name)
                .put("card_balance", balance).put("valid_end_time", System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
    }

    /** A message to the account, unread; the newest comes first in its list. */
    public synchronized void sendMessage(int uid, String title) throws Exception {
        accounts.get(uid).messages.add(0, new JSONObject().put("id", nextMessageId++).put("title", title)
                .put("msg_type", 1).put("show_redot", 2).put("created_at", System.currentTimeMillis() / 1000));
    }

    /** An exchange code that gives, once, a coupon worth par 分 valid for 30 days. */
    public synchronized void addCouponCode(String code, String title, int par) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        couponCodes.put(code, new JSONObject().put("user_coupon_id", code).put("title", title).put("par_value", par)
                .put("min_charge", 0).put("begin_use_time", now).put("expired_time", now + 30 * 24 * 3600));
    }

    public synchronized String mobile(int uid) {
        return accounts.get(uid).mobile;
    }

    public synchronized String payPassword(int uid) {
        return payPasswords.get(uid);
    }

    public synchronized String wechat(int uid) {
        return accounts.get(uid).wechat;
    }

    /** The feedback the account sent, in order. */
    public synchronized List<String> feedback(int uid) {
        return new ArrayList<>(accounts.get(uid).feedback);
    }

    /** The popups a device asked not to show again. */
    public synchronized Set<String> popupsHiddenBy(String deviceId) {
        Set<String> popups = hiddenPopups.get(deviceId);
        if (popups == null) {
            popups = new HashSet<>();
            hiddenPopups.put(deviceId, popups);
        }
        return popups;
    }

    /** Publishes a new build of the app; clients with an older version code are offered file. */
    public synchronized void publishUpgrade(int versionCode, String versionName, String tips, byte[] file)
            throws Exception {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        upgradeTips = tips;
        upgradeFile = file.clone();
        upgradeMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
    }

    /** From now on the package arrives damaged, as by a broken transfer; its announced md5 stays. */
    public synchronized void damageUpgradeFile() {
        upgradeFile[upgradeFile.length / 2] ^= 1;
    }

    /** Adds a bubble tip to the floating ball, which opens url when tapped. */
    public synchronized void publishBallTip(String tips, String url) throws Exception {
        ballTips.put(new JSONObject().put("tips", tips).put("url", url).put("bubble_type", 1));
    }

    /** Marks an account a minor with minutes of play left today. */
    public synchronized void setMinor(int uid, int minutesLeft) {
        minorTimeLeftMs.put(uid, minutesLeft * 60000L);
    }

    /** The online time (ms) reported for an account so far. */
    public synchronized long onlineTime(int uid) {
        Long online = reportedOnlineMs.get(uid);
        return online != null ? online : 0;
    }

    /** The analytics events of this name received so far, oldest first. */
    public synchronized List<JSONObject> events(String name) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optString("event"))) {
                named.add(event);
            }
        }
        return named;
    }

    public synchronized int heartbeats(int uid) {
        Integer count = heartbeats.get(uid);
        return count != null ? count : 0;
    }

    /** Adds an ad to the quit dialog: the page it opens and its picture. */
    public synchronized void publishQuitAd(String link, String image) throws Exception {
        quitAds.put(new JSONObject().put("url", link).put("image", image));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    protected static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    protected static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** An operation of the signed-in account; a request without one is told to sign in again. */
    private abstract class PayHandler implements Handler {
        @Override
        public JSONObject answer(Map<String, String> form) throws Exception {
            Account user = signedIn(form);
            return user == null ? error(4001, "登录已失效，请重新登录") : answer(user, form);
        }

        abstract JSONObject answer(Account user, Map<String, String> form) throws Exception;
    }

    private int coinsOf(int user) {
        return coins.containsKey(user) ? coins.get(user) : 0;
    }

    /** Coupons of the user that an order of amount 分 can use; coupons are for game orders only. */
    private List<JSONObject> usableCoupons(int user, int amount, String payType) throws Exception {
        List<JSONObject> usable = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject coupon : listOf(coupons, user)) {
            if ("1".equals(payType) && coupon.getInt("min_charge") <= amount && coupon.getLong("expired_time") > now) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    private static List<JSONObject> listOf(Map<Integer, List<JSONObject>> lists, int user) {
        if (!lists.containsKey(user)) {
            lists.put(user, new ArrayList<JSONObject>());
        }
        return lists.get(user);
    }

    private static JSONObject menuItem(String action, String name, int count, int unread) throws Exception {
        return new JSONObject().put("action", action).put("action_type", 1).put("display_name", name)
                .put("count", count).put("unread_count", unread);
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> form) {
        int offset = Integer.parseInt(form.get("offset"));
        int end = Math.min(items.size(), offset + Integer.parseInt(form.get("limit")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < end; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            form.put("body", body);
            return form;
        }
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        return form;
    }
}
