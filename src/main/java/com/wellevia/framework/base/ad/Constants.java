/*
 * Another name for the shared placeholder, inlined into callers as a compile-time constant.
 */
package com.wellevia.framework.base.ad;

public class Constants {
    /**
     * "没有值"的标记，与 AdConstants.PLACEHOLDER_VALUE 相同
     */
    public static final String INVALID_VALUE = AdConstants.PLACEHOLDER_VALUE;
}
