/*
 * Maps one page of order records from a JSON response, field by field through the @JsonKey names,
 * on top of BaseResponse.
 */
package com.obbedex.services.external.hex;

import java.util.List;

/**
 * One page of order records (getOrderRecords).
 */
public class OrderRecordList extends BaseResponse {

    @Expose2
    @JsonKey("items")
    public List<Item> items;

    /**
     * The price is in cents, ready for MoneyFormatter.formatMoney. The time is in seconds and must
     * be multiplied by 1000 before MoneyFormatter.formatTime, which takes milliseconds.
     */
    public static class Item {
        /**
         * 订单金额，单位：分
         */
        @Expose2
        @JsonKey("order_price")
        public int orderPrice;

        /**
         * Seconds since the epoch.
         */
        @Expose2
        @JsonKey("occurred_time")
        public long occurredTime;

        @Expose2
        @JsonKey("orderid")
        public String orderId;

        @Expose2
        @JsonKey("pay_method")
        public String pay_method;

        @Expose2
        @JsonKey("product_name")
        public String productName;

        @Expose2
        @JsonKey("status")
        public int status;
    }
}
