/*
 * Serializable holder filled and read only through setters and getters; nothing here keeps the
 * total in step with the list.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选中的礼品卡及减免总额 (分)。
 */
public class GiftCardListData implements Serializable {

    /**
     * Null until setGiftCardDataList is called, since the default constructor leaves it unset.
     */
    private ArrayList<CardRebate> giftCardDataList;

    /**
     * Cents, like GiftCard's balance; 0 by default.
     */
    private int totalRebateInt;

    public GiftCardListData() {
    }

    public ArrayList<CardRebate> getGiftCardDataList() {
        return giftCardDataList;
    }

    public void setGiftCardDataList(ArrayList<CardRebate> giftCardDataList) {
        this.giftCardDataList = giftCardDataList;
    }

    public int getTotalRebateInt() {
        return totalRebateInt;
    }

    public void setTotalRebateInt(int totalRebateInt) {
        this.totalRebateInt = totalRebateInt;
    }
}
