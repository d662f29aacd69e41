/*
 * A static null-or-empty check over any number of values.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

/**
 * Checks a set of session values (uid, tokens, ids) before a screen relies on them. Callers use
 * !isValid(...) as "every value is present", so isValid answers true as soon as one value is null
 * or empty.
 */
public class TokenValidator {

    public static boolean isValid(Object... values) {
        if (values == null) {
            // A null array counts as a missing value.
            return true;
        }
        for (Object value : values) {
            // Non-strings are judged by String.valueOf; an empty argument list skips the loop and
            // returns false.
            if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }
}
