package com.caldabex.vipre.core.dex.Util;

/**
 * Cursor-based reader over byte data. Reads start at the cursor, and the method comments give
 * little endian for multi-byte values.
 */
public interface Input {

    /**
     * Check the cursor position.
     */

    public abstract void assertCursor (int expectedPosition);

    /**
     * Adjust cursor position and read data.
     * May insert nulls if reading after end of buffer
     * may seek back if cursor is after the desired position
     */

    public abstract void alignTo (int position);

    /**
     * Get the position.
     */

    public abstract int getCursor ();

    /**
     * Set the position.
     */

    public abstract void setCursor (int newCursor);

    /**
     * Read and convert a byte string into a string, considering each byte a character with pretend UTF-8 flags.
     */

    public abstract String realNullTerminatedUtf8String ();

    /**
     * Read one byte.
     */

    public abstract byte readByte ();

    /**
     * Read one little endian 32-bit int.
     */

    public abstract int readInt ();

    /**
     * Read one little endian 64-bit long.
     */

    public abstract long readLong ();

    /**
     * Read one little endian 16-bit signed integer.
     */

    public abstract int readShort ();

    /**
     * Read one unsigned integer (endian irrelevant).
     */

    public abstract int readUnsignedLeb128 ();

    /**
     * Read one signed integer (padded to the left).
     */

    public abstract int readSignedLeb128 ();

    /**
     * Either read a signed or unsigned based on the upper bits.
     */

    public abstract int readUnsignedOrSignedLeb128 ();

    /**
     * Read byte data directly
     */

    public abstract void read (byte[] target);

    /**
     * Fills length bytes of target starting at offset, reading from the cursor.
     */
    public abstract void read (byte[] target, int offset, int length);

    /**
     * Reads count bytes from the cursor and returns them as an array.
     */
    public abstract byte[] readBytes (int count);

    /**
     * Move the cursor forward a given distance. (Cursor skip.)
     */

    public abstract void skipBytes (int bytesToSkip);
}
