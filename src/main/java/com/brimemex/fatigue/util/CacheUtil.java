/*
 * Keeps small per-app records in one private SharedPreferences file: a JSON list of user ids that
 * passed the check, an encrypted record of the last accepted cdkey, and an integer domain index.
 * isCacheFatiguePass reads the pass list and saveFatiguePass grows it, capping it at ten ids by
 * dropping the oldest first. RoleLoginTask consults this list to let a known user through on
 * network errors. The cdkey record is written encrypted with a caller-given key, read back through
 * getCdkeyInfo, and treated as absent once older than 72 hours. The pass-list and domain-index
 * methods catch every exception and fall back to false, no write, or 0.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brimemex.fatigue.cdkey.net.bean.CdkeyCacheInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil {

    private static final String FILE_NAME = "sp_fatigue_sdk_cache_file";
    private static final String STATUS_KEY = "sp_fatigue_cache_key_status";
    private static final String CDKEY_KEY = "sp_fatigue_cache_key_cdkey";
    // 辅助域名索引
    private static final String ASSIST_DOMAIN_KEY = "sp_fatigue_cache_key_assist_domain_index";
    /**
     * 72 hours in milliseconds: 72 * 3,600,000 = 259,200,000. The product is computed in int, fits
     * below the int limit, and is then widened to long.
     */
    private static final long EXPIRE_MS = 72 * 60 * 60 * 1000;
    /**
     * Upper bound on stored pass ids. saveFatiguePass removes the oldest entry once the list holds
     * this many.
     */
    private static final int MAX_PASS_COUNT = 10;

    /**
     * 判断此和userId的验证结果是否已经通过
     */
    public static boolean isCacheFatiguePass(Context context, String userId) {
        Logger.log("FatiguePlatform", "icCacheFatiguePass userId=" + userId);
        // A null context or empty userId returns false without touching storage.
        if (context == null || TextUtils.isEmpty(userId)) {
            Logger.log("FatiguePlatform", "icCacheFatiguePass userId=" + userId + " context=" + context);
            return false;
        }
        try {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return false;
            }
            // 已认证通过的userId
            String fatigueStringCached = sharedPreferences.getString(STATUS_KEY, null);
            Logger.log("FatiguePlatform", "icCacheFatiguePass fatigueStringCached=" + fatigueStringCached);
            // An absent or empty entry, an unparsed list or an empty list all end in false. A
            // match needs an exact equals against one stored id.
            if (!TextUtils.isEmpty(fatigueStringCached)) {
                List<String> fatigueIdsList = GsonUtil2.fromJsonType(fatigueStringCached, new TypeToken<List<String>>() {}.getType());
                if (fatigueIdsList != null && fatigueIdsList.size() > 0) {
                    for (String fatigueId : fatigueIdsList) {
                        if (userId.equals(fatigueId)) {
                            Logger.log("FatiguePlatform", "icCacheFatiguePass match=" + fatigueId);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading or parsing is printed, and the method then
            // reports the user as not passed.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存玩家验证成功的userId
     */
    public static void saveFatiguePass(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            Logger.log("FatiguePlatform", "saveFatiguePass context=" + context + " userId=" + userId);
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return;
            }
            // 已认证通过的userId
            String fatigueStringCached = sharedPreferences.getString(STATUS_KEY, null);
            Logger.log("FatiguePlatform", "saveFatiguePass fatigueStringCached=" + fatigueStringCached);
            List<String> fatigueIdsList = null;
            // A missing entry starts a new list. Otherwise the stored JSON is parsed, and if the
            // id is already present the method returns without writing, so a repeated save does
            // not move the id to the end.
            if (TextUtils.isEmpty(fatigueStringCached)) {
                fatigueIdsList = new ArrayList<>();
            } else {
                fatigueIdsList = GsonUtil2.fromJsonType(fatigueStringCached, new TypeToken<List<String>>() {}.getType());
                // 如果已保存的列表包含userId说明已经保存过一次
                if (fatigueIdsList != null && fatigueIdsList.contains(userId)) {
                    Logger.log("FatiguePlatform", "saveFatiguePass in cached userId=" + userId);
                    return;
                }
                // 成员大于等于最大数量则去掉第一个
                if (fatigueIdsList == null || fatigueIdsList.isEmpty()) {
                    // A null parse result or an empty list is replaced with a fresh list,
                    // discarding whatever string was stored.
                    fatigueIdsList = new ArrayList<>();
                } else if (fatigueIdsList.size() >= MAX_PASS_COUNT){
                    Logger.log("FatiguePlatform", "saveFatiguePass remove fatigueId=" + fatigueIdsList.get(0));
                    fatigueIdsList.remove(0);
                }
            }
            fatigueIdsList.add(userId);
            String idListString = GsonUtil2.toJson(fatigueIdsList);
            Logger.log("FatiguePlatform", "saveFatiguePass idListString=" + idListString);
            // apply writes to disk asynchronously, while the in-memory preferences hold the new
            // list at once.
            sharedPreferences.edit().putString(STATUS_KEY, idListString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存玩家最后登录的cdkey信息
     */
    public static void saveCdkeyInfo(Context context, String encryptKey, CdkeyCacheInfo cdkeyCacheInfo) {
        // A null context or null record stops before any write, and nothing is caught here, so an
        // exception from encryption or storage reaches the caller.
        if (context == null || cdkeyCacheInfo == null) {
            Logger.log("FatiguePlatform", "saveCdkeyInfo context=" + context + " cdkeyCacheInfo=" + GsonUtil2.toJson(cdkeyCacheInfo));
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        // 验证成功的cdkey信息
        String cdkeyInfoString = GsonUtil2.toJson(cdkeyCacheInfo);
        Logger.log("FatiguePlatform", "saveCdkeyInfo save cdkeyInfoString=" + cdkeyInfoString);
        // The record's JSON is encrypted with encryptKey before storage. getCdkeyInfo decrypts the
        // stored value with the key it is given.
        String cdkeyInfoStringEncrypt = CipherUtil.encrypt(encryptKey, cdkeyInfoString);
        Logger.log("FatiguePlatform", "saveCdkeyInfo save cdkeyInfoStringEncrypt=" + cdkeyInfoStringEncrypt);
        // commit writes synchronously, unlike the apply used for the pass list and the domain
        // index.
        sharedPreferences.edit().putString(CacheUtil.CDKEY_KEY, cdkeyInfoStringEncrypt).commit();
    }

    /**
     * 清除本地缓存文件
     */
    public static void clearCdkeyInfo(Context context) {
        if (context == null) {
            Logger.log("FatiguePlatform", "clearCdkeyInfo context=" + context);
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // clear removes every key in the shared file, so the pass list and domain index are wiped
        // along with the cdkey record.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 判断是否是缓存的有效cdkey验证记录
     * 判断与传入的userId、serverId是否匹配，且未过期
     */
    public static boolean isCacheCdkeyValid(Context context, String userId, int serverId, String ecnryptKey) {
        Logger.log("FatiguePlatform", "isCacheCdkeyValid userId=" + userId + " serverId=" + serverId);
        if (context == null || TextUtils.isEmpty(userId)) {
            Logger.log("FatiguePlatform", "isCacheCdkeyValid userId=" + userId + " context=" + context);
            return false;
        }
        // getCdkeyInfo already returns null for a missing or expired record, so only the user and
        // server match remain to check.
        CdkeyCacheInfo cdkeyCacheInfo = getCdkeyInfo(context, ecnryptKey);
        if (cdkeyCacheInfo == null) {
            return false;
        }
        // serverId minus the stored server id is zero exactly when the two ints are equal, even if
        // the subtraction wraps around.
        return userId.equals(cdkeyCacheInfo.getUserId())
                && serverId - cdkeyCacheInfo.getServerId() == 0;
    }

    private static CdkeyCacheInfo getCdkeyInfo(Context context, String encryptKey) {
        CdkeyCacheInfo cdkeyCacheInfo = null;
        if (context == null) {
            Logger.log("FatiguePlatform", "isCacheCdkeyValid getCdkeyInfo context=" + context);
            return null;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // 保存的加密过的cdkey信息
            String cdkeyStringEncrypt = sharedPreferences.getString(CDKEY_KEY, null);
            Logger.log("FatiguePlatform", "getCdkeyInfo get cdkeyStringEncrypt=" + cdkeyStringEncrypt);
            String cdkeyString = null;
            // Only a non-empty stored value is decrypted and parsed. Otherwise the method falls
            // through and returns null.
            if (!TextUtils.isEmpty(cdkeyStringEncrypt)) {
                cdkeyString = CipherUtil.decrypt(encryptKey, cdkeyStringEncrypt);
                Logger.log("FatiguePlatform", "isCacheCdkeyValid getCdkeyInfo cdkeyString=" + cdkeyString);
                cdkeyCacheInfo = GsonUtil2.fromJson2(cdkeyString, CdkeyCacheInfo.class);
                if (cdkeyCacheInfo != null) {
                    // 是否过期,超过72小时则过期
                    if (System.currentTimeMillis() - cdkeyCacheInfo.getTimeStamp() > EXPIRE_MS) {
                        return null;
                    }
                }
            }
        }
        Logger.log("FatiguePlatform", "isCacheCdkeyValid getCdkeyInfo cdkeyCacheInfo=" + GsonUtil2.toJson(cdkeyCacheInfo));
        return cdkeyCacheInfo;
    }

    public static int getAceAssistDomainIndex(Context context) {
        Logger.log("FatiguePlatform", "isAceAssistDomain");
        if (context == null) {
            Logger.log("FatiguePlatform", "isAceAssistDomain context null");
            return 0;
        }
        try {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // An absent key or any exception yields 0, so index 0 is the value seen before
                // anything is saved.
                int domainIndex = sharedPreferences.getInt(ASSIST_DOMAIN_KEY, 0);
                Logger.log("FatiguePlatform", "isAceAssistDomain domainIndex=" + domainIndex);
                return domainIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveAceAssistDomainIndex(Context context, int domainIndex) {
        Logger.log("FatiguePlatform", "saveAceAssistDomain");
        if (context == null) {
            Logger.log("FatiguePlatform", "saveAceDomain context null domainIndex=" + domainIndex);
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // apply stores the index asynchronously under the same key that
                // getAceAssistDomainIndex reads.
                sharedPreferences.edit().putInt(ASSIST_DOMAIN_KEY, domainIndex).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
