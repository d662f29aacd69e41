/*
 * Delivers server pre-login fatigue info plus the timer-close flag.
 */
package com.brimemex.fatigue.open;

/**
 * 预登录接口结果，isTimerClose 为 true 时关闭时段防沉迷
 */
public interface IPreLoginServerCallback {
    void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isTimerClose);
}
