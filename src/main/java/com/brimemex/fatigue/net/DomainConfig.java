/*
 * Holds, in static fields, the full endpoint URLs the SDK calls. Each URL is a fixed path appended
 * to a base domain from one of four groups: fatigue, extension (core), gmapi and ace.
 * initFatigueDomain and initAceDomain must run before the getters are used, since until then every
 * URL field is null. Domain lists are replaced by lists read through SdkInfoReader when those are
 * non-empty. The switch methods move round-robin to the next domain, and the ace index is saved
 * through CacheUtil so the next initAceDomain starts from it.
 */
package com.brimemex.fatigue.net;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.ace.AceDfgaApi;
import com.brimemex.fatigue.util.CacheUtil;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.SdkInfoReader;

public class DomainConfig {
    private static final String TAG_PREFIX = "FatiguePlatform";
    private static final String preventDomain = "https://prevent.gamesvc.example";
    private static final String gmApiDomain = "https://gmapi.gamesvc.example";
    private static final String apiDevDomain = "https://apidev.gamesvc.example";
    /**
     * These five are derived from the core domain by configExtensionDomain.
     */
    private static String exchangeUrl, preQueryUrl, queryUrl, ipInfoUrl, credentialUrl;
    private static String preLoginUrl;
    private static String roleLoginUrl;
    private static String heartbeatUrl;
    private static String saveIdentificationUrl;

    /**
     * Built-in fatigue domain list, replaced as a whole when SdkInfoReader supplies a non-empty
     * list.
     */
    private static String[] fatigueDomains = new String[]{
            "https://antifatigue.gamesvc.example",
            "https://antifatigue.gamecorp.example",
            preventDomain
    };
    /**
     * Counts switches since the last initFatigueDomain and is used modulo the list length.
     */
    private static int domainIndex = 0;
    private static String rolesUrl, validateTokenUrl, redeemCodeVerifyUrl;
    private static String checkQrUrl;

    private static String pcLoginQrUrl;

    private static String bindLoginQrUrl;

    private static String tipsCheckUrl;

    private static String tipsAgreeUrl;

    private static String[] apiDevDomains = new String[]{
            "https://apidev.gamesvc.example",
            "https://apidev.gamecorp.example",
            "https://sdevapi.gamesvc.example"
    };
    /**
     * Index into apiDevDomains for the ace config URL, restored from the cache at init.
     */
    private static int aceDomainIndex = 0;
    private static String aceConfigUrl;

    /**
     * Context may be null; the cached index is then not read and the first domain is used.
     */
    public static void initAceDomain(Context context) {
        String[] coreDomains = SdkInfoReader.getCoreDomains(context);
        if (coreDomains != null && coreDomains.length > 0) {
            for (int i = 0; i < coreDomains.length; i++) {
                Logger.debug(TAG_PREFIX, "[initAceDomain] domainConfig[" + i + "]=" + coreDomains[i]);
            }
            apiDevDomains = coreDomains;
        }

        if (context != null) {
            aceDomainIndex = CacheUtil.getAceAssistDomainIndex(context);
            // A cached index past the end, such as 3 with a 3-entry list, selects the first domain
            // while aceDomainIndex keeps 3, so the next switch picks (3+1)%3 = 1.
            if (aceDomainIndex < apiDevDomains.length)
                configAceDomain(apiDevDomains[aceDomainIndex]);
            else
                configAceDomain(apiDevDomains[0]);

        } else {
            aceDomainIndex = 0;
            configAceDomain(apiDevDomains[0]);
        }
    }

    /**
     * Resets the fatigue index to 0 on every call. It also sets the extension and gmapi bases,
     * each falling back to its built-in default when SdkInfoReader returns empty.
     */
    public static void initFatigueDomain(Context context) {
        String[] domains = SdkInfoReader.getFatigueDomains(context);
        if (domains != null && domains.length > 0) {
            for (int i = 0; i < domains.length; i++) {
                Logger.debug(TAG_PREFIX, "[initFatigueDomain] domainConfig[" + i + "]=" + domains[i]);
            }
            fatigueDomains = domains;
        }
        domainIndex = 0;
        configFatigueDomain(fatigueDomains[domainIndex]);

        String coreDomain = SdkInfoReader.getCoreDomain(context);
        configExtensionDomain(TextUtils.isEmpty(coreDomain) ? apiDevDomain : coreDomain);

        String gmapiDomain = SdkInfoReader.getGmapiDomain(context);
        configGmapiDomain(TextUtils.isEmpty(gmapiDomain) ? gmApiDomain : gmapiDomain);
    }

