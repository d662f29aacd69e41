package com.obbedex.services.core;

/**
 * Implemented by SDK screens that handle the back key themselves.
 */
public interface FragmentBackHandler {
    /**
     * Returns true when the back press is consumed.
     */
    boolean onBackPressed();
}
