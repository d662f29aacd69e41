/*
 * Deserialised pair of a gift card id and the cents that card takes off this order, read from the
 * SerializedName2 keys.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 一张选中礼品卡在本订单上的减免，单位：分。
 */
public class CardRebate implements Serializable {

    @Expose2
    @SerializedName2("card_id")
    private String cardId;

    @Expose2
    @SerializedName2("card_rebate")
    private int cardRebateInt;

    public String getCardId() {
        return cardId;
    }

    public int getCardRebateInt() {
        return cardRebateInt;
    }
}
