/*
 * Holds the server domain list and the current position in it, and builds each endpoint URL as the
 * current domain plus a fixed path. setNetMode reloads the list from SdkInfoReader and restarts at
 * the first entry; switchDomain steps to the next entry, wrapping around. All reads and writes of
 * the two static fields go through synchronized static methods, so a URL is never built from a
 * list and an index swapped halfway.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;

/**
 * OneSDK 服务器地址。域名由网络环境决定：境内线上环境使用 oneSDKConfig.json 中 oneSdk.coreDomain
 * 配置的域名列表（未配置时用默认域名）；网络错误时 switchDomain 轮换到下一个域名。
 */
public final class DownloadParams {

    public enum NetMode {
        MAINLAND_ONLINE
    }

    private static final String MAINLAND_ONLINE_DOMAIN = "https://apidev.gamesvc.example";

    private static String[] domains = {MAINLAND_ONLINE_DOMAIN};
    private static int domainIndex = 0;

    private DownloadParams() {
    }

    /**
     * 每次初始化时调用，域名从第一个开始
     */
    public static synchronized void setNetMode(NetMode netMode) {
        String[] configured = SdkInfoReader.getCoreDomains(OneSDKContext.getGameActivity());
        // A null result from SdkInfoReader falls back to the single built-in domain.
        domains = configured != null ? configured : new String[]{MAINLAND_ONLINE_DOMAIN};
        domainIndex = 0;
    }

    public static synchronized void switchDomain() {
        // With three domains the index goes 0, 1, 2, then back to 0.
        domainIndex = (domainIndex + 1) % domains.length;
    }

    private static synchronized String url(String path) {
        return domains[domainIndex] + path;
    }

    public static String getLoginUrl() {
        return url("/sdkapi/login");
    }

    public static String getPayUrl() {
        return url("/sdkapi/order/create");
    }

    public static String getChannelUserInfoUrl() {
        return url("/sdkapi/user/channelInfo");
    }

    public static String getMinorTipsUrl() {
        return url("/newapi/order/minorTips");
    }

    public static String getCancellationCheckUrl() {
        return url("/newapi/cancellation/check");
    }

    public static String getCancellationCancelUrl() {
        return url("/newapi/cancellation/cancel");
    }
}
