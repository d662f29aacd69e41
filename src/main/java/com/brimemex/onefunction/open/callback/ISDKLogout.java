package com.brimemex.onefunction.open.callback;

/**
 * 反外挂登出回调（已废弃，ExtensionAPI.setCounterActLogoutCallback 只记录日志）
 */
public interface ISDKLogout {
}
