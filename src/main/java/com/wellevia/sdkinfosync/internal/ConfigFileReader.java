/*
 * Loads oneSDKConfig.json from the app assets once and keeps the parsed JSONObject in a static
 * field for the other internal readers. A call to loadConfigFile must succeed before getConfig
 * returns anything but null.
 */
package com.wellevia.sdkinfosync.internal;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public abstract class ConfigFileReader {

  /**
   * Three states: null means not yet tried, true means loaded, false means the last attempt
   * failed.
   */
  private static volatile Boolean loaded;
  private static volatile JSONObject config;

  /**
   * 从 assets 中加载 oneSDKConfig.json 到 {@link #config}，结果会被缓存。
   */
  public static boolean loadConfigFile(Context context) {
    // A null context returns false without caching, so a later call with a real context still
    // tries to load.
    if (context == null) {
      return false;
    }
    if (ConfigFileReader.loaded != null) {
      return ConfigFileReader.loaded;
    }
    InputStream is = null;
    try {
      is = context.getAssets().open("oneSDKConfig.json");
      // Set as soon as the asset opens; any failure in reading or parsing resets it to false in
      // the catch.
      ConfigFileReader.loaded = true;

      byte[] text = new byte[is.available()];
      // noinspection ResultOfMethodCallIgnored
      is.read(text);
      String jsonString = new String(text, StandardCharsets.UTF_8);
      ConfigFileReader.config = new JSONObject(jsonString);

    } catch (Exception e) {
      ConfigFileReader.loaded = false;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ConfigFileReader.loaded;
  }

  /** @return 从 oneSDKConfig.json 解析出的配置，未加载时为 null */
  public static synchronized JSONObject getConfig() {
    return ConfigFileReader.config;
  }
}
