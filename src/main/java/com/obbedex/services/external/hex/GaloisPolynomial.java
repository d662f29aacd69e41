/*
 * Stores a polynomial over a GaloisField as a coefficient array trimmed of its leading zeros.
 */
package com.obbedex.services.external.hex;

/**
 * Polynomial over a GaloisField, coefficients from the highest degree down. Leading zero
 * coefficients are dropped, so only the zero polynomial starts with 0.
 */
final class GaloisPolynomial {

    private final GaloisField field;

    private final int[] coefficients;

    GaloisPolynomial(GaloisField field, int[] coefficients) {
        // An empty array has no degree at all, so it is rejected.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        // Stops at the last coefficient: {0,0,3,1} becomes {3,1}, and {0,0,0} keeps a single 0.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] trimmed = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, trimmed, 0, trimmed.length);
        this.coefficients = trimmed;
    }
}
