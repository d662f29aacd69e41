/*
 * Static fields shared across the whole process: every reader sees the last value written, and
 * nothing synchronizes access.
 */
package com.obbedex.services.external.hex;

/**
 * 支付 SDK 当前登录的用户：游戏用户 id 与登录 token，由 PaySdk 的登录/设置用户接口写入。
 */
public class UserSession2 {

    public static String userId;

    public static String loginToken;
}
