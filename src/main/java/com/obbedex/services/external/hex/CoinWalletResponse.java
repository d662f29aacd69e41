/*
 * Data model for a coin wallet reply. Its data object carries a balance, a chosen option id, an
 * exchange rate, tip text and the list of coin choices, and each field is bound to its JSON key by
 * @JsonKey.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CoinWalletResponse extends BaseResponse {
    /**
     * Starts as an empty CoinWalletData, so a new response never has null data.
     */
    @Expose2
    @JsonKey("data")
    public CoinWalletData data = new CoinWalletData();

    public static class CoinWalletData {
        @Expose2
        @JsonKey("coin_balance")
        public int balance;
        /**
         * Has no getter or setter, unlike the other fields, so it is used only as a public field.
         */
        @Expose2
        @JsonKey("custom_choice_id")
        public int customChoiceId;
        /**
         * Held as an int, so a fractional exchange rate cannot be represented here.
         */
        @Expose2
        @JsonKey("exchange_rate")
        public int rate;
        @Expose2
        @JsonKey("recharge_tips")
        public String rateTips;
        /**
         * Starts as an empty list. setChoices stores the given list itself rather than copying it.
         */
        @Expose2
        @JsonKey("choices")
        public ArrayList<CoinChoice> choices = new ArrayList<>();

        public int getBalance() {
            return this.balance;
        }

        public ArrayList<CoinChoice> getChoices() {
            return this.choices;
        }

        public int getRate() {
            return this.rate;
        }

        public String getRateTips() {
            return this.rateTips;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setChoices(ArrayList<CoinChoice> choices) {
            this.choices = choices;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRateTips(String rateTips) {
            this.rateTips = rateTips;
        }
    }

    /**
     * One coin package, pairing an id, a coin count, a label and a price held as a double.
     */
    public static class CoinChoice {
        @Expose2
        @JsonKey("choice_id")
        public int choiceId;
        @Expose2
        @JsonKey("coin")
        public int coins;
        @Expose2
        @JsonKey("label")
        public String label;
        @Expose2
        @JsonKey("price")
        public double price;

        public int getChoiceId() {
            return this.choiceId;
        }

        public int getCoins() {
            return this.coins;
        }

        public String getLabel() {
            return this.label;
        }

        public double getPrice() {
            return this.price;
        }

        public void setChoiceId(int choiceId) {
            this.choiceId = choiceId;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
