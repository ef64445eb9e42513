/*
 * A ByteArrayOutputStream whose backing array comes from a shared ByteArrayPool and goes back to
 * it when replaced, closed or finalized. Every write first grows buf through ensureCapacity, so
 * the superclass never has to grow the array itself.
 */
package com.sohu.lib.net.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool)
    {
        this(pool, 256);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size)
    {
        this.pool = pool;
        // The pool may hand back a longer array than asked for; 256 bytes is the floor.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    private void ensureCapacity(int len)
    {
        if (this.count + len > this.buf.length) {
            // Asks for twice the needed size, since + binds tighter than <<: count 250 plus a
            // 10-byte write on a 256-byte array requests 520. Only the count bytes in use are
            // copied before the old array goes back to the pool.
            byte[] newBuf = this.pool.getBuf(this.count + len << 1);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.pool.returnBuf(this.buf);
            this.buf = newBuf;
        }
    }

    @Override
    public void close()
        throws IOException
    {
        // Once buf is null, a later finalize passes null, which returnBuf ignores, and any further
        // write throws NullPointerException in ensureCapacity.
        this.pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        this.pool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(int oneByte)
    {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
        ensureCapacity(len);
        super.write(b, off, len);
    }
}
