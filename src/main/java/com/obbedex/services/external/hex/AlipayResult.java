/*
 * Wraps the raw map that the Alipay SDK returns. parse copies its three keys into fields, and only
 * after that do getResultStatus and toString show them.
 */
package com.obbedex.services.external.hex;

import java.util.Map;

/**
 * 支付宝 SDK 的支付结果：resultStatus "9000" 成功，"8000" 处理中，"6001" 用户取消。
 */
public class AlipayResult {

    private final Map<String, String> rawResult;

    private String resultStatus;

    private String result;

    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        // A null map leaves all three fields null, so getResultStatus returns null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
