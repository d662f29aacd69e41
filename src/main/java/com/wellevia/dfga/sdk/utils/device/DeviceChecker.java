/*
 * Runs separate probes for signs of an emulator, reading Build fields, system services, a shell
 * command or a sysfs file. The three-state probes return EMULATOR for a known marker, SUSPECT for
 * a missing or unknown value and NORMAL otherwise. The other probes return raw counts or flags.
 * The probes share no state, so the singleton's methods can be called in any order.
 */
package com.wellevia.dfga.sdk.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 模拟器特征探测
 */
public class DeviceChecker {

    private static final DeviceChecker INSTANCE = new DeviceChecker();

    private DeviceChecker() {
    }

    public static DeviceChecker getInstance() {
        return INSTANCE;
    }

    /**
     * 设备特征：Build 中带有模拟器镜像的标记
     */
    public ProbeResult checkDeviceFeature() {
        // The fields are joined with a bar and lowercased, so one case-insensitive search covers
        // all four. A null field becomes the text null.
        String build = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.PRODUCT)
                .toLowerCase(Locale.US);
        // Emulator markers are checked first, so a build that has both a marker and test-keys is
        // EMULATOR. The generic prefix is only tested at the very start, which is the fingerprint.
        if (build.startsWith("generic") || containsAny(build, "google_sdk", "sdk_gphone", "emulator",
                "android sdk built for", "genymotion", "vbox86")) {
            return new ProbeResult(ProbeResult.EMULATOR);
        }
        if (containsAny(build, "test-keys", "unknown")) {
            return new ProbeResult(ProbeResult.SUSPECT);
        }
        return new ProbeResult(ProbeResult.NORMAL);
    }

    /**
     * 硬件名称：goldfish / ranchu 为官方模拟器，vbox86 / nox / ttvm 为常见第三方模拟器
     */
    public ProbeResult checkHardwareName() {
        // A null hardware name becomes empty and is then SUSPECT through unknownIsSuspect.
        // Matching is by substring, so any name that contains one of the words counts.
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
        if (containsAny(hardware, "goldfish", "ranchu", "vbox86", "nox", "ttvm")) {
            return new ProbeResult(ProbeResult.EMULATOR);
        }
        return unknownIsSuspect(hardware);
    }

    /**
     * 主板名称缺失为可疑
     */
    public ProbeResult checkMainboard() {
        return unknownIsSuspect(Build.BOARD);
    }

    /**
     * 基带版本缺失为可疑（模拟器通常没有基带）
     */
    public ProbeResult checkBaseband() {
        // getRadioVersion may return null, which is treated like an empty value and gives SUSPECT.
        return unknownIsSuspect(Build.getRadioVersion());
    }

    public int getSensorCount(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager == null ? 0 : sensorManager.getSensorList(Sensor.TYPE_ALL).size();
    }

    /**
     * 通过 pm 命令统计第三方应用个数，命令失败时为 0
     */
    public int getThirdPartyAppCount() {
        int count = 0;
        try {
            // Each output line that starts with package: is counted as one app. The code does not
            // wait for the process to exit; reading simply stops at the end of the output.
            Process process = Runtime.getRuntime().exec(new String[]{"pm", "list", "package", "-3"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("package:")) {
                        count++;
                    }
                }
            } finally {
                reader.close();
                process.destroy();
            }
        } catch (Exception e) {
            // If the command cannot be started or read, this returns 0, the same value as a device
            // with no third-party apps.
            return 0;
        }
        return count;
    }

    public boolean hasFlashlight(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean hasOpticalSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    /**
     * 能否读取到 CPU 温度（thermal_zone0）
     */
    public boolean hasCpuTemperature() {
        File temp = new File("/sys/class/thermal/thermal_zone0/temp");
        // Only checks that the file exists and can be read; its contents are never read.
        return temp.exists() && temp.canRead();
    }

    private static ProbeResult unknownIsSuspect(String value) {
        // Never returns EMULATOR: null, empty or unknown in any letter case gives SUSPECT, and
        // anything else gives NORMAL.
        if (TextUtils.isEmpty(value) || "unknown".equalsIgnoreCase(value)) {
            return new ProbeResult(ProbeResult.SUSPECT);
        }
        return new ProbeResult(ProbeResult.NORMAL);
    }

    private static boolean containsAny(String value, String... words) {
        for (String word : words) {
            // The match is case-sensitive, so callers lowercase the value first.
            if (value.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
