/*
 * Shared placeholder strings for absent IDs. PLACEHOLDER_VALUE is a compile-time constant, while
 * defaultIdValue can be reassigned at runtime.
 */
package com.wellevia.framework.base.ad;

public class AdConstants {
    /**
     * 无值时的默认返回值；CacheUtils.setSdkType 会改写它（SDK_TYPE_GAME 为 "NULL"，其它为 ""）。
     * SP 中 SDK_TYPE 的默认值是 SDK_TYPE_GAME，所以初始为 "NULL"。
     */
    public static String defaultIdValue = "NULL";

    /**
     * 记录"没有值"的占位符
     */
    public static final String PLACEHOLDER_VALUE = "NULL";
}
