/*
 * Each constant carries the int code given to the game; PayCallback's code 4, QR data, has no
 * constant here.
 */
package com.obbedex.services.external.hex;

/**
 * Outcome of one pay flow. getCode is the value the game gets in onPay, in the same numbering as
 * the pay channels' PayCallback codes: 0 failed, 1 success, 2 still paying, 3 cancelled.
 */
public enum PayResult {
    FAILED(0),
    SUCCESS(1),
    PAYING(2),
    CANCELED(3);

    private final int code;

    PayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
