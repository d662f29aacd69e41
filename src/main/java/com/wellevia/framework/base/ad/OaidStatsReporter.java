/*
 * Turns an OAID fetch result into analytics parameters and uploads them through a platform class
 * found by reflection. Both report methods skip a null context and any access type other than APP
 * or MAIN_LAND. They then build a read-only map and pass it through report and dispatchEvent.
 * getPlatform resolves the platform's methods once per process. An atomic counter shared by all
 * threads carries failed uploads into the next attempt as dropped_before.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;
import android.os.Build;

import com.wellevia.framework.base.log.SdkLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 通过运行时反射上报 OAID 事件。
 */
public final class OaidStatsReporter {

	/** 首次获取结果事件名 */
	static final String EVENT_FETCH_RESULT = "oaidFetchResult";
	/** 超时后在后台得到最终结果的事件名 */
	static final String EVENT_FETCH_LATE_RESULT = "oaidFetchLateResult";
	/**
	 * Tried in this order; the first class that resolves both methods is used for the rest of the
	 * process.
	 */
	private static final String DFGA_PLATFORM_CLASS = "com.wellevia.dfga.sdk.DfgaPlatform";
	private static final String WANMEI_PLATFORM_CLASS = "com.wanmei.dfga.sdk.DfgaPlatform";
	private static final String GET_INSTANCE_METHOD = "getInstance";
	private static final String UPLOAD_EVENT_METHOD = "uploadEvent";

	/** 传给 uploadEvent 的事件类型号 */
	public static final int TYPE_OAID = 8;

	/**
	 * Cached lookup result; a null result is cached too, so a missing platform is never looked up
	 * again.
	 */
	private static volatile PlatformMethods cachedPlatform;
	/**
	 * Written after cachedPlatform, so a thread that reads true through this volatile flag also
	 * sees the lookup result.
	 */
	private static volatile boolean platformInitialized;
	private static final Object platformLock = new Object();
	private static final AtomicLong droppedCount = new AtomicLong();

	private OaidStatsReporter() {
	}

	static void reportFetchResult(Context context, BaseframeworkAccessType accessType,
								  String providerParam, AdvertiseIdListener.AdvertiseIdResult result, long durationMs) {
		if (context == null || !isSupportedAccessType(accessType)) {
			return;
		}

		report(context, EVENT_FETCH_RESULT, buildEventParams(accessType, providerParam, result, durationMs));
	}

	static void reportLateFetchResult(Context context, BaseframeworkAccessType accessType,
									  String providerParam, AdvertiseIdListener.AdvertiseIdResult result,
									  long durationMs, boolean cacheCommitted) {
		if (context == null || !isSupportedAccessType(accessType)) {
			return;
		}

		report(context, EVENT_FETCH_LATE_RESULT,
				buildLateEventParams(accessType, providerParam, result, durationMs, cacheCommitted));
	}

	/**
	 * Catches RuntimeException so neither logging nor dispatch can throw into the caller; the
	 * application context is preferred, and the given context is the fallback when it is null.
	 */
	private static void report(Context context, String eventName, Map<String, String> params) {
		Context appContext = context.getApplicationContext();
		Context ctx = appContext != null ? appContext : context;
		try {
			SdkLog.debug("reportEvent: " + eventName + " " + params.toString());
			dispatchEvent(ctx, eventName, params);
		} catch (RuntimeException e) {
			SdkLog.warn("OAID statistics enqueue failed: " + e.getClass().getSimpleName());
		}
	}

	static void dispatchEvent(Context context, String eventName, Map<String, String> params) {
		PlatformMethods platform = getPlatform();
		if (platform == null) {
			return;
		}
		try {
			// getInstance is invoked with a null receiver, so it must be static; a null instance
			// skips the event without counting it as dropped.
			Object platformInstance = platform.getInstanceMethod.invoke(null);
			if (platformInstance != null) {
				// getAndSet(0) hands each dropped count to one attempt only; two earlier failures
				// add dropped_before=2 to a copy of the unmodifiable params.
				long dropped = droppedCount.getAndSet(0);
				Map<String, String> payload = params;
				if (dropped > 0) {
					payload = new HashMap<String, String>(params);
					payload.put("dropped_before", String.valueOf(dropped));
				}
				platform.uploadEventMethod.invoke(platformInstance, context, TYPE_OAID, eventName, payload);
			}
		} catch (Exception e) {
			// A failed upload is counted here, so the next event carries it as dropped_before.
			droppedCount.incrementAndGet();
			SdkLog.warn("OAID statistics upload failed: " + e.getClass().getSimpleName());
		} catch (LinkageError e) {
			droppedCount.incrementAndGet();
			SdkLog.warn("OAID statistics linkage failed: " + e.getClass().getSimpleName());
		}
	}

