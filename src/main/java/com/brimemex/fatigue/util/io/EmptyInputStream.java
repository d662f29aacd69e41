/*
 * An input stream that is at its end from the start: every read returns -1.
 */
package com.brimemex.fatigue.util.io;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {

    public static final EmptyInputStream EMPTY = new EmptyInputStream();

    public int read() {
        return -1;
    }

} // EmptyInputStream
