/*
 * Prepares the parts of an envelope header for a byte array of ILV commands. The class is
 * package-private, so only code in the utilities package can reach it.
 */
package com.jalravik.cbmIlvManager.utilities;

import java.nio.ByteBuffer;

class ILVUtility
{

    /*Enveloping ILV command; builds the header parts but returns null*/
    static byte[] packILVtoEnvelope(byte[] ilvCommandsBytes)
    {
        /*
            Header of Envelope:
            ----------------------------
            SYNC   (4 ACSII Chars) =  53 59 4E 43 ("SYNC")
            Length (4 bytes)       =  xx xx xx xx
            Flag   (2 bytes)       =  yy yy
            ----------------------------
        */
        byte[] SYNC = "SYNC".getBytes();
        byte[] EN = "EN".getBytes();
        ByteBuffer b = ByteBuffer.allocate(4);
        // ByteBuffer writes big-endian by default, so a length of 258 becomes 00 00 01 02.
        b.putInt(ilvCommandsBytes.length);
        byte[] LEN = b.array();
        return null;
    }
}
