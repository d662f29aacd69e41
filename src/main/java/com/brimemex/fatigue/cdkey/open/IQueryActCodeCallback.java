/*
 * On success the server's code and prompt are passed along too.
 */
package com.brimemex.fatigue.cdkey.open;

/**
 * 查询是否需要激活码：needActCode 为 true 时需要激活
 */
public interface IQueryActCodeCallback {
    void onQuerySuccess(boolean needActCode, int code, String prompt);

    void onQueryFail(int code, String msg);
}
