/*
 * Checks ChunkedByteArrayOutputStream in two ways. copyToInputStream must give back a 5000-byte
 * input unchanged, and a stream built with 16 must keep only the bytes written after reset.
 */
package com.brimemex.fatigue.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkedByteArrayOutputStreamTest {

    @Test
    public void bytesRoundTripAcrossChunks() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 varies the values, so bytes out of order would show; for example,
            // i = 5 gives 155, which is stored as -101.
            data[i] = (byte) (i * 31);
        }
        InputStream copy = ChunkedByteArrayOutputStream.copyToInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        int b;
        while ((b = copy.read()) != -1) {
            read.write(b);
        }
        assertArrayEquals(data, read.toByteArray());

        ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream(16);
        // Forty bytes and one more exceed the 16 the stream was built with, so reset is tested
        // after the stream has grown; size then counts only the 20 bytes written since.
        out.write(data, 0, 40);
        out.write(7);
        out.reset();
        out.write(data, 0, 20);
        assertEquals(20, out.size());
        byte[] expected = new byte[20];
        System.arraycopy(data, 0, expected, 0, 20);
        assertArrayEquals(expected, out.toByteArray());
    }
}
