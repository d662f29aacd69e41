/*
 * Unchecked wrapper, so callers need not declare reflective failures.
 */
package com.wellevia.framework.base.reflect;

public class ReflectException extends RuntimeException {

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
