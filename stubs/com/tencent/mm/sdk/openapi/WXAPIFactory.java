// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. There is no WeChat
// app to talk to here: the handle it gives accepts no request, so no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /**
     * Ignores appId and checkSignature, which the WeChat SDK uses.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
