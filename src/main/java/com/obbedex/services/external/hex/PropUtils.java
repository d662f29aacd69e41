/*
 * Reads one system property through the DeviceInfo3 helpers.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

/**
 * Android 系统属性 (android.os.SystemProperties)。
 */
public class PropUtils {

    /**
     * def when the property is unset or cannot be read.
     */
    public static String get(String key, String def) {
        Class<?> clazz = DeviceInfo3.getSystemPropertiesClass();
        String value = DeviceInfo3.readSystemProperty(clazz, DeviceInfo3.findGetMethod(clazz), key);
        // An empty value also yields def, as null does.
        return TextUtils.isEmpty(value) ? def : value;
    }
}
