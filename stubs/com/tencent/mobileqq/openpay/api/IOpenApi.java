// Stand-in for the QQ wallet open-pay API handle com.tencent.mobileqq.openpay.api.IOpenApi.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);
}
