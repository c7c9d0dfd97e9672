/*
 * Stores a byte hash as unsigned values and gives it a total order, so sorted collections of these
 * can be binary searched; equality and hashing agree with that order.
 */
package com.caldabex.vipre.core.hashing;

import java.util.Arrays;

public class HashBuffer implements Comparable<HashBuffer>
{
    private short[] hash;

    public HashBuffer(final byte[] hash) {
        setHash(hash);
    }

    void setHash(final byte[] hash) {
        this.hash = new short[hash.length];
        for (int i = 0; i < this.hash.length; i++) {
            // Masking with 0xFF keeps each byte in 0 to 255, so 0xFF ranks above 0x01 instead of
            // as -1.
            this.hash[i] = (short)(hash[i] & 0xFF);
        }
    }

    @Override
    public final int compareTo(final HashBuffer hashbuffer)
    {
        int i = 0;
        // use the shortest buffer size
        for (i = Math.min(hash.length,hashbuffer.hash.length); i > 0; ) {
            i--;
            // less
            if (hash[i]<hashbuffer.hash[i]) {
                return -1;
            }
            // greater
            else if (hash[i]>hashbuffer.hash[i]) {
                return 1;
            }
        }
        // compared equal, check the length
        if (hash.length == hashbuffer.hash.length) {
            // identical
            return 0;
        }
        // is our string is shorter than other, then is less
        else if (hash.length <= hashbuffer.hash.length) {
            return -1;
        }
        // get here, we local buffer is larger
        return 1;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final HashBuffer that = (HashBuffer)o;
        if (hash != null) {
            return compareTo(that) == 0;
        } else {
            return (that.hash == null);
        }
    }

    @Override
    public int hashCode()
    {
        return (hash != null) ? Arrays.hashCode(hash) : 0;
    }
}
