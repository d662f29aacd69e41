/*
 * Loads one asset config into three maps that callers read through getters. setBasic must run
 * before readConfigFileName, because the version check compares the file against the stored
 * channelVersion.
 */
package com.brimemex.onesdk.onesdkcore.config;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

/**
 * 读取 assets 中的渠道配置文件 Android_&lt;渠道名&gt;_v&lt;渠道版本&gt;_&lt;appId&gt;.config：明文 JSON，
 * 分组 init、login、pay 各为一组键值，缺少的组为空。文件须注明与渠道版本一致的 channelVersion。
 */
public class ConfigReader {

    private final Context context;
    private String channelVersion;
    private final HashMap<String, Param> initConfig = new HashMap<>();
    private final HashMap<String, Param> loginConfig = new HashMap<>();
    private final HashMap<String, Param> payConfig = new HashMap<>();

    public ConfigReader(Context context) {
        // Keeps only the application context, so holding the reader does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 配置为明文，appKey 不参与读取
     */
    public void setBasic(String appKey, String channelVersion) {
        this.channelVersion = channelVersion;
    }

    /**
     * 文件缺失或不是 JSON 时抛出 JSONException，初始化随之失败
     */
    public void readConfigFileName(String fileName) throws JSONException {
        JSONObject config;
        try (InputStream in = context.getAssets().open(fileName)) {
            // The \A delimiter makes the whole stream a single token; an empty file gives "",
            // which JSONObject rejects with JSONException.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            config = new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } catch (IOException e) {
            throw new JSONException("config file " + fileName + " not found");
        }
        // A missing key reads as "", and if setBasic never ran channelVersion is null; both cases
        // fail the equals check and throw.
        if (!config.optString("channelVersion").equals(channelVersion)) {
            throw new JSONException("config file " + fileName + " is not for channel version " + channelVersion);
        }
        // The groups are read only after both checks pass, so a failed read leaves the maps from
        // any earlier read as they were.
        read(config.optJSONObject("init"), initConfig);
        read(config.optJSONObject("login"), loginConfig);
        read(config.optJSONObject("pay"), payConfig);
    }

    private static void read(JSONObject group, HashMap<String, Param> into) {
        // Each map is cleared first, so a repeated read replaces the earlier values instead of
        // merging with them.
        into.clear();
        if (group == null) {
            return;
        }
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text: 5 becomes "5", and a nested object becomes
            // its JSON string.
            into.put(key, new Param(key, group.optString(key)));
        }
    }

    public HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    public HashMap<String, Param> getLoginConfig() {
        return loginConfig;
    }

    public HashMap<String, Param> getPayConfig() {
        return payConfig;
    }
}
