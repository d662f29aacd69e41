/*
 * Response body for creating a pay order. It maps the JSON "data" object onto the OrderData fields
 * by the serialized names shown.
 */
package com.obbedex.services.external.hex;

public class PayOrderResponse extends BaseResponse {
    @Expose2
    @SerializedName2("data")
    public OrderData data;

    public PayOrderResponse() {
        // data starts as an empty OrderData, so a newly constructed response has a non-null data
        // before any field is filled.
        this.data = new OrderData();
    }

    public static class OrderData {
        @Expose2
        @SerializedName2("productid")
        public int productId;

        @Expose2
        @SerializedName2("product_price")
        public double productPrice;

        @Expose2
        @SerializedName2("product_name")
        public String productName;

        @Expose2
        @SerializedName2("product_count")
        public int productCount;

        @Expose2
        @SerializedName2("orderid")
        public String orderId;

        @Expose2
        @SerializedName2("notify_url")
        public String notify_url;
    }
}
