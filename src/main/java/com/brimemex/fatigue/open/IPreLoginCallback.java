/*
 * Receives the fatigue info that a pre-login check produces.
 */
package com.brimemex.fatigue.open;

/**
 * 预登录结果
 */
public interface IPreLoginCallback {
    void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo);
}
