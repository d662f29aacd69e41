/*
 * Names must match MuMuGameEventType constants, since Api maps them with valueOf.
 */
package com.netease.yofun.external;

/**
 * 游戏事件类型
 */
public enum GameEventType {
    ROLE_CREATE_SUCCESS,
    LOGIN_SUCCESS,
    ROLE_UPGRADE
}
