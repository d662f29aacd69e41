// Stand-in for the QQ wallet open-pay com.tencent.mobileqq.openpay.api.OpenApiFactory. There is
// no QQ wallet here: the handle reports no API as supported and hands no request on, so no payment
// is ever made.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }
        };
    }
}
