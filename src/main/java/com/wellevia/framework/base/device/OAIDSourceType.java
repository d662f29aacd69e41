/*
 * Two constants, MIIT then MANUFACTURER. Ordinals and values() follow that order.
 */
package com.wellevia.framework.base.device;

/**
 * OAID 来源：MIIT（MSA SDK 优先）或 MANUFACTURER（厂商接口优先）
 */
public enum OAIDSourceType {
    MIIT,
    MANUFACTURER
}
