/*
 * Answers yes-or-no questions about the device vendor and ROM using three kinds of evidence: exact
 * brand names, substrings of Build fields, and whether certain classes or system properties exist.
 * The checks share no state and can overlap. For example, a device can pass both a brand check and
 * the matching ROM-property check at once.
 */
package com.wellevia.framework.base.ad.oaidmanufecture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 根据 Build.MANUFACTURER / BRAND、ROM 系统属性和模拟器特有类识别设备厂商。
 * 各判断互相独立，优先级由 AdvertiseIDImplFactory 的判断顺序决定。
 */
public final class ManufacturerDetector {

    private ManufacturerDetector() {
    }

    /** MuMu 模拟器：带有 Nemu 标识类，或 Build 信息含 mumu */
    public static boolean isMumu() {
        // Either the marker class can be loaded, or the combined Build text contains the marker
        // word; one of the two is enough.
        return hasClass("com.sdid.id.IdentifierManager.NemuIdentifierProvider") || buildContains("mumu");
    }

    /** 雷电模拟器 */
    public static boolean isLeidian() {
        return buildContains("ldplayer", "leidian");
    }

    /** 腾讯手游助手：带有腾讯标识类 */
    public static boolean isTencent() {
        return hasClass("android.tencent.sdid.TencentIdentifierManager");
    }

    public static boolean isQiku360() {
        return brandIs("360", "qiku");
    }

    public static boolean isXiaomi() {
        return brandIs("xiaomi", "redmi", "blackshark");
    }

    public static boolean isXiaomiRom() {
        // This tests the ROM property rather than the brand, so it is true for any device that
        // sets the property, whatever its manufacturer.
        return hasProperty("ro.miui.ui.version.name");
    }

    public static boolean isMeizu() {
        return brandIs("meizu");
    }

    public static boolean isNubia() {
        return brandIs("nubia");
    }

    public static boolean isHuawei() {
        return brandIs("huawei");
    }

    public static boolean isHuaweiRom() {
        return hasProperty("ro.build.version.emui");
    }

    /** 鸿蒙系统的华为设备 */
    public static boolean isHuaweiDevice() {
        return hasProperty("hw_sc.build.platform.version");
    }

    public static boolean isSamsung() {
        return brandIs("samsung");
    }

    public static boolean isVivo() {
        return brandIs("vivo");
    }

    /** 华硕：由 VendorOaidImpl 读取其补充设备 ID 服务 */
    public static boolean isVendorDevice() {
        return brandIs("asus");
    }

    public static boolean isHonor() {
        return brandIs("honor");
    }

    public static boolean isOppo() {
        return brandIs("oppo", "realme", "oneplus");
    }

    public static boolean isOppoRom() {
        return hasProperty("ro.build.version.opporom");
    }

    public static boolean isLenovo() {
        return brandIs("lenovo", "motorola", "zuk");
    }

    public static boolean isLenovoRom() {
        return hasProperty("ro.com.zui.version");
    }

    /** 酷派：品牌为 coolpad，或装有其设备 ID 服务 */
    public static boolean isCoolpad(Context context) {
        if (brandIs("coolpad")) {
            return true;
        }
        // getPackageInfo throws when the package is not installed; that exception and any other
        // one mean false.
        try {
            context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCoosea() {
        return brandIs("coosea");
    }

    public static boolean isFreeme() {
        return hasProperty("ro.build.freeme.label");
    }

    private static boolean brandIs(String... names) {
        for (String name : names) {
            // Exact match, ignoring case, against either field, so a device whose BRAND matches
            // passes even when MANUFACTURER differs. A null field never matches.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    private static boolean buildContains(String... words) {
        // Five fields are joined and lowercased, and matching is by substring, so a word inside a
        // longer model name still counts.
        String build = (Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.PRODUCT
                + "|" + Build.DEVICE).toLowerCase(Locale.US);
        for (String word : words) {
            if (build.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasClass(String className) {
        try {
            // Class.forName also initializes the class. Throwable is caught, so linkage errors
            // also count as the class being absent.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @SuppressLint("PrivateApi")
    private static boolean hasProperty(String key) {
        try {
            // SystemProperties is a hidden class reached through reflection. An empty or null
            // value and any reflection failure all mean the property is absent.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, key));
        } catch (Exception e) {
            return false;
        }
    }
}
