/*
 * Builds arithmetic tables for binary Galois fields GF(size) from a reduction polynomial and
 * exposes field operations to GaloisPolynomial. The constructor fills expTable with successive
 * powers of 2 and inverts it into logTable. Multiply, inverse, expOf and logOf all work through
 * these two tables. The static block creates the preset fields, and three of them are kept in
 * public constants.
 */
package com.obbedex.services.external.hex;

public final class GaloisField {

    public static final GaloisField FIELD_64;
    public static final GaloisField FIELD_256_A;
    public static final GaloisField FIELD_256_B;
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPolynomial zero;
    private final int size;
    private final int primitive;
    private final int generatorBase;

    static {
        new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
        new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1
        FIELD_64 = new GaloisField(0x43, 64, 1); // x^6 + x + 1
        new GaloisField(0x13, 16, 1); // x^4 + x + 1
        FIELD_256_A = new GaloisField(0x11D, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1
        FIELD_256_B = new GaloisField(0x12D, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1
    }

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        expTable = new int[size];
        logTable = new int[size];
        // Each step doubles x; when it reaches size, XOR with the polynomial and masking reduce
        // it. In GF(64) with 0x43, 32 doubles to 64, and (64 ^ 0x43) & 63 = 3, so expTable[6] = 3.
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x = x * 2;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Only size-1 entries are mapped, because the powers repeat after that. logTable[0] is
        // left as 0, so logOf and inverse reject 0 first.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zero = new GaloisPolynomial(this, new int[1]);
        int[] one = new int[1];
        one[0] = 1;
        new GaloisPolynomial(this, one);
    }

    /**
     * In a field of characteristic 2, addition and subtraction are the same bitwise XOR.
     */
    static int addOrSubtract(int a, int b) {
        return a ^ b;
    }

    public int getGeneratorBase() {
        return generatorBase;
    }

    int expOf(int a) {
        return expTable[a];
    }

    GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        // Puts the coefficient in slot 0 followed by degree zero slots; a zero coefficient returns
        // the shared zero polynomial instead.
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Gives exp(size-1-log a), since exponents repeat every size-1; with a = 2 in GF(64), log
        // is 1, so the result is expTable[62].
        return expTable[size - logTable[a] - 1];
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Adds the logs modulo size-1; in GF(64), multiply(32, 2) gives logs 5 + 1 = 6, and
        // expTable[6] = 3.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    GaloisPolynomial getZero() {
        return zero;
    }

    int logOf(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }

}
