/*
 * Order-creation response model whose JSON fields map to public fields; the order id can arrive at
 * the top level or nested under data.
 */
package com.obbedex.services.external.hex;

public class OrderResult extends BaseResponse {
    @Expose2
    @SerializedName2("remain_chance")
    public int remainChance;

    @Expose2
    @SerializedName2("error_count")
    public int errorCount;

    @Expose2
    @SerializedName2("data")
    public OrderData data;

    @Expose2
    @SerializedName2("orderid")
    public String orderId;

    public static class OrderData {
        @Expose2
        @SerializedName2("orderid")
        public String orderId;
    }
}
