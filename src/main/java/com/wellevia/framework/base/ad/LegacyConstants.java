/*
 * Another name for PLACEHOLDER_VALUE, so this constant and Constants.INVALID_VALUE are equal.
 */
package com.wellevia.framework.base.ad;

public class LegacyConstants {
    /**
     * 旧版校验使用的"没有值"标记
     */
    public static final String INVALID_VALUE = AdConstants.PLACEHOLDER_VALUE;
}