    private static void configFatigueDomain(String currentDomain) {
        preLoginUrl = currentDomain + "/sdkapi/preLogin";
        roleLoginUrl = currentDomain + "/sdkapi/roleLogin";
        heartbeatUrl = currentDomain + "/sdkapi/heartbeat";
        saveIdentificationUrl = currentDomain + "/sdkapi/saveUserIdentification";
        Logger.debug(TAG_PREFIX, "[configFatigueDomain] currentDomain=" + currentDomain);
    }


    private static void configGmapiDomain(String currentDomain) {
        redeemCodeVerifyUrl = currentDomain + "/c/api/redeemCode/verify";
        rolesUrl = currentDomain + "/c/api/get/roles";
        validateTokenUrl = currentDomain + "/c/api/validate/token";
        Logger.debug(TAG_PREFIX, "[configGmapiDomain] currentDomain=" + currentDomain);
    }

    /**
     * All extension endpoints, including the credential and IP-info URLs that ExtensionApi uses,
     * share this one base.
     */
    private static void configExtensionDomain(String currentDomain) {
        preQueryUrl = currentDomain + "/newapi/actcode/preQuery";
        queryUrl = currentDomain + "/newapi/actcode/query";
        exchangeUrl = currentDomain + "/newapi/actcode/exchange";
        ipInfoUrl = currentDomain + "/newapi/user/getIpInfo";
        credentialUrl = currentDomain + "/newapi/cft/credential";
        checkQrUrl = currentDomain + "/newapi/qr/sdkCheckQR";
        bindLoginQrUrl = currentDomain + "/newapi/qr/sdkBindLoginQR";
        pcLoginQrUrl = currentDomain + "/newapi/qr/pcGetLoginQR";
        tipsCheckUrl = currentDomain + "/newapi/tips/check";
        tipsAgreeUrl = currentDomain + "/newapi/tips/agree";
        Logger.debug(TAG_PREFIX, "[configExtensionDomain] currentDomain=" + currentDomain);
    }

    private static void configAceDomain(String currentDomain) {
        aceConfigUrl = currentDomain + "/newapi/config/ace";
        Logger.debug(TAG_PREFIX, "[configAceDomain] currentDomain=" + currentDomain);
    }

    public static String getExchangeUrl() {
        return exchangeUrl;
    }

    public static String getCredentialUrl() {
        return credentialUrl;
    }

    public static String getIpInfoUrl() {
        return ipInfoUrl;
    }

    public static String getRolesUrl() {
        return rolesUrl;
    }

    public static String getHeartbeatUrl() {
        return heartbeatUrl;
    }

    public static String getPreLoginUrl() {
        return preLoginUrl;
    }

    public static String getPreQueryUrl() {
        return preQueryUrl;
    }

    public static String getQueryUrl() {
        return queryUrl;
    }

    public static String getRoleLoginUrl() {
        return roleLoginUrl;
    }

    public static String getSaveIdentificationUrl() {
        return saveIdentificationUrl;
    }

    public static String getCheckQrUrl() {
        return checkQrUrl;
    }

    public static String getValidateTokenUrl() {
        return validateTokenUrl;
    }

    public static String getRedeemCodeVerifyUrl() {
        return redeemCodeVerifyUrl;
    }

    /**
     * With three domains, successive calls give indexes 1, 2 and 3, which select entries 1, 2 and
     * 0. Only the fatigue endpoints change; the extension and gmapi URLs stay where they are.
     */
    public static void switchFatigueDomain() {
        domainIndex++;
        configFatigueDomain(fatigueDomains[domainIndex %
                fatigueDomains.length]);
    }

    public static String getTipsCheckUrl() {
        return tipsCheckUrl;
    }

    /**
     * Moves the ace URL to the next domain and saves the wrapped index, which is always below the
     * list length, for the next initAceDomain. It then reports the switch.
     */
    public static void switchAceDomain(Context context) {
        aceDomainIndex++;
        configAceDomain(apiDevDomains[aceDomainIndex %
                apiDevDomains.length]);

        CacheUtil.saveAceAssistDomainIndex(context, aceDomainIndex % apiDevDomains.length);

        AceDfgaApi.INSTANCE.reportSwitchGuardDomain(context);
    }

    public static String getBindLoginQrUrl() {
        return bindLoginQrUrl;
    }

    public static String getPcLoginQrUrl() {
        return pcLoginQrUrl;
    }


    public static String getAceUrl() {
        return aceConfigUrl;
    }

    public static String getTipsAgreeUrl() {
        return tipsAgreeUrl;
    }
}
