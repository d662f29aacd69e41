/*
 * Response model whose data object carries a URL and a ticket under the JSON keys "url" and
 * "ticket". Both getters return null when data is absent.
 */
package com.obbedex.services.external.hex;

public class WechatPayResponse extends BaseResponse {

    @Expose2
    @SerializedName2("data")
    public WechatPayData data;

    public String getQrcodeUrl() {
        return data == null ? null : data.wechatUrl;
    }

    public String getWechatTicket() { return data == null ? null : data.wechatTicket; }

    public static class WechatPayData {

        @Expose2
        @SerializedName2("url")
        public String wechatUrl;

        @Expose2
        @SerializedName2("ticket")
        public String wechatTicket;
    }
}
