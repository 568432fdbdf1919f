/*
 * Packs five of the string fields into one tagged hex string for registration.
 * concatenateVariablesAsHex reads them by reflection in a fixed order and wraps each non-empty one
 * as a tag, a byte-swapped two-byte length and the value's hex. It then prefixes the whole result
 * with an outer tag and a total length. rdsId, rdsVer, mi and mc are only held for their getters
 * and setters and never reach the output.
 */
package com.jalravik.cbmIlvManager.model;

import android.util.Base64;
import android.util.Log;

import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class RegistrationInput
{

    /**
     * These names must match the strings in concatenateVariablesAsHex, because the fields are
     * found by reflection. dpId, dc and eot are used through getBytes() as they stand, with no
     * Base64 decoding.
     */
    String dpId;
    String rdsId;
    String rdsVer;

    String dc;
    String mi;
    String mc;

    String eot;

    /**
     * Both hold Base64 text: signature decodes to hex text, and certificate decodes to raw bytes.
     */
    String signature;
    String certificate;

    //reflection to read the listed variables in a fixed order
    public String concatenateVariablesAsHex()
    {
        // This array sets the output order, so entries always come out as dpId, dc, eot,
        // signature, certificate. Renaming a field without updating its string here makes its
        // lookup throw, and that field is logged and left out.
        String[] fieldNames = {"dpId", "dc", "eot", "signature", "certificate"};

        StringBuilder hexBuilder = new StringBuilder();
        int totalLength = 0;

        // Loop through the specified field names
        for (String fieldName : fieldNames)
        {
            try
            {
                // getClass() gives the runtime class, and getDeclaredField searches only that
                // class, so these fields are found only on a plain RegistrationInput instance.
                Field field = this.getClass().getDeclaredField(fieldName);
                Class<?> fieldType = field.getType();

                if (fieldType == String.class)
                {
                    String base64Value = (String) field.get(this);

                    // A null or empty field adds neither an entry nor anything to totalLength.
                    if (base64Value == null || base64Value.isEmpty())
                        continue;

                    int tag;
                    // data group tags' id are assigned here
                    switch (fieldName)
                    {
                        case "dpId":
                            tag = 0;
                            break;
                        case "dc":
                            tag = 1;
                            break;
                        case "eot":
                            tag = 2;
                            break;
                        case "signature":
                            tag = 3;
                            break;
                        case "certificate":
                            tag = 4;
                            break;
                        default:
                            tag = -1;
                            break;
                    }

                    // each entry is: tag, little-endian 2-byte length, hex value
                    switch (tag)
                    {
                        case 0: //dpId
                            // The length is the value's hex length over two, which is its byte
                            // count. For three bytes that is 3, formatted as "0003" and swapped to
                            // "0300", so the low byte comes first.
                            String dpIdHex = "b0" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString((base64Value.getBytes())).length() / 2))
                                    + ByteUtility.byteArrayToHexString((base64Value.getBytes()));
                            // totalLength counts each entry's hex characters, not its bytes. The
                            // entry text is hex-encoded again and halved, which gives back its
                            // character count, and the final halving turns the sum into bytes.
                            totalLength += ByteUtility.byteArrayToHexString(dpIdHex.getBytes()).length() / 2;
                            hexBuilder.append(dpIdHex);
                            break;
                        case 1: //dc
                            String dcHex = "b1" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString((base64Value.getBytes())).length() / 2))
                                    + ByteUtility.byteArrayToHexString((base64Value.getBytes()));
                            totalLength += ByteUtility.byteArrayToHexString(dcHex.getBytes()).length() / 2;
                            hexBuilder.append(dcHex);
                            break;
                        case 3: //signature: base64 of a hex string
                            // The signature is decoded twice, first from Base64 and then from hex.
                            // Only reflection exceptions are caught below, so malformed Base64
                            // here propagates to the caller.
                            byte[] signatureBytes = Base64.decode(base64Value, Base64.NO_WRAP);
                            base64Value = new String(signatureBytes, StandardCharsets.UTF_8);
                            String sigHex = "14" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(ByteUtility.hexStringToByteArray(base64Value)).length() / 2))
                                    + ByteUtility.byteArrayToHexString(ByteUtility.hexStringToByteArray(base64Value));

                            totalLength += ByteUtility.byteArrayToHexString(sigHex.getBytes()).length() / 2;
                            hexBuilder.append(sigHex);
                            break;
                        case 4: // certificate: base64 of raw bytes
                            // The certificate decodes straight to raw bytes, which are hex-encoded
                            // only once.
                            byte[] certBytes = Base64.decode(base64Value, Base64.NO_WRAP);
                            String certHex = "50" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(certBytes).length() / 2))
                                    + ByteUtility.byteArrayToHexString(certBytes);
                            totalLength += ByteUtility.byteArrayToHexString(certHex.getBytes()).length() / 2;
                            hexBuilder.append(certHex);
                            break;
                        case 2: //eot
                            String eotHex = "D7" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString((base64Value.getBytes())).length() / 2))
                                    + ByteUtility.byteArrayToHexString((base64Value.getBytes()));
                            totalLength += ByteUtility.byteArrayToHexString(eotHex.getBytes()).length() / 2;
                            hexBuilder.append(eotHex);
                            break;
                        default:
                            break;
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e)
            {
                // A failed lookup or read is only logged, and the result is still returned without
                // that entry.
                Log.e("", e.toString());
            }
        }
        // Swap endian length of final hex string and prepend it to the final result
        String partialResult = hexBuilder.toString();
        // Example: one 12-character entry leaves totalLength at 12, which is halved to 6,
        // formatted "0006" and swapped to "0600". When every field is empty, the result is "c9"
        // followed by a zero length.
        return "c9" + ByteUtility.swapEndianness(String.format("%04X", totalLength / 2)) + partialResult;
    }

    public String getCertificate()
    {
        return certificate;
    }

    public String getDc()
    {
        return dc;
    }

    public String getDpId()
    {
        return dpId;
    }

    public String getEot()
    {
        return eot;
    }

    public String getMc()
    {
        return mc;
    }

    public String getMi()
    {
        return mi;
    }

    public String getRdsId()
    {
        return rdsId;
    }

    public String getRdsVer()
    {
        return rdsVer;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setCertificate(String certificate)
    {
        this.certificate = certificate;
    }

    public void setDc(String dc)
    {
        this.dc = dc;
    }

    public void setDpId(String dpId)
    {
        this.dpId = dpId;
    }

    /**
     * Unlike the other setters, this one returns the instance, so calls to it can be chained.
     */
    public RegistrationInput setEot(String eot)
    {
        this.eot = eot;
        return this;
    }

    public void setMc(String mc)
    {
        this.mc = mc;
    }

    public void setMi(String mi)
    {
        this.mi = mi;
    }

    public void setRdsId(String rdsId)
    {
        this.rdsId = rdsId;
    }

    public void setRdsVer(String rdsVer)
    {
        this.rdsVer = rdsVer;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }
}
