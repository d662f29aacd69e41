package com.brimemex.fatigue.open;

/**
 * 角色登录防沉迷检查结果
 */
public interface IRoleCheckCallback {
    // 允许游戏
    void continueGame();

    // 禁止游戏
    void fobidGame();
}
