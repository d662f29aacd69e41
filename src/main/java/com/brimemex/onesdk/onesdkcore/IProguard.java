package com.brimemex.onesdk.onesdkcore;

/**
 * 标记接口：实现类在混淆时保留类名与成员
 */
public interface IProguard {
}
