/*
 * Keeps returned byte arrays for reuse up to a total byte budget and hands them back through
 * getBuf. Two lists hold the same arrays: one in return order, used to evict the oldest, and one
 * ordered by BUF_COMPARATOR, used for lookup. currentSize sums the lengths of all pooled arrays.
 * Every method is synchronized on the pool, so threads can share one instance.
 */
package com.sohu.lib.net.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    private final int sizeLimit;
    protected static final Comparator BUF_COMPARATOR = new BufferComparator();
    private List lruBuffers = new LinkedList();
    private List buffersBySize = new ArrayList(64);
    private int currentSize = 0;

    public ByteArrayPool(int sizeLimit)
    {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Evicts in return order, oldest first; e.g. with sizeLimit 4096, returning a 3000-byte then a
     * 2000-byte array makes 5000, so the 3000-byte one is dropped, leaving 2000.
     */
    private synchronized void trimToSize() {
        while (this.currentSize > this.sizeLimit) {
            byte[] buf = (byte[])this.lruBuffers.remove(0);
            this.buffersBySize.remove(buf);
            this.currentSize -= buf.length;
        }
    }

    /**
     * Takes the first pooled array in BUF_COMPARATOR order whose length is at least len, so the
     * result may be longer than asked. If none fits, it allocates exactly len bytes, which the
     * pool counts only once they are returned.
     */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < this.buffersBySize.size(); ++i) {
            byte[] buf = (byte[])this.buffersBySize.get(i);
            if (buf.length >= len) {
                this.currentSize -= buf.length;
                this.buffersBySize.remove(i);
                this.lruBuffers.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        if ((buf != null) && (buf.length <= this.sizeLimit)) {
            this.lruBuffers.add(buf);
            // A miss is encoded as -(insertion point)-1, so -i-1 recovers the index; e.g. -3 gives
            // 2.
            int i = Collections.binarySearch(this.buffersBySize, buf, BUF_COMPARATOR);
            if (i < 0) {
                i = -i - 1;
            }
            this.buffersBySize.add(i, buf);
            this.currentSize += buf.length;
            trimToSize();
        }
    }
}
