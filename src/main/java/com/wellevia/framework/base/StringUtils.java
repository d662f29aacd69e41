/*
 * Treats a string as valid only when it is non-null, non-empty and not equal to
 * Constants.INVALID_VALUE.
 */
package com.wellevia.framework.base;

import android.text.TextUtils;

import com.wellevia.framework.base.ad.Constants;

public class StringUtils {
	
    public static boolean isValidString(String string) {
        return !TextUtils.isEmpty(string) && !Constants.INVALID_VALUE.equals(string);
    }
}
