/*
 * Gathers device and app identity: version name and code from PackageManager, a hashed login id,
 * and player properties read by reflection from android.os.SystemProperties. The reflection path
 * runs getSystemPropertiesClass, then findGetMethod, then readSystemProperty, each giving null or
 * an empty string instead of throwing, so a failure passes quietly down the chain. The login id
 * and uuid are cached in static fields shared by all callers, with no synchronization.
 */
package com.obbedex.services.external.hex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

@SuppressLint({"HardwareIds"})
public class DeviceInfo3 {
	// Read again whenever it is null or empty, so an empty property value is never kept.
	private static String cachedUuid;
	// Set once by getLoginId and never cleared, so later calls ignore their context argument.
	private static String cachedLoginId;
	
	public static String getAppVersion() {
		Context context = MuMuApiImpl.getApplication();
		try {
			PackageManager manager = context.getPackageManager();
			if (manager != null) {
				String packageName = context.getPackageName();
				PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
				// Joins name and code, so name 2.1 with code 45 gives 2.1(45); a null
				// PackageManager or an unknown package gives an empty string.
				return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
			}
			return "";
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			return "";
		}
	}
	
	private static String getAndroidId(Context context) {
		return Settings.System.getString(context.getContentResolver(), "android_id");
	}
	
	public static String readPlayerVersion(Class<?> clazz, Method method) {
		return readSystemProperty(clazz, method, "nemud.player_version");
	}
	
	// Calls the static get(String) by reflection; clazz is only the receiver, which a static
	// method ignores. Any failure is logged and yields an empty string, as does a result that is
	// not a String or is empty.
	public static String readSystemProperty(Class<?> clazz, Method method, String key) {
		String result = "";
		if (clazz != null && method != null) {
			try {
				Object obj = method.invoke(clazz, key);
				if (obj instanceof String) {
					String strValue = (String) obj;
					if (!TextUtils.isEmpty(strValue)) {
						result = strValue;
					}
				}
			} catch (Throwable t) {
				Logger.logException(t);
			}
		}
		return result;
	}
	
	public static Method findGetMethod(Class<?> clazz) {
		Method method = null;
		if (clazz != null) {
			try {
				method = clazz.getMethod("get", String.class);
			} catch (Throwable t) {
				Logger.logException(t);
			}
		}
		return method;
	}
	
	// Compares dot-separated numeric parts left to right: current 1.10.2 against 1.9 returns true
	// at the second part, since 10 > 9. When all shared parts match the longer version counts as
	// newer, so current 1.2 against 1.2.0 returns false; equal versions, an empty current version,
	// an empty argument or a non-numeric part all return defaultValue.
	public static boolean isPlayerVersionNewer(String otherVersion, boolean defaultValue) {
		if (otherVersion != null && !otherVersion.isEmpty()) {
			String currentVersion = getPlayerVersion();
			if (currentVersion.isEmpty()) {
				return defaultValue;
			} else {
				try {
					String[] currentParts = currentVersion.split("\\.");
					String[] otherParts = otherVersion.split("\\.");
					int maxLen = Math.min(currentParts.length, otherParts.length);
					for (int i = 0; i < maxLen; i++) {
						int currentNum = Integer.parseInt(currentParts[i]);
						int otherNum = Integer.parseInt(otherParts[i]);
						if (currentNum > otherNum) {
							return true;
						}
						if (currentNum < otherNum) {
							return false;
						}
					}
					if (currentParts.length > otherParts.length) {
						return true;
					}
					if (currentParts.length < otherParts.length) {
						return false;
					}
					return defaultValue;
				} catch (Exception e) {
					Logger.logException(e);
					return defaultValue;
				}
			}
		} else {
			return defaultValue;
		}
	}
	
	// Accepts a serial only if it has at least 10 characters and is not all zeros; 0000000000
	// becomes empty once zeros are removed and is rejected.
	private static String getBuildSerial() {
		String serial = Build.SERIAL;
		if (serial == null) {
			return null;
		}
		if (serial.length() >= 10) {
			String filtered = serial.replace("0", "");
			if (!filtered.equals("")) {
				return serial;
			}
		}
		return null;
	}
	
