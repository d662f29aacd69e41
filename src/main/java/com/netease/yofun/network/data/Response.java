package com.netease.yofun.network.data;

/**
 * 请求应答的基类，Request 按子类解析 JSON
 */
public class Response {
}
