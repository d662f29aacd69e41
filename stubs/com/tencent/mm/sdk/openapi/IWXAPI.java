// Stand-in for the WeChat open SDK's API handle com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /** Hands the request to the WeChat app; false when it could not be handed over. */
    boolean sendReq(PayReq req);
}
