/*
 * A null-safe entry point that trims the ID and leaves the rules to
 * StringValidator.isInvalidString.
 */
package com.wellevia.framework.base.ad;

import com.wellevia.framework.base.StringValidator;

/**
 * OAID 合法性：去掉首尾空白后不能是占位符、长度 4~64、可打印 ASCII、不能是同一字符重复。
 */
public final class OaidValidator {

    private OaidValidator() {
    }

    public static boolean isValid(String id) {
        return id != null && !StringValidator.isInvalidString(id.trim());
    }
}
