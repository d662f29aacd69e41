/*
 * Serializable gift card model that JsonHelper fills from server keys; every field carries
 * @Expose2 with a SerializedName2 key and can only be read here.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 现金礼品卡：余额单位为分，有效期截止时间单位为秒。
 */
public class GiftCard implements Serializable {

    @Expose2
    @SerializedName2("card_id")
    private String cardId;

    @Expose2
    @SerializedName2("card_name")
    private String cardName;

    /**
     * An int of cents: 1050 means 10.50.
     */
    @Expose2
    @SerializedName2("card_balance")
    private int cardBalanceValue;

    /**
     * Seconds, not milliseconds; multiply by 1000 before comparing with
     * System.currentTimeMillis().
     */
    @Expose2
    @SerializedName2("valid_end_time")
    private long validEndTimeTs;

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardBalanceValue() {
        return cardBalanceValue;
    }

    public long getValidEndTimeTs() {
        return validEndTimeTs;
    }
}
