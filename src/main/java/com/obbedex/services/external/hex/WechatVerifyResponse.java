/*
 * A response model that adds only wechatTicket, read from the reply's ticket key.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of the WeChat QR identity check. Code 1302 means the user has not scanned yet; on success
 * wechatTicket authorises the next step (bind mobile, change password).
 */
public class WechatVerifyResponse extends BaseResponse {

    @SerializedName2("ticket")
    @Expose2
    public String wechatTicket;
}
