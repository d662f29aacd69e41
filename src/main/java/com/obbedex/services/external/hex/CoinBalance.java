/*
 * Gift card reply for one order. The getters hand out the deserialised lists themselves, not
 * copies, so changes made through them change this reply.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the coin balance query for one order: the user's gift cards, the rebate each selected
 * card gives on this order, their total in cents, and whether some cards cannot be used.
 */
public class CoinBalance extends BaseResponse {

    @SerializedName2("gift_cards")
    @Expose2
    public ArrayList<GiftCard> giftCards;

    @SerializedName2("gift_card_rebates")
    @Expose2
    public ArrayList<CardRebate> cardRebates;

    @SerializedName2("total_rebate")
    @Expose2
    public int totalRebate;

    @SerializedName2("has_unusable_gift_cards")
    @Expose2
    public boolean hasUnusableGiftCards;

    public List<GiftCard> getGiftCardEnvelopeList() {
        return giftCards;
    }

    public ArrayList<CardRebate> getGiftCardDataList() {
        return cardRebates;
    }

    public int getTotalRebateInt() {
        return totalRebate;
    }

    public boolean isHasUnusableGiftCards() {
        return hasUnusableGiftCards;
    }
}
