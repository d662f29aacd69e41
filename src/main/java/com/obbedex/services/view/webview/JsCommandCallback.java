package com.obbedex.services.view.webview;

import android.webkit.JsPromptResult;

import com.obbedex.services.external.hex.PayRequest;

/**
 * {@link JsCommandRouter} 处理 mumu_sdk:// 指令时回调的宿主操作。
 */
public interface JsCommandCallback {

    /**
     * mumu_sdk://pay — 由宿主发起支付。
     *
     * @return true 表示已处理（结果由宿主写入 result），false 时返回错误给 JS
     */
    boolean hostPay(PayRequest request, JsPromptResult result);

    /** mumu_sdk://setting — 打开设置页 */
    void goToSettingPage();

    /** mumu_sdk://message — 打开消息中心 */
    void goToMessagePage();

    /** mumu_sdk://feedback — 打开反馈页，entry 为反馈入口 */
    void goToFeedbackPage(String entry);
}
