/*
 * Decides whether channel and user data come from OneSDKManagerAPI or from GlobalSDKUIPlatform,
 * and whether the bundled JSON config can be used. It probes with Class.forName for the classes on
 * the classpath and scans the installed package for a marker entry. The first answer is cached for
 * the life of the process.
 */
package com.wellevia.sdkinfosync.internal;

import android.content.Context;

import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ChannelDetector {

  /**
   * Null means not yet decided; once created it holds the cached decision.
   */
  private static AtomicBoolean oneSdkChecked;

  /** 是否通过 OneSDK 的接口获取渠道信息，结果在首次调用后缓存 */
  static synchronized boolean isOneSdkEnabled(Context context) {
    // Synchronized with a null check, so the probes run once; later calls return the stored value
    // even if the context differs.
    if (oneSdkChecked == null) {
      oneSdkChecked = new AtomicBoolean(false);
      // With OneSDKManagerAPI present, the result is true if OneSDKChannel exists, or if
      // GlobalSDKUIPlatform is absent. When both GlobalSDK and OneSDK exist without the channel
      // class, the package's marker file decides. Without the manager class, the result is false.
      if (hasOneSdkManager()) {
        if (hasOneSdkChannel()) {
          // 接入了 OneSDK 渠道
          oneSdkChecked.set(true);
        } else if (hasGlobalSdk()) {
          // 以安装包中是否有 OneSDK 渠道版本文件为准
          if (hasChannelVersionFile(context)) {
            oneSdkChecked.set(true);
          } else {
            oneSdkChecked.set(false);
          }
        } else {
          oneSdkChecked.set(true);
        }
      } else {
        oneSdkChecked.set(false);
      }
    }
    return oneSdkChecked.get();
  }

  /** 是否有 {@link ConfigFileReader#config} */
  static synchronized boolean isConfigAvailable(Context context) {
    // Caching lives in ConfigFileReader, so this only adds synchronization around the first load.
    return ConfigFileReader.loadConfigFile(context);
  }

  /** 是否已接入 OneSDK：检查 'OneSDKManagerAPI' 是否存在 */
  private static boolean hasOneSdkManager() {
    try {
      Class.forName("com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** 是否已接入 OneSDK 渠道：检查 'OneSDKChannel' 是否存在 */
  private static boolean hasOneSdkChannel() {
    try {
      Class.forName("com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 是否使用了 OneSDK 渠道资源包：检查安装包中是否有 'wellevia/sdk/ver_onesdk_channel.txt'
   */
  private static boolean hasChannelVersionFile(Context context) {
    ZipFile zipfile = null;
    try {
      // Opens the app's own installed package as a zip; a null context or any IO error ends in the
      // catch and returns false.
      zipfile = new ZipFile(context.getApplicationInfo().publicSourceDir);

      Enumeration<?> entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        // Matches the full entry path exactly, so the file must sit at this path inside the
        // package.
        if (entry.toString().equals("wellevia/sdk/ver_onesdk_channel.txt")) {
          return true;
        }
      }
    } catch (Exception e) {
      return false;
    } finally {
      if (zipfile != null) {
        try {
          zipfile.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * 是否接入 GlobalSDK：检查 'com.wellevia.global.core' 包中的 'GlobalSDKUIPlatform'
   * 是否存在
   *
   * @see #isOneSdkEnabled(Context)
   */
  private static boolean hasGlobalSdk() {
    try {
      Class.forName("com.wellevia.global.core.GlobalSDKUIPlatform");
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
