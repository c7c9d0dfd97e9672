/*
 * Reads 12-byte records from a URL, each an 8-byte digest followed by a little-endian int threat
 * id, into an array sorted by digest. The constructor loads once through loadHash; inList then
 * binary searches by digest only and returns the matching threat id, or 0 when none matches or
 * nothing was loaded.
 */
package com.caldabex.vipre.core.hashing;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class HashThreatList
{
    public static final int BYTES_PER_DIGEST = 8;
    public static final int BYTES_PER_INT = 4;
    private final int BYTES_PER_HASHMAP = BYTES_PER_DIGEST + BYTES_PER_INT;

    private final URL defurl;

    private HashThreat _linkedHashArray[];

    public HashThreatList(final URL defurl) throws IOException
    {
        _linkedHashArray = new HashThreat[0];
        this.defurl = defurl;
        loadHash();
    }

    public int inList(final byte[] hash)
    {
        if (_linkedHashArray == null || _linkedHashArray.length == 0) {
            return 0;
        }

        final HashThreat prototype = new HashThreat(0, hash);
        final int index = Arrays.binarySearch(_linkedHashArray, prototype);
        // A miss gives a negative index, reported as 0; if several records share a digest, the one
        // the search lands on supplies the id.
        return index >= 0 ? _linkedHashArray[index].getThreatId() : 0;
    }

    synchronized void loadHash() throws IOException
    {
        if (_linkedHashArray.length == 0) {
            synchronized (_linkedHashArray) {
                // Reads only while the array is empty, so a source with no whole records is read
                // again on a later call.
                if (_linkedHashArray.length == 0) {
                    readFile();
                }
            }
        }
    }

    private HashThreatList readFile() throws IOException
    {
        final int size = 6144;

        final ArrayList<HashThreat> linkedHashArray = new ArrayList<>();


        InputStream istream = null;
        Log.i("HashThreatList", String.format("Start loading %s", defurl.toString()));
        try {
            final ByteBuffer bytes = ByteBuffer.allocate(size);
            bytes.order(ByteOrder.LITTLE_ENDIAN);
            istream = defurl.openStream();
            final ReadableByteChannel channel = Channels.newChannel(istream);
            while (channel.read(bytes) >= 0) {
                ((Buffer) bytes).limit(bytes.position());
                ((Buffer) bytes).rewind();
                // Only whole records are parsed: with 30 bytes buffered, two records use 24 and
                // compact keeps 6 for the next read, while a partial record left at end of stream
                // is dropped.
                while (bytes.remaining() >= BYTES_PER_HASHMAP) {
                    byte[] hashBytes  = new byte[BYTES_PER_DIGEST];
                    bytes.get(hashBytes);
                    int threatId = bytes.getInt();
                    final HashThreat entry = new HashThreat(threatId, hashBytes);
                    linkedHashArray.add(entry);
                }
                bytes.compact();
            }

            // The field is replaced only after the whole stream is parsed, so a failed read leaves
            // the empty array; the sort is what lets inList binary search.
            _linkedHashArray = new HashThreat[linkedHashArray.size()];
            _linkedHashArray = linkedHashArray.toArray(_linkedHashArray);
            Arrays.sort(_linkedHashArray);
        }
        finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.i("HashThreatList", String.format("Finish loading %s", defurl.toString()));
        return this;
    }
}