	public static String getLoginId(Context context) {
		String id;
		String tempId;
		if (cachedLoginId == null) {
			String androidId = getAndroidId(context);
			// Uses ANDROID_ID only when it is non-empty, at least 15 characters and not the listed
			// excluded value; otherwise it falls back to the serial, then to a fixed placeholder.
			if (androidId != null &&
					!androidId.equals("") &&
					!androidId.equals("9774d56d682e549c") &&
					androidId.length() >= 15) {
				tempId = "ANDROID_ID_4_LOGIN:" + androidId;
			} else {
				String serial = getBuildSerial();
				if (serial != null) {
					tempId = "BUILD_SERIAL_4_LOGIN:" + serial;
				} else {
					tempId = "NULL_ID_4_LOGIN: (null)";
				}
			}
			// Each source gets its own prefix before hashing, so the same raw value from
			// ANDROID_ID and from the serial yields different ids; the id is the hex form of the
			// MD5 of that text.
			String md5Hash = CommonUtils.toHexString(CommonUtils.md5(tempId.getBytes()));
			cachedLoginId = md5Hash;
			id = md5Hash;
		} else {
			id = cachedLoginId;
		}
		return id;
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	// Returns 0 when the package lookup fails and also when PackageManager is null, since the
	// starting value is then never replaced.
	public static int getAppVersionCode() {
		Context context = MuMuApiImpl.getApplication();
		int onPackageManager = 0;
		PackageManager manager = context.getPackageManager();
		if (manager != null) {
			try {
				String packageName = context.getPackageName();
				onPackageManager = manager.getPackageInfo(packageName, 1).versionCode;
			} catch (PackageManager.NameNotFoundException nameNotFoundException) {
				return 0;
			}
		}
		int i = onPackageManager;
		return i;
	}
	
	// Loads the class by name through the system class loader; any failure is logged and null is
	// returned.
	public static Class<?> getSystemPropertiesClass() {
		Class clazz = null;
		try {
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			clazz = classLoader.loadClass("android.os.SystemProperties");
		} catch (Throwable t) {
			Logger.logException(t);
		}
		return clazz;
	}
	
	public static String getPlayerVersion() {
		Class<?> clazz = getSystemPropertiesClass();
		return readPlayerVersion(clazz, findGetMethod(clazz));
	}
	
	// Adds only non-empty values, in the order uuid, channel, engine, language, architecture,
	// package, version. Unlike the helpers above, any reflective failure makes the whole method
	// return null rather than a partial map.
	public static LinkedHashMap<String, Object> getPlayerInfo() {
		LinkedHashMap<String, Object> playerMap = new LinkedHashMap<>();
		try {
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			Class<?> systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
			Method getMethod = systemPropertiesClass.getMethod("get", String.class);
			String uuid = getUuid();
			Object channel = getMethod.invoke(systemPropertiesClass, "nemud.player_channel");
			Object engine = getMethod.invoke(systemPropertiesClass, "nemud.player_engine");
			if (uuid != null && !uuid.isEmpty()) {
				playerMap.put("uuid", uuid);
			}
			if (channel instanceof String && !TextUtils.isEmpty((String) channel)) {
				playerMap.put("channel", channel);
			}
			if (engine instanceof String && !TextUtils.isEmpty((String) engine)) {
				playerMap.put("engine", engine);
			}
			Object language = getMethod.invoke(systemPropertiesClass, "nemud.player_language");
			if (language instanceof String && !TextUtils.isEmpty((String) language)) {
				playerMap.put("language", language);
			}
			Object architecture = getMethod.invoke(systemPropertiesClass, "nemud.player_architecture");
			if (architecture instanceof String && !TextUtils.isEmpty((String) architecture)) {
				playerMap.put("architecture", architecture);
			}
			Object pkg = getMethod.invoke(systemPropertiesClass, "nemud.player_package");
			if (pkg instanceof String && !TextUtils.isEmpty((String) pkg)) {
				playerMap.put("package", pkg);
			}
			Object version = getMethod.invoke(systemPropertiesClass, "nemud.player_version");
			if (version instanceof String && !TextUtils.isEmpty((String) version)) {
				playerMap.put("version", version);
			}
			return playerMap;
		} catch (Exception ignored) {
			return null;
		} catch (Throwable ignored) {
			return null;
		}
	}
	
	// Same lookups as getPlayerInfo but limited to uuid, channel and engine under header names;
	// returns null if reflection fails.
	public static LinkedHashMap<String, String> getPlayerHeaders() {
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		try {
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			Class<?> systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
			Method getMethod = systemPropertiesClass.getMethod("get", String.class);
			String uuid = getUuid();
			Object channel = getMethod.invoke(systemPropertiesClass, "nemud.player_channel");
			Object engine = getMethod.invoke(systemPropertiesClass, "nemud.player_engine");
			if (uuid != null && !uuid.isEmpty()) {
				headers.put("Player-UUID", uuid);
			}
			if (channel instanceof String && !TextUtils.isEmpty((String) channel)) {
				headers.put("Player-Channel", (String) channel);
			}
			if (engine instanceof String && !TextUtils.isEmpty((String) engine)) {
				headers.put("Player-Engine", (String) engine);
			}
			return headers;
		} catch (Exception ignored) {
			return null;
		} catch (Throwable ignored) {
			return null;
		}
	}
	
	public static String getOsName() {
		return "Android";
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getUuid() {
		String uuid;
		// Reads nemud.player_uuid through the same helpers, which give an empty string on failure,
		// so the lookup repeats on later calls until a value appears.
		if (cachedUuid == null || cachedUuid.isEmpty()) {
			Class<?> systemPropertiesClass = getSystemPropertiesClass();
			Method getMethod = findGetMethod(systemPropertiesClass);
			cachedUuid = readSystemProperty(systemPropertiesClass, getMethod, "nemud.player_uuid");
			uuid = cachedUuid;
		} else {
			uuid = cachedUuid;
		}
		return uuid;
	}
}
