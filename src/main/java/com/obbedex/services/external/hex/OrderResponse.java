/*
 * Response model whose data object carries an order id and an integer status, read from the
 * orderid and status keys.
 */
package com.obbedex.services.external.hex;

public class OrderResponse extends BaseResponse {
    @Expose2
    @JsonKey("data")
    public OrderData data;

    public static class OrderData {
        @Expose2
        @JsonKey("orderid")
        public String orderId;
        @Expose2
        @JsonKey("status")
        public int status;
    }
}
