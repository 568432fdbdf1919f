/*
 * A PKCS#7 block to load into an E4 sensor, kept as hex text.
 */
package com.jalravik.cbmIlvManager.model;

import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class PKCS7E4
{
    String pkcs7;

    public PKCS7E4(String pkcs7)
    {
        this.pkcs7 = pkcs7;
    }

    /**
     * The whole ILV payload of the load command: the identifier "cd", the value's byte count as a
     * little-endian u16, then the value.
     */
    public String concatenateVariablesAsHex()
    {
        return "cd" + ByteUtility.swapEndianness(String.format("%04X", pkcs7.length() / 2)) + pkcs7;
    }
}
