/*
 * Shared messages and integer result codes for the fatigue SDK, plus the config keys, type labels
 * and log tag its callers compare against.
 */
package com.brimemex.fatigue.core;

public class FatigueConstants {

    public static final String MSG_NETWORK_ERROR_RETRY = "防沉迷验证网络异常，请重试";
    /**
     * The negative codes from -10003 to -10007 mark network and service failures and stay apart
     * from the small positive codes below.
     */
    public static final int CODE_NETWORK_ERROR = -10003;

    public static final int CODE_NETWORK_ERROR_EXT = -10004;

    // 未登录
    public static final String MSG_NOT_LOGGED_IN = "未登录";

    public static final String MSG_NOT_INITIALIZED = "请先初始化SDK";


    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";

    public static final int CODE_FAILURE = -1;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_INVALID_PARAM = 7;
    public static final int CODE_NOT_LOGGED_IN = 8;
    /**
     * CODE_TIMER_ERROR further down has the same value 9, so a returned 9 alone cannot tell the
     * two cases apart.
     */
    public static final int CODE_ANTI_ADDICTION_ERROR = 9;
    /**
     * Distinct from CODE_SUCCESS, so a check against 0 alone does not accept 10000.
     */
    public static final int CODE_SUCCESS_EXT = 10000;

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_OTHER = "other";

    public static final int CODE_SERVICE_EXCEPTION = -10007;
    // Log tag
    public static final String TAG = "FatiguePlatform";

    public static final String MSG_SERVICE_ERROR = "服务异常";

    public static final String MSG_QUERY_TIMEOUT = "查询超时，请稍后重试";

    // 网络连接超时
    public static final int CODE_NETWORK_TIMEOUT = 50003;
    public static final String MSG_NETWORK_TIMEOUT = "网络连接超时";

    public static final int CODE_ACTIVITY_ERROR = 38;
    public static final int CODE_ACTIVITY_STATUS = 146;
    public static final int CODE_TIMER_ERROR = 9;
    public static final int CODE_ROLE_ERROR = 154;

    public static final int CODE_ACCOUNT_ERROR = 176;

    /**
     * The activation codes -1000 and -1001 sit apart from the -1000x network codes.
     */
    public static final int CODE_ACTIVATION_ERROR = -1000;

    // 激活过程取消
    public static final int CODE_ACTIVATION_CANCELLED = -1001;
    public static final String MSG_ACTIVATION_CANCELLED = "激活过程已取消，请稍后重试。";

    // 激活过程取消，未登录
    public static final String MSG_ACTIVATION_CANCELLED_NOT_LOGGED_IN = "激活过程已取消，未登录。";

    // ipEmpty
    public static final int CODE_IP_EMPTY = -10005;
    public static final String MSG_IP_EMPTY = "IP为空";

    // BranchName为空
    public static final String MSG_BRANCH_NAME_EMPTY = "BranchName为空";
}
