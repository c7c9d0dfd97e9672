/*
 * Reads 8-byte hashes from a URL as big-endian longs, skips zero values, and keeps the rest as a
 * sorted list of HashBuffer for membership tests. The constructor loads the list once through
 * loadHash, and inList then binary searches it.
 */
package com.caldabex.vipre.core.hashing;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HashList
{
    public static final int BYTES_PER_LONG = 8;

    private final List<HashBuffer> _hashBuferList = new ArrayList<>();
    private final URL defurl;

    public HashList(final URL defurl) throws IOException
    {
        this.defurl = defurl;
        loadHash();
    }

    public boolean inList(final byte[] hash)
    {
        // An empty list answers false without searching; the search depends on the sort done in
        // loadHash.
        return !_hashBuferList.isEmpty() && (Collections.binarySearch(_hashBuferList, new HashBuffer(hash)) >= 0);
    }

    synchronized void loadHash() throws IOException
    {
        // The list is read only while it is empty, so a source that gave no hashes is read again
        // on a later call.
        if (_hashBuferList.isEmpty()) {
            synchronized (_hashBuferList) {
                if (_hashBuferList.isEmpty()) {
                    readFile();
                    Collections.sort(_hashBuferList);
                }
            }
        }
    }

    private HashList readFile() throws IOException
    {
        final int size = 8000;
        InputStream istream = null;
        try {
            final ByteBuffer bytes = ByteBuffer.allocate(size);
            istream = defurl.openStream();
            final ReadableByteChannel channel = Channels.newChannel(istream);
            while (channel.read(bytes) >= 0)
            {
                ((Buffer) bytes).flip();
                // The view covers only whole longs between position and limit: after 20 bytes are
                // read it yields two values and leaves 4 bytes.
                LongBuffer lbuffer = bytes.asLongBuffer();
                while (lbuffer.hasRemaining())
                {
                    Long hashl = lbuffer.get();
                    // Zero values never become entries.
                    if (hashl != 0) {
                        ByteBuffer bb = ByteBuffer.allocate(HashList.BYTES_PER_LONG);
                        LongBuffer lb = bb.asLongBuffer();
                        lb.put(hashl);
                        byte[] bbs = bb.array();
                        HashBuffer hash = new HashBuffer(bbs);
                        _hashBuferList.add(hash);
                    }
                }
                ((Buffer) bytes).position(((Buffer) bytes).position() + lbuffer.position() * BYTES_PER_LONG);
                // The line above moves past the longs the view consumed, because the view keeps
                // its own position; compact then moves the leftover bytes to the front so the next
                // read completes them, and a tail shorter than eight bytes at end of stream is
                // dropped.
                bytes.compact();
            }
        }
        finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return this;
    }
}
