package com.brimemex.fatigue.open;

/**
 * 防沉迷检查结果（心跳、特殊渠道）
 */
public interface IFatigueCheckCallback {
    // 允许游戏
    void continueGame(FatigueManageBaseInfo fatigueManageBaseInfo);

    // 禁止游戏
    void fobidGame(FatigueManageBaseInfo fatigueManageBaseInfo);
}
