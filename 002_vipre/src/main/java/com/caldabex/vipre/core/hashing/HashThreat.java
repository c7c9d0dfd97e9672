/*
 * Pairs an integer threat id with a hash; ordering and equality come from the hash alone, not the
 * id.
 */
package com.caldabex.vipre.core.hashing;

public class HashThreat extends HashBuffer
{
    private int threatId;

    public HashThreat(final int threatId, final byte[] hash) {
        super(hash);
        this.threatId = threatId;
    }

    public int getThreatId()
    {
        return threatId;
    }

     public void setThreatId(final int threatId)
    {
        this.threatId = threatId;
    }
}
