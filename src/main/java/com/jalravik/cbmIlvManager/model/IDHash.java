/*
 * The ID hash of the sensor and the timestamp it was made at, as hex text.
 */
package com.jalravik.cbmIlvManager.model;

public class IDHash
{
    String timestamp;
    String idHash;

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getIdHash()
    {
        return idHash;
    }

    public void setIdHash(String idHash)
    {
        this.idHash = idHash;
    }
}
