/*
 * Plain states with no numeric codes; IDLE has no PayResult counterpart.
 */
package com.obbedex.services.external.hex;

/**
 * Where the current pay flow stands. BaseActivity keeps one and turns it into a PayResult when the
 * screen is closed while a payment is open.
 */
public enum PayStatus {
    IDLE,
    PAYING,
    SUCCESS,
    FAILED,
    CANCELED
}
