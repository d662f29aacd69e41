/*
 * Builds a small map of suspicious-device flags by running the DeviceChecker singleton's probes
 * and a stack-based Xposed check. Probes that return a status go through putProbeResult, which
 * turns the status into a score string. The count and capability checks add a fixed score only
 * when the device looks suspect, so an absent key means that check passed. Each call re-runs every
 * probe, and nothing is cached here.
 */
package com.wellevia.dfga.sdk.utils.device;

import android.content.Context;

import com.wellevia.dfga.sdk.utils.easyprotector.XposedDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * 作弊设备信息采集
 */
public class DeviceInfoCollector {

    public static Map<String, String> getDeviceInfo(Context context) {

        Map<String, String> deviceInfo = new HashMap<>(5);

        putProbeResult(deviceInfo, DeviceChecker.getInstance().checkDeviceFeature(), "");

        // 硬件名称
        putProbeResult(deviceInfo, DeviceChecker.getInstance().checkHardwareName(), "hardwareName");

        // 是否为可疑主板
        putProbeResult(deviceInfo, DeviceChecker.getInstance().checkMainboard(), "mainboard");

        // 基带
        putProbeResult(deviceInfo, DeviceChecker.getInstance().checkBaseband(), "baseband");

        // 传感器个数
        int count = DeviceChecker.getInstance().getSensorCount(context);
        // Seven or fewer sensors is treated as suspect: a count of 7 adds sensorCount=1, while a
        // count of 8 adds nothing.
        if (count <= 7) {
            deviceInfo.put("sensorCount", 1 + "");
        }

        // 非系统应用数量
        int appCount = DeviceChecker.getInstance().getThirdPartyAppCount();
        // Twenty or fewer non-system apps is treated as suspect; 21 or more leaves the key out.
        if (appCount <= 20) {
            deviceInfo.put("3rdApps", 1 + "");
        }

        // 是否可以打开闪光灯
        if (!DeviceChecker.getInstance().hasFlashlight(context)) {
            deviceInfo.put("flashlight", 1 + "");
        }

        // 是否具有光学传感器
        if (!DeviceChecker.getInstance().hasOpticalSensor(context)) {
            deviceInfo.put("opticalSensor", 1 + "");
        }

        // 是否能获取CPU温度
        if (!DeviceChecker.getInstance().hasCpuTemperature()) {
            deviceInfo.put("cpuTemperature", 1 + "");
        }

        //	检测是否有xposed
        if (isXposedHooked()) {
            // Xposed is scored "2", unlike the capability checks above, which score "1".
            deviceInfo.put("xposed", 2 + "");
        }

        return deviceInfo;
    }

    /**
     * 当status为0，记为1（baseband记为2） 当status为1，记为100
     * 其他status不记录
     *
     * @param deviceInfo - 结果集合
     * @param result     - 可疑结果
     * @param name       - 结果的键
     */
    private static void putProbeResult(Map<String, String> deviceInfo, ProbeResult result, String name) {

        String resultStr = null;
        // The result must be non-null because the switch reads its status. Status 0 scores "1", or
        // "2" for the baseband key. Status 1 scores "100". Any other status returns before the
        // put, so the key stays absent. For example, checkBaseband with status 0 gives baseband=2,
        // and checkMainboard with status 1 gives mainboard=100.
        switch (result.status) {

            case 0:
                resultStr = "baseband".equals(name) ? "2" : "1";
                break;

            case 1:
                resultStr = "100";
                break;

            default:
                return;
        }

        deviceInfo.put(name, resultStr);
    }

    /**
     * xposed的检测
     *
     * @return boolean
     */
    public static boolean isXposedHooked() {
        return XposedDetector.getInstance().isXposedLoaded();
    }
}
