/*
 * Single-method listener; it gets only the code, not the order details.
 */
package com.obbedex.services.external;

/**
 * Implemented by the game and passed to pay. The code is PayResult.getCode() of the finished
 * order.
 */
public interface MuMuPayCallback {
    void onFinished(int code);
}
