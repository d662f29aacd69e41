/*
 * Immutable snapshot built once per payment; the getters only read back the constructor values.
 */
package com.obbedex.services.external.hex;

/**
 * Platform coin state of one payment: the balance, how it compares with the price (coinSource 1
 * enough, 2 not enough so coins and cash are mixed, 3 no coins) and whether the server offers coin
 * payment at all.
 */
public class CoinPayState {
    private final int coinAmount;
    private final int coinSource;
    private final boolean enabled;

    public CoinPayState(int coinAmount, int coinSource, boolean enabled) {
        this.coinAmount = coinAmount;
        this.coinSource = coinSource;
        this.enabled = enabled;
    }

    public boolean isUsable() {
        // Reflects only the server switch, so a usable state can still have coinSource 3 and no
        // coins.
        return enabled;
    }

    public int getCoinAmount() {
        return coinAmount;
    }

    public int getCoinSource() {
        return coinSource;
    }
}
