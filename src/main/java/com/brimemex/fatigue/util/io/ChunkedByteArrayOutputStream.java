/*
 * Buffers bytes in a list of arrays; when the current array is full, it adds a new one instead of
 * copying data into a larger array. Writers fill the current array and call allocateBuffer when it
 * runs out. Readers (toByteArray, writeTo, newInputStream) walk the list in order and take only
 * the first count bytes. reset keeps the arrays so later writes reuse them, and copyToInputStream
 * drains a stream into a fresh instance and returns a stream over its chunks without copying them.
 */
package com.brimemex.fatigue.util.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基于分块缓冲区的字节输出流，扩容时不复制已写入的数据
 */
public class ChunkedByteArrayOutputStream extends OutputStream {

    private static final byte[] EMPTY_BYTES = new byte[0];

    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private int currentIndex;
    private byte[] currentBuffer;
    /**
     * count is the total number of bytes written, and baseOffset is the combined length of the
     * arrays before currentBuffer, so count - baseOffset is the write position inside
     * currentBuffer.
     */
    private int baseOffset;
    private int count;

    public ChunkedByteArrayOutputStream() {
        this(1024);
    }

    private void allocateBuffer(int minCapacity) {
        // A spare array left over from before a reset is reused if one follows the current index;
        // otherwise a new array is appended.
        if (currentIndex < buffers.size() - 1) {
            baseOffset += currentBuffer.length;
            currentIndex++;
            currentBuffer = buffers.get(currentIndex);
        } else {
            int newCapacity;
            if (currentBuffer == null) {
                newCapacity = minCapacity;
                baseOffset = 0;
            } else {
                // The new array is at least double the current one, or larger when a write needs
                // more. With a 1024-byte array at baseOffset 0 and a target of 6000, it gets 6000.
                newCapacity = Math.max(currentBuffer.length << 1, minCapacity - baseOffset);
                baseOffset += currentBuffer.length;
            }
            currentIndex++;
            currentBuffer = new byte[newCapacity];
            buffers.add(currentBuffer);
        }
    }

    public static InputStream copyToInputStream(InputStream in) throws IOException {
        ChunkedByteArrayOutputStream bytesOut = new ChunkedByteArrayOutputStream();
        bytesOut.readFrom(in);
        return bytesOut.newInputStream();
    }

    private InputStream newInputStream() {
        if (count == 0) {
            return new EmptyInputStream();
        }
        int remains = count;
        List<InputStream> list = new ArrayList<InputStream>(buffers.size());
        for (byte[] b : buffers) {
            // Each chunk contributes its full length except the last, which is cut at count.
            // Arrays of 1024 and 2048 with count 1500 give 1024 and 476 bytes.
            int bytes = Math.min(b.length, remains);
            list.add(new ByteArrayInputStream(b, 0, bytes));
            if ((remains -= bytes) == 0) {
                break;
            }
        }
        return new SequenceInputStream(Collections.enumeration(list));
    }

    public synchronized int readFrom(InputStream in) throws IOException {
        int writes, availables;
        writes = count - baseOffset;
        availables = currentBuffer.length - writes;
        // Reading starts at the free tail of the current array. The method returns only the bytes
        // read in this call, not the total size.
        int total = 0, offset = writes, bytes = in.read(currentBuffer, offset, availables);
        byte[] capacity = currentBuffer;
        while (bytes != -1) {
            total += bytes;
            offset += bytes;
            count += bytes;
            // A full array triggers allocation of the next one, and reading resumes at its start.
            if (offset == capacity.length) {
                allocateBuffer(capacity.length);
                offset = 0;
            }
            capacity = currentBuffer;
            availables = capacity.length - offset;
            bytes = in.read(capacity, offset, availables);
        }
        return total;
    }

    public synchronized byte[] toByteArray() {
        if (count == 0) {
            // The shared zero-length array is returned when nothing was written; otherwise a fresh
            // array of exactly count bytes is filled.
            return EMPTY_BYTES;
        }
        byte[] bytes = new byte[count];
        int offset = 0;
        int remains = count;
        for (byte[] buffer : buffers) {
            int chunk = Math.min(buffer.length, remains);
            System.arraycopy(buffer, 0, bytes, offset, chunk);
            offset += chunk;
            if ((remains -= chunk) == 0) {
                break;
            }
        }
        return bytes;
    }

    public String toStringWithCharset(String charsetName) throws UnsupportedEncodingException {
        return new String(toByteArray(), charsetName);
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset; toStringWithCharset takes an explicit one.
        return new String(toByteArray());
    }

    public ChunkedByteArrayOutputStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        synchronized (this) {
            allocateBuffer(size);
        }
    }

    public synchronized int size() {
        return count;
    }

    public void close() throws IOException {

    }

    public synchronized void reset() {
        count = 0;
        baseOffset = 0;
        currentIndex = 0;
        // Only the counters are cleared. The arrays and their old bytes stay and are overwritten
        // by later writes.
        currentBuffer = buffers.get(currentIndex);
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        int remains = count;
        for (byte[] buffer : buffers) {
            int c = Math.min(buffer.length, remains);
            out.write(buffer, 0, c);
            if ((remains -= c) == 0) {
                break;
            }
        }
    }

    public synchronized void write(int b) {
        int offset = count - baseOffset;
        // When the current array is full, allocation asks for count + 1, so at least one more byte
        // fits.
        if (offset == currentBuffer.length) {
            int newCapacity = count + 1;
            allocateBuffer(newCapacity);
            offset = 0;
        }
        currentBuffer[offset] = (byte) b;
        this.count++;
    }

    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        synchronized (this) {
            int newCapacity = count + len;
            int offset = count - baseOffset;
            int remains = len;
            int inOff = off;
            while (remains > 0) {
                // Copies as much as fits into the current array, then allocates with the final
                // total as the target. A newly appended array always fits the rest, while a reused
                // one may need further rounds of the loop.
                int c = Math.min(remains, currentBuffer.length - offset);
                System.arraycopy(b, inOff, currentBuffer, offset, c);
                offset = 0;
                inOff += c;
                remains -= c;
                if (remains > 0) {
                    allocateBuffer(newCapacity);
                }
            }
            count = newCapacity;
        }
    }

} // ChunkedByteArrayOutputStream
