package com.brimemex.onefunction.open.bean;

/**
 * 防沉迷信息（FatigueAPI.getFatigueBaseInfo），由 fatigue 的 FatigueManageBaseInfo 实现
 */
public interface FatigueBaseInfo {
    // 1 已实名
    int getRealUser();

    // 1 成年，0 未成年
    int getAccountType();
}
