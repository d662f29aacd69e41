/*
 * Answer of a real-name status query: one status int and a message.
 */
package com.brimemex.fatigue.certify.open;

/**
 * 实名信息查询结果：type 为1已实名，0未实名
 */
public interface IGetCertifyInfoCallback {
    void getCertifyInfo(int type, String msg);
}
