/*
 * Lists the access regions a reporting task can be configured with; there is only one.
 */
package com.wellevia.dfga.sdk;

/**
 * 接入区域
 */
public enum AccessType {
    MAIN_LAND
}
