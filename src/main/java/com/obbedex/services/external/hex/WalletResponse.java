/*
 * A response model whose data holds one WalletTab per wallet kind, each with its enabled flag,
 * unread count and initial-selection flag.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of the wallet request: which wallet tabs (coins, coupons) are offered, their unread
 * counts, and which one opens first.
 */
public class WalletResponse extends BaseResponse {

    @SerializedName2("data")
    @Expose2
    public WalletData data;

    /**
     * Static nested, so it can be created without a WalletResponse instance.
     */
    public static class WalletData {
        @SerializedName2("coin")
        @Expose2
        public WalletTab coin;

        @SerializedName2("coupon")
        @Expose2
        public WalletTab coupon;
    }

    public static class WalletTab {
        @SerializedName2("enabled")
        @Expose2
        public boolean enabled;

        @SerializedName2("unread_count")
        @Expose2
        public int unReadCount;

        /**
         * Nothing here enforces that only one tab has isSelected set.
         */
        @SerializedName2("is_selected")
        @Expose2
        public boolean isSelected;
    }
}
