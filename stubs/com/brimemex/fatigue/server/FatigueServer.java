// Stand-in for the anti-addiction server (its real hosts are placeholders; tests point
// DomainConfig at url() through the "oneSdk.fatigueDomain" entry of oneSDKConfig.json). It answers
// /sdkapi/preLogin, /sdkapi/roleLogin, /sdkapi/heartbeat and /sdkapi/saveUserIdentification as
// FatigueRequestTask sends and reads them. Per user it keeps the real-name state, age and the play
// time left today: an unverified user is refused, a verified minor is refused once the time is used
// up (each heartbeat counts one interval played), a verified adult passes and needs no heartbeat.
package com.brimemex.fatigue.server;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FatigueServer extends SignedFormServer {
    public static final String PRE_LOGIN = "/sdkapi/preLogin";
    public static final String ROLE_LOGIN = "/sdkapi/roleLogin";
    public static final String HEARTBEAT = "/sdkapi/heartbeat";
    public static final String SAVE_IDENTIFICATION = "/sdkapi/saveUserIdentification";
    /** Seconds between heartbeats that the server asks for. */
    public static final int HEARTBEAT_INTERVAL = 60;

    private final int minorSecondsPerDay;
    private final Map<String, User> users = new HashMap<>();

    private static class User {
        int realUser;
        int civicType;
        int age;
        int gender;
        int accountType;
        int secondsLeft;
    }

    /** minorSecondsPerDay: the play time a verified minor has today. */
    public FatigueServer(String appKey, int minorSecondsPerDay) throws IOException {
        super(appKey, PRE_LOGIN, ROLE_LOGIN, HEARTBEAT, SAVE_IDENTIFICATION);
        this.minorSecondsPerDay = minorSecondsPerDay;
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, String ip) throws Exception {
        String userId = params.get("userId");
        if (userId == null || userId.isEmpty()) {
            return error(20001, "userId为空");
        }
        User user = users.get(userId);
        if (user == null) {
            user = new User();
            user.secondsLeft = minorSecondsPerDay;
            users.put(userId, user);
        }
        if (SAVE_IDENTIFICATION.equals(path) && !identify(user, params.get("realName"), params.get("idNumber"))) {
            return error(20002, "身份信息有误，请重新输入");
        }
        boolean minor = user.realUser == 1 && user.accountType == 0;
        if (HEARTBEAT.equals(path) && minor) {
            user.secondsLeft = Math.max(0, user.secondsLeft - HEARTBEAT_INTERVAL);
        }
        JSONObject result = new JSONObject().put("userId", userId).put("appId", Long.parseLong(params.get("appId")))
                .put("realUser", user.realUser).put("civicType", user.civicType).put("age", user.age)
                .put("gender", user.gender).put("accountType", user.accountType).put("realNameAuthCategory", 2)
                .put("wmAuthTips", "根据国家防沉迷规定，请完成实名认证").put("newHeartbeatInterval", HEARTBEAT_INTERVAL)
                .put("status", 0).put("bannedType", 0);
        if (user.realUser != 1) {
            result.put("status", 1).put("bannedType", 1).put("bannedReason", "根据国家防沉迷规定，请先完成实名认证");
        } else if (minor && user.secondsLeft <= 0) {
            result.put("status", 1).put("bannedType", 2).put("bannedReason", "您今日的游戏时长已用完");
        } else if (minor) {
            result.put("breakNotice", "您今日还可游戏" + (user.secondsLeft / 60) + "分钟");
        }
        return new JSONObject().put("code", 0).put("message", "success").put("requestIp", ip)
                .put("timerClose", user.realUser == 1 && !minor ? 1 : 0).put("result", result);
    }

    /** An 18-character id number with a valid past birth date (yyyyMMdd at 6..14) and a name. */
    private static boolean identify(User user, String realName, String idNumber) {
        if (realName == null || realName.isEmpty() || idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(format.parse(idNumber.substring(6, 14)));
        } catch (Exception e) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return false;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        user.realUser = 1;
        user.civicType = 1;
        user.age = age;
        user.gender = (idNumber.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        user.accountType = age >= 18 ? 1 : 0;
        return true;
    }
}
