/*
 * Holds hash threats read from a URL; the repeated load reloads only an empty list.
 */
package com.caldabex.vipre.core.hashing;

import java.io.IOException;
import java.net.URL;

class BlackList extends HashThreatList
{
    public BlackList(final URL defurl) throws IOException
    {
        super(defurl);
        loadHash();
    }
}
