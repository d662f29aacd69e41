/*
 * Selects which advertising-ID path is used; the enum itself holds no logic.
 */
package com.wellevia.framework.base.ad;

/**
 * 接入类型：APP 走厂商链，OVERSEA 走 Google 广告 ID，MAIN_LAND 按缓存来源/配置/MSA SDK 选择
 */
public enum BaseframeworkAccessType {
    APP,
    OVERSEA,
    MAIN_LAND
}
