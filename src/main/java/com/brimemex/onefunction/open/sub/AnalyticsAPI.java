/*
 * Singleton over DfgaPlatform for device info and emulator detection. Device info is fetched at
 * once on the calling thread, while detection is posted to the main thread and its result passed
 * to an optional callback.
 */
package com.brimemex.onefunction.open.sub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.IDfgaCommonCallback;
import com.wellevia.dfga.sdk.bean.EmulatorInfo;

import java.util.HashMap;

public class AnalyticsAPI {

    /**
     * Bound to the main looper, so the singleton can be created on any thread and every posted
     * task runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static AnalyticsAPI getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AnalyticsAPI() {
    }

    /**
     * 获取设备信息
     */
    public HashMap<String, String> getDeviceInfo(Context context) {
        Logger.info("getDeviceInfo");
        return DfgaPlatform.getInstance().getDeviceInfo(context);
    }

    /**
     * 识别安卓模拟器
     */
    public void identifyAndroidEmulator(final Context context, final IDfgaCommonCallback<EmulatorInfo> callback) {
        Logger.info("identifyAndroidEmulator");
        // post returns at once; detection starts later on the main thread even when called from
        // it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DfgaPlatform.getInstance().identifyAndroidEmulator(context, new IDfgaCommonCallback<EmulatorInfo>() {
                        @Override
                        public void onCallback(EmulatorInfo emulatorInfo) {
                            // The result is logged whether or not a callback was given.
                            Logger.info("IdentifyAndroidEmulator emulatorInfo=" + emulatorInfo.toString());
                            // A null callback is allowed; the result is then only logged.
                            if (callback != null) {
                                callback.onCallback(emulatorInfo);
                            }
                        }
                    });
                } catch (Exception | Error exception) {
                    exception.printStackTrace();
                }

            }
        });
    }

    /**
     * 单例持有者
     */
    private static class InstanceHolder {
        public static final AnalyticsAPI INSTANCE = new AnalyticsAPI();
    }
}