	/**
	 * Example: providerParam MiitSDK>Vendor with a valid result from source Vendor gives strategy
	 * miit_first, manufacturer_provider Vendor and fallback_used 1; the same result from source
	 * MiitSDK gives fallback_used 0. final_source falls back to the requested provider, or to
	 * unknown for a null result.
	 */
	static Map<String, String> buildEventParams(BaseframeworkAccessType accessType, String providerParam,
												AdvertiseIdListener.AdvertiseIdResult result, long durationMs) {
		String requestedProvider = valueOrDefault(providerParam, "unknown");
		String finalSource = result == null ? "unknown" : valueOrDefault(result.getSource(), requestedProvider);
		// A result flagged successful whose ID OaidValidator rejects still counts as a failure.
		boolean valid = result != null && result.isSuccess() && OaidValidator.isValid(result.getAdvertiseID());
		// "MiitSDK>" 前缀表示先走 MIIT，再走厂商 provider
		boolean combined = requestedProvider.startsWith("MiitSDK>");
		String manufacturerProvider = combined
				? requestedProvider.substring(8)
				: requestedProvider;
		boolean fallbackUsed = combined && valid
				&& !"MiitSDK".equals(finalSource);

		Map<String, String> params = new HashMap<>();
		params.put("access_type", accessType == null ? "unknown" : accessType.name());
		params.put("strategy", combined ? "miit_first" : "manufacturer");
		params.put("requested_provider", requestedProvider);
		params.put("device_brand", valueOrDefault(Build.BRAND, "unknown")
				.trim().toLowerCase(Locale.US));
		params.put("manufacturer_provider", valueOrDefault(manufacturerProvider, "unknown"));
		params.put("final_source", finalSource);
		params.put("success", valid ? "1" : "0");
		params.put("fallback_used", fallbackUsed ? "1" : "0");
		params.put("failure_reason", valid ? "none" : failureReason(result));
		params.put("result_stage", "business");
		params.put("duration_ms", String.valueOf(durationMs));
		return Collections.unmodifiableMap(params);
	}

	static Map<String, String> buildLateEventParams(BaseframeworkAccessType accessType, String providerParam,
													AdvertiseIdListener.AdvertiseIdResult result, long durationMs,
													boolean cacheCommitted) {
		// Copies the unmodifiable base map so result_stage can be overwritten; late_duration_ms
		// repeats duration_ms.
		Map<String, String> params = new HashMap<>(buildEventParams(accessType, providerParam, result, durationMs));
		params.put("result_stage", "background_terminal");
		params.put("initial_failure_reason", "timeout");
		params.put("late_duration_ms", String.valueOf(durationMs));
		params.put("cache_committed", cacheCommitted ? "1" : "0");
		return Collections.unmodifiableMap(params);
	}

	/**
	 * Tests run in order on the lower-cased message and the first hit wins: "bind timeout" gives
	 * timeout and "invalid service" gives invalid_oaid. A message that matches nothing gives
	 * failed, and a null or blank message gives unknown.
	 */
	static String failureReason(AdvertiseIdListener.AdvertiseIdResult result) {
		if (result == null) {
			return "empty_result";
		}
		if (result.isSuccess() && !OaidValidator.isValid(result.getAdvertiseID())) {
			return "invalid_oaid";
		}

		String errorMsg = result.getErrorMsg();
		if (errorMsg == null || errorMsg.trim().isEmpty()) {
			return "unknown";
		}
		String normalized = errorMsg.toLowerCase(Locale.US);
		if (normalized.contains("time out") || normalized.contains("timeout")) {
			return "timeout";
		}
		if (normalized.contains("both providers failed")) {
			return "both_failed";
		}
		if (normalized.contains("classnotfound") || normalized.contains("class not found")) {
			return "class_missing";
		}
		if (normalized.contains("onsupport return false") || normalized.contains("not support")
				|| normalized.contains("nosupport")) {
			return "not_supported";
		}
		if (normalized.contains("invalid")) {
			return "invalid_oaid";
		}
		if (normalized.contains("bind") || normalized.contains("service") || normalized.contains("content provider")) {
			return "provider_unavailable";
		}
		if (normalized.contains("response error")) {
			return "init_error";
		}
		if (normalized.contains("empty result")) {
			return "empty_result";
		}
		if (normalized.contains("interrupt")) {
			return "interrupted";
		}
		// Checked last, so "exception while binding" gives provider_unavailable.
		if (normalized.contains("exception") || normalized.contains("invoke")) {
			return "exception";
		}
		return "failed";
	}

	private static boolean isSupportedAccessType(BaseframeworkAccessType accessType) {
		return BaseframeworkAccessType.APP.equals(accessType)
				|| BaseframeworkAccessType.MAIN_LAND.equals(accessType);
	}

	/**
	 * Double-checked lookup: the second check under the lock stops two threads from both running
	 * findPlatform.
	 */
	private static PlatformMethods getPlatform() {
		if (platformInitialized) {
			return cachedPlatform;
		}
		synchronized (platformLock) {
			if (platformInitialized) {
				return cachedPlatform;
			}
			cachedPlatform = findPlatform(DFGA_PLATFORM_CLASS, WANMEI_PLATFORM_CLASS);
			platformInitialized = true;
			return cachedPlatform;
		}
	}

	static PlatformMethods findPlatform(String... candidateClassNames) {
		if (candidateClassNames == null) {
			return null;
		}
		for (String candidateClassName : candidateClassNames) {
			PlatformMethods platform = loadPlatformClass(candidateClassName);
			if (platform != null) {
				return platform;
			}
		}
		return null;
	}

	/**
	 * Requires a public getInstance() and a public uploadEvent(Context, int, String, Map); any
	 * failure, LinkageError included, returns null so findPlatform tries the next name.
	 */
	private static PlatformMethods loadPlatformClass(String className) {
		try {
			Class<?> platformClass = Class.forName(className);
			Method getInstance = platformClass.getMethod(GET_INSTANCE_METHOD);
			Method uploadEvent = platformClass.getMethod(
					UPLOAD_EVENT_METHOD, Context.class, int.class, String.class, Map.class);
			return new PlatformMethods(getInstance, uploadEvent);
		} catch (Exception | LinkageError ignored) {
			return null;
		}
	}

	/**
	 * Blank strings count as missing; non-blank values come back untrimmed.
	 */
	private static String valueOrDefault(String value, String fallback) {
		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}
		return value;
	}

	public static final class PlatformMethods {
		final Method getInstanceMethod;
		final Method uploadEventMethod;

		PlatformMethods(Method getInstanceMethod, Method uploadEventMethod) {
			this.getInstanceMethod = getInstanceMethod;
			this.uploadEventMethod = uploadEventMethod;
		}
	}
}
