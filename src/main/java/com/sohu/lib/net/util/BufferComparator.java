/*
 * Subtracting lengths can't overflow because array lengths are never negative. For example, 10
 * against 4 gives 6, so the 4-byte array sorts first.
 */
package com.sohu.lib.net.util;

import java.util.Comparator;

/**
 * Orders byte arrays by length, shortest first.
 */
public class BufferComparator implements Comparator<byte[]> {

    @Override
    public int compare(byte[] lhs, byte[] rhs) {
        return lhs.length - rhs.length;
    }
}
