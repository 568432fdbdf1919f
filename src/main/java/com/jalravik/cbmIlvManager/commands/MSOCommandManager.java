/*
 * Builds device commands as hex strings, each wrapped in one frame layout: a fixed four-byte
 * header, a four-byte payload length stored low byte first, the ones' complement of that length in
 * the same byte order, the payload, and a fixed two-byte footer. Most payloads are
 * tag-length-value records whose two-byte lengths are also stored low byte first, sometimes nested
 * inside an outer tag. Private builders return the full USB frame. Each public USB method returns
 * that frame as is, and each UART method passes it through ChangeusbToUartCmd, which keeps only
 * the payload. The baudrate and config-key strings skip this framing and have no transport
 * variants, and the class keeps no state besides its single instance.
 */
package com.jalravik.cbmIlvManager.commands;

import android.util.Base64;
import android.util.Log;

import com.jalravik.cbmIlvManager.ILVManager;
import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.PKCS7E4;
import com.jalravik.cbmIlvManager.model.PidOptionsNative;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import java.nio.charset.StandardCharsets;

public class MSOCommandManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static MSOCommandManager ilvCommandManagerInstance;

    /**
     * Synchronized so that two threads making the first call at the same moment still share one
     * instance.
     */
    public static final synchronized MSOCommandManager getInstance() {
        if (ilvCommandManagerInstance == null) {
            ilvCommandManagerInstance = new MSOCommandManager();
        }
        return ilvCommandManagerInstance;
    }

    // UART frames carry only the payload: drop the USB header (magic, length, complement) and the footer.
    private String ChangeusbToUartCmd(String cmd) {
        if (cmd != "") {
            // Worked example: the delete-key-pair frame is 34 hex characters, so substring(24, 30)
            // keeps "cb0000", the three payload bytes that its length field 03000000 announces.
            return cmd.substring(24, (cmd.length() - 4));
        }
        return "00";
    }

    /**
     * The fixed frames below are complete USB frames whose length and complement fields already
     * match their payloads, so changing any payload byte count means updating both of those
     * fields.
     */
    private String DeleteKeyPairCmd() {
        return "53594E4303000000fcffffffcb0000454E";
    }

    /**
     * This request and the part-number, serial-number and firmware requests below share one
     * four-byte payload layout, tag 05 with a one-byte length and one value byte, and differ only
     * in that last value byte.
     */
    private String GetCBMTypeCmd() {
        return "53594e4304000000fbffffff050100b8454e";
    }

    private String GetDeskTopPNCmd() {
        return "53594e4304000000fbffffff050100b9454e";
    }

    private String GetDeskTopSNCmd() {
        return "53594e4304000000fbffffff050100ba454e";
    }

    /**
     * Certificate reads use tag 81 wrapping a nested e1 record; the device certificate, provider
     * certificate and UIDAI certificate frames differ only in the byte right after the outer
     * length, 00, 01 and 02.
     */
    private String GetDeviceCertCmd() {
        return "53594E4308000000F7FFFFFF81050000E1010001454E";
    }

    private String GetDeviceProviderCertiCmd() {
        return "53594E4308000000F7FFFFFF81050001E1010001454E";
    }

    private String GetFWNameCmd() {
        return "53594E4304000000FBFFFFFF050100b6454E";
    }

    private String GetFWVersionCmd() {
        return "53594E4304000000FBFFFFFF05010074454E";
    }

    private String getIDHashCmd() {
        String getLogDevicePropertiesCmd, header = "53594E43", length, oneComplement, checkSum, footer;

        // Swapping "0000" leaves it unchanged, so the payload is "ce0000", three bytes.
        String value = "ce" + ByteUtility.swapEndianness("0000");

        // Three bytes give the length field 03000000, the same value the fixed three-byte frames
        // carry.
        length = ByteUtility.swapEndianness(String.format("%08X", value.length() / 2));
        checkSum = String.format("%08X", value.length() / 2);
        oneComplement = ByteUtility.swapEndianness(ByteUtility.onesComplement(checkSum));

        footer = "454E";
        getLogDevicePropertiesCmd = header + length + oneComplement + value + footer;
        return getLogDevicePropertiesCmd;
    }

    private String GetOemPNCmd() {
        return "53594e4304000000fbffffff050100bb454e";
    }

    private String GetOemSNCmd() {
        return "53594e4304000000fbffffff050100bc454e";
    }

    private String GetRegitrationInputCmd() {
        // Three-byte payload of tag c8 with a zero length, the same shape as the delete-key-pair
        // frame.
        return "53594e4303000000fcffffffc80000454e";
    }

    private String GetUidaiCertificateCmd() {
        return "53594E4308000000F7FFFFFF81050002E1010001454E";
    }

    private String PrepareChipCertCmd() {
        String prepareSecuCmd, header, length, checkSum, oneComplement, footer;
        String value = "03";
        String tlvLength;
        String tlv;

        // Inner record: tag e1, a length of 1 written as "0100", and value 03, so tlv is
        // "e1010003", four bytes.
        tlv = "e1" + ByteUtility.swapEndianness(String.format("%04X", 1)) + value;

        // The added 1 counts the "00" byte placed between the outer length and the inner record,
        // giving an outer length of 5, written "0500".
        tlvLength = ByteUtility.swapEndianness(String.format("%04X", 1 + tlv.length() / 2));

        // The result "810500" + "00" + "e1010003" is 8 bytes and has the same shape as
        // GetDeviceCertCmd, which differs only in the last value byte.
        tlv = "81" + tlvLength + "00" + tlv;

        header = "53594E43";

        length = ByteUtility.swapEndianness(String.format("%08X", tlv.length() / 2));
        checkSum = String.format("%08X", tlv.length() / 2);
        oneComplement = ByteUtility.swapEndianness(ByteUtility.onesComplement(checkSum));
        footer = "454E";
        prepareSecuCmd = header + length + oneComplement + tlv + footer;
        return prepareSecuCmd;
    }

    private String PrepareKeyCmd(int keyType) {
        String getKeyPairCmd, header = "53594E43", footer = "454E", payload, checkSum, length;
        String tlvLength, value;

        // The TLV length counts the bytes intToByteArray produces for keyType, so it follows that
        // helper's output size.
        value = ByteUtility.byteArrayToHexString(ByteUtility.intToByteArray(keyType));
        tlvLength = ByteUtility.swapEndianness(String.format("%04X", value.length() / 2));
        // The key type is converted again and byte-reversed for the value, while the length above
        // was taken from the unreversed form; both forms have the same size, so the length still
        // matches.
        value = ByteUtility.swapEndianness(ByteUtility.byteArrayToHexString(ByteUtility.intToByteArray(keyType)));
        // Both the frame length and the checksum are taken from the whole payload (tag, length
        // and value).
        payload = "ca" + tlvLength + value;
        length = ByteUtility.swapEndianness(String.format("%08X", payload.length() / 2));

        checkSum = String.format("%08X", payload.length() / 2);
        checkSum = ByteUtility.onesComplement(checkSum);

        getKeyPairCmd = header + length + ByteUtility.swapEndianness(checkSum) + payload + footer;

        return getKeyPairCmd;
    }

    public String readConfigKeyBaudrateCmd() {

        // Returned raw, without header, length fields or footer, and with no UART/USB pair.
        return "9002000410";
    }

    private String PrepareSecuConfigCmd() {

        String prepareSecuCmd, header, length, lengthCheckSum, oneComplement, footerDataEndian, header2, footer;
        // A three-byte payload, tag 80 followed by a zero two-byte length, read like the other
        // records.
        String SecuConfigCmd = "800000";

        header = "53594E43";

        // Three payload bytes give 03000000; the complement below is computed from the unswapped
        // form and then swapped, the same order every builder uses.
        length = String.format("%08X", SecuConfigCmd.length() / 2);
        length = ByteUtility.swapEndianness(length);

        lengthCheckSum = String.format("%08X", SecuConfigCmd.length() / 2);
        oneComplement = ByteUtility.onesComplement(lengthCheckSum);

        oneComplement = ByteUtility.swapEndianness(oneComplement);

        footerDataEndian = SecuConfigCmd;

        header2 = header + length + oneComplement + footerDataEndian;
        footer = "454E";
        prepareSecuCmd = header2 + footer;
        return prepareSecuCmd;
    }

    private String PrepareSetRegInputCmd(RegistrationInput registrationValue) {
        String prepareRegCmd, header, length, lengthCheckSum, oneComplement, header2, footer, footerDataEndian;
        String payload;
        int cmdLength;

        String dcTlv, dpIdTlv, eotTlv;
        // The DC text is turned into bytes with the platform default charset, and its TLV length
        // under tag b1 is that byte count.
        if (registrationValue.getDc() != null) {

            dcTlv = "b1" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationValue.getDc().getBytes()).length() / 2)) + ByteUtility.byteArrayToHexString(registrationValue.getDc().getBytes());
        } else {
            dcTlv = null;
        }

        if (registrationValue.getDpId() != null) {
            dpIdTlv = "b0" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationValue.getDpId().getBytes()).length() / 2)) + ByteUtility.byteArrayToHexString(registrationValue.getDpId().getBytes());
        } else {
            dpIdTlv = null;
        }
        // getEot() must be non-null here and is taken as already hex-encoded: half its character
        // count is the byte length and the text is appended unchanged.
        eotTlv = "D7" + ByteUtility.swapEndianness(String.format("%04X", registrationValue.getEot().length() / 2)) + registrationValue.getEot();

        // DP ID and DC are included only when both are present; if either is null, both are
        // dropped and the c9 record holds just the EOT entry.
        if (registrationValue.getDpId() != null && registrationValue.getDc() != null) {
            // byteArrayToHexString(x.getBytes()).length() / 2 equals the character count of each
            // hex TLV string, so the next line halves the sum again to get bytes. Example: an EOT
            // of "AB" yields "D70100AB", 8 characters, 16 after hex-encoding, 8 after the first
            // halving and 4 bytes after the second.
            cmdLength = (ByteUtility.byteArrayToHexString(dpIdTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(dcTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(eotTlv.getBytes()).length() / 2);
            payload = "c9" + ByteUtility.swapEndianness(String.format("%04X", cmdLength / 2)) + dpIdTlv + dcTlv + eotTlv;
        } else {
            cmdLength = ByteUtility.byteArrayToHexString(eotTlv.getBytes()).length() / 2;
            payload = "c9" + ByteUtility.swapEndianness(String.format("%04X", cmdLength / 2)) + eotTlv;
        }
        // The frame is wrapped from here as in the other builders: length and complement both come
        // from the whole payload, c9 tag and its length included.
        header = "53594E43";

        length = String.format("%08X", payload.length() / 2);
        length = ByteUtility.swapEndianness(length);

        lengthCheckSum = String.format("%08X", payload.length() / 2);

        oneComplement = ByteUtility.onesComplement(lengthCheckSum);

        oneComplement = ByteUtility.swapEndianness(oneComplement);

        footerDataEndian = payload;

        header2 = header + length + oneComplement + footerDataEndian;

        footer = "454E";

        prepareRegCmd = header2 + footer;

        return prepareRegCmd;
    }

    private String PrepareSetRegInputL1Cmd(RegistrationInput registrationValue) {
        String prepareRegCmd, header, length, lengthCheckSum, oneComplement, header2, footer, footerDataEndian;
        String payload;

        String certificateTlv = "", dcTlv, dpIdTlv, eotTlv, signatureTlv;
        // Every part is optional here; a null field becomes an empty string, so it adds nothing to
        // the payload or to cmdLength.
        if (registrationValue.getDpId() != null) {
            dpIdTlv = "b0" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationValue.getDpId().getBytes()).length() / 2)) + ByteUtility.byteArrayToHexString(registrationValue.getDpId().getBytes());
        } else {
            dpIdTlv = "";
        }

        if (registrationValue.getDc() != null) {

            dcTlv = "b1" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationValue.getDc().getBytes()).length() / 2)) + ByteUtility.byteArrayToHexString(registrationValue.getDc().getBytes());
        } else {
            dcTlv = "";
        }
        if (registrationValue.getEot() != null) {
            // Reads the device model from the ILVManager singleton, so the model must be known
            // before this runs: for CBM_E4 the EOT text is hex-encoded from its bytes, for any
            // other model it is taken as hex already, as in PrepareSetRegInputCmd.
            if(ILVManager.getInstance().getDeviceModelType()== DeviceType.CBM_E4){
                eotTlv = "D7" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationValue.getEot().getBytes()).length() / 2)) + ByteUtility.byteArrayToHexString(registrationValue.getEot().getBytes());
            }
            else{
                eotTlv = "D7" + ByteUtility.swapEndianness(String.format("%04X", registrationValue.getEot().length() / 2)) + registrationValue.getEot();
            }

        } else {
            eotTlv = "";
        }
        if (registrationValue.getSignature() != null) {
            // The signature arrives as Base64 of text that is itself hex; it is Base64-decoded,
            // read as UTF-8, then parsed from hex into the raw bytes placed under tag 14.
            byte[] bytesValue = Base64.decode(registrationValue.getSignature(), Base64.NO_WRAP);
            bytesValue = ByteUtility.hexStringToByteArray(new String(bytesValue, StandardCharsets.UTF_8));
            signatureTlv = "14" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(bytesValue).length() / 2)) + ByteUtility.byteArrayToHexString(bytesValue);
        } else {
            signatureTlv = "";
        }
        if (registrationValue.getCertificate() != null) {
            // The certificate is Base64 of the raw bytes and goes under tag 50 without the extra
            // hex step.
            byte[] bytesValue = Base64.decode(registrationValue.getCertificate(), Base64.NO_WRAP);
            certificateTlv = "50" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(bytesValue).length() / 2)) + ByteUtility.byteArrayToHexString(bytesValue);
        }

        // Same double halving as the non-L1 builder: each term is the character count of a hex TLV
        // string, and the next line divides the total by 2 to get the byte count under tag c9.
        int cmdLength = (ByteUtility.byteArrayToHexString(dpIdTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(dcTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(eotTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(signatureTlv.getBytes()).length() / 2) + (ByteUtility.byteArrayToHexString(certificateTlv.getBytes()).length() / 2);

        // Present sub-records are always appended in this order: DP ID, DC, EOT, signature,
        // certificate.
        payload = "c9" + ByteUtility.swapEndianness(String.format("%04X", cmdLength / 2)) + dpIdTlv + dcTlv + eotTlv + signatureTlv + certificateTlv;

        header = "53594E43";

        length = String.format("%08X", payload.length() / 2);
        length = ByteUtility.swapEndianness(length);

        lengthCheckSum = String.format("%08X", payload.length() / 2);

        oneComplement = ByteUtility.onesComplement(lengthCheckSum);

        oneComplement = ByteUtility.swapEndianness(oneComplement);

        footerDataEndian = payload;

        header2 = header + length + oneComplement + footerDataEndian;

        footer = "454E";

        prepareRegCmd = header2 + footer;

        return prepareRegCmd;
    }

    private String PrepareStoreCertCmd(char domain, byte[] cert) {
        String prepareStoreCertiCmd, outerLength, certTlv, domainTlv, mainString, header2, length, lengthCheckSum, oneComplement, footerDataEndian;

        String header = "53594E43";

        // The domain character is encoded with the platform default charset, so an ASCII domain
        // gives a single value byte and the record reads "df0100" followed by that byte.
        String message = String.valueOf(domain);
        domainTlv = ByteUtility.byteArrayToHexString(message.getBytes());
        domainTlv = "df" + ByteUtility.swapEndianness(String.format("%04X", domainTlv.length() / 2)) + domainTlv;

        certTlv = ByteUtility.byteArrayToHexString(cert);
        certTlv = "50" + ByteUtility.swapEndianness(String.format("%04X", certTlv.length() / 2)) + certTlv;

        // The outer 82 length is the sum of both sub-record sizes; the certificate record is
        // placed before the domain record even though the domain record is built first.
        length = String.format("%04X", (domainTlv.length() / 2) + (certTlv.length() / 2));
        outerLength = ByteUtility.swapEndianness(length);

        mainString = "82" + outerLength + certTlv + domainTlv;

        // Frame wrapping as elsewhere, sized from the whole 82 record.
        length = String.format("%08X", mainString.length() / 2);
        length = ByteUtility.swapEndianness(length);

        lengthCheckSum = String.format("%08X", mainString.length() / 2);

        oneComplement = ByteUtility.onesComplement(lengthCheckSum);
        oneComplement = ByteUtility.swapEndianness(oneComplement);

        footerDataEndian = mainString;

        header2 = header + length + oneComplement + footerDataEndian;
        String footer = "454E";
        prepareStoreCertiCmd = header2 + footer;
        return prepareStoreCertiCmd;
    }

    private String PrepareUidaiByType(UIDAICertificateType type) {
        String prepareSecuCmd, header, length, checkSum, oneComplement, footer;
        String tlvLength;
        String tlv, intermediateTlv1;

        // Inner record: tag e1, length "0100", value 02, four bytes.
        intermediateTlv1 = "e1" + ByteUtility.swapEndianness(String.format("%04X", 1)) + "02";
        // The outer length adds the character count of the decimal certificate value to the inner
        // record's four bytes. For a value of 2, "2" has one character, so the length is 5,
        // written "0500", covering the one value byte written by %02X plus the inner record.
        tlvLength = ByteUtility.swapEndianness(String.format("%04X", String.valueOf(type.getCertificateValue()).length() + intermediateTlv1.length() / 2));
        // For that value the record is "810500" + "02" + "e1010002", 8 bytes, giving the frame
        // length 08000000.
        tlv = "81" + tlvLength + String.format("%02X", type.getCertificateValue()) + intermediateTlv1;

        header = "53594E43";

        length = ByteUtility.swapEndianness(String.format("%08X", tlv.length() / 2));
        checkSum = String.format("%08X", tlv.length() / 2);
        oneComplement = ByteUtility.swapEndianness(ByteUtility.onesComplement(checkSum));
        footer = "454E";
        prepareSecuCmd = header + length + oneComplement + tlv + footer;
        return prepareSecuCmd;
    }

    private String PrepareUniformDataCmd() {
        String cmd;
        String length, checkSum, header, footer;
        String pidDataType = "0126";
        // Payload is "fe", then "0300", then the data type byte-swapped, then "46". The 3 covers
        // the two type bytes plus the trailing 46 byte, so the payload is six bytes with tag and
        // length.
        String cmdDataHex = "fe" + ByteUtility.swapEndianness(String.format("%04X", 3)) + ByteUtility.swapEndianness(pidDataType) + "46";
        // Six bytes give the length field 06000000.
        length = ByteUtility.swapEndianness(String.format("%08X", cmdDataHex.length() / 2));
        checkSum = String.format("%08X", cmdDataHex.length() / 2);
        checkSum = ByteUtility.swapEndianness(ByteUtility.onesComplement(checkSum));
        header = "53594E43" + length + checkSum + cmdDataHex;
        footer = "454E";

        cmd = header + footer;

        return cmd;
    }

    private String PrepareCaptureL1Cmd(MorphoSmartLiteCallback morphoSmartLiteCallback, PidOptionsNative pidOptionsNative) {
        // Starts from a complete fixed frame whose length field 12000000 matches its 18 payload
        // bytes, the 36 hex characters between the complement field and the footer.
        String cmdDataHex = "53594E4312000000EDFFFFFFCC040014000100340400010000" + "00" + "A5010001454E";

        // Each ILVModifier call takes the current frame and returns the new one, so every step
        // builds on the previous result and the steps run in the order written.
        cmdDataHex = ILVModifier.addTimeout(cmdDataHex, pidOptionsNative.getTimeout(), morphoSmartLiteCallback);
        cmdDataHex = ILVModifier.addNumberOfFingers(cmdDataHex, pidOptionsNative.getfCount());
        cmdDataHex = ILVModifier.addPidBlockFormat(cmdDataHex, pidOptionsNative.getFormat());
        cmdDataHex = ILVModifier.addPidVersion(cmdDataHex, pidOptionsNative.getPidVersion(), morphoSmartLiteCallback);
        cmdDataHex = ILVModifier.addServiceID(cmdDataHex, pidOptionsNative.getServiceId(), morphoSmartLiteCallback);
        cmdDataHex = ILVModifier.addServiceVersion(cmdDataHex, pidOptionsNative.getServiceVersion(), morphoSmartLiteCallback);

        // Optional fields from here on are added only when their value is non-null and non-empty;
        // otherwise the frame passes through unchanged.
        if (pidOptionsNative.getFingersPosition() != null && !pidOptionsNative.getFingersPosition().isEmpty()) {
            cmdDataHex = ILVModifier.addFingerPosition(cmdDataHex, pidOptionsNative.getFingersPosition(), morphoSmartLiteCallback);
        }

        if (pidOptionsNative.getWrapperDataHash() != null && !pidOptionsNative.getWrapperDataHash().isEmpty()) {
            cmdDataHex = ILVModifier.addWADH(cmdDataHex, pidOptionsNative.getWrapperDataHash(), morphoSmartLiteCallback);
        }

        if (pidOptionsNative.getDemographicInfo() != null && !pidOptionsNative.getDemographicInfo().isEmpty()) {
            cmdDataHex = ILVModifier.addDemographicInfo(cmdDataHex, pidOptionsNative.getDemographicInfo(), morphoSmartLiteCallback);
        }

        if (pidOptionsNative.getPinValue() != null && !pidOptionsNative.getPinValue().isEmpty()) {
            cmdDataHex = ILVModifier.addPinValue(cmdDataHex, pidOptionsNative.getPinValue(), morphoSmartLiteCallback);
        }
        if (pidOptionsNative.getUidaiCertificateType() != null && !pidOptionsNative.getUidaiCertificateType().isEmpty()) {
            // The certificate type is matched ignoring case: "PP" gives 01, "S" gives 02, and any
            // other non-empty text gives 00.
            if (pidOptionsNative.getUidaiCertificateType().equalsIgnoreCase("PP")) {
                String tlvHex = "01";
                cmdDataHex = ILVModifier.addUIDAICertID(cmdDataHex, tlvHex, morphoSmartLiteCallback);
            } else if (pidOptionsNative.getUidaiCertificateType().equalsIgnoreCase("S")) {
                String tlvHex = "02";
                cmdDataHex = ILVModifier.addUIDAICertID(cmdDataHex, tlvHex, morphoSmartLiteCallback);
            } else {
                String tlvHex = "00";
                cmdDataHex = ILVModifier.addUIDAICertID(cmdDataHex, tlvHex, morphoSmartLiteCallback);
            }
        }

        try {
            // A non-numeric security level makes parseInt throw NumberFormatException, which is
            // caught and logged; that field is left out and the remaining options are still
            // applied.
            if (pidOptionsNative.getFfdSecurityLevel() != null &&
                    !pidOptionsNative.getFfdSecurityLevel().isEmpty()){
                Log.e("capture level","capture value added");
                cmdDataHex = ILVModifier.addFFDSecurityLevel(cmdDataHex, Integer.parseInt(pidOptionsNative.getFfdSecurityLevel()), morphoSmartLiteCallback);}
            else{
                Log.e("capture level","capture value empty");}

        }  catch (NumberFormatException nfe) {
            Log.e("capture level",nfe.getMessage());
        }
        if (pidOptionsNative.getEncryptedDataPID() != null && !pidOptionsNative.getEncryptedDataPID().isEmpty()) {
            cmdDataHex = ILVModifier.addEncryptedDataPID(cmdDataHex, pidOptionsNative.getEncryptedDataPID(), morphoSmartLiteCallback);
        }
        if (pidOptionsNative.getAntiReplayTimestamp() != null && !pidOptionsNative.getAntiReplayTimestamp().isEmpty()) {
            cmdDataHex = ILVModifier.addAntiReplayTimeStamp(cmdDataHex, pidOptionsNative.getAntiReplayTimestamp(), morphoSmartLiteCallback);
        }
        if (pidOptionsNative.getExportImage() != null && !pidOptionsNative.getExportImage().isEmpty()) {
            cmdDataHex = ILVModifier.addExportImage(cmdDataHex, pidOptionsNative.getExportImage(), morphoSmartLiteCallback);
        }

        return cmdDataHex;
    }

    public String getChipCertiCmdViaUART() {
        // UART form of the chip-certificate request: the same frame with header, length fields and
        // footer removed.
        return ChangeusbToUartCmd(PrepareChipCertCmd());
    }

    public String getChipCertiCmdViaUSB() {
        return PrepareChipCertCmd();
    }

    public String getCaptureL1CmdViaUART(MorphoSmartLiteCallback morphoSmartLiteCallback, PidOptionsNative pidOptionsNative) {
        // Capture options are applied to the USB frame first, and the UART payload is then cut
        // from the modified frame.
        return ChangeusbToUartCmd(PrepareCaptureL1Cmd(morphoSmartLiteCallback, pidOptionsNative));
    }

    public String getCaptureL1CmdViaUSB(MorphoSmartLiteCallback morphoSmartLiteCallback, PidOptionsNative pidOptionsNative) {
        return PrepareCaptureL1Cmd(morphoSmartLiteCallback, pidOptionsNative);
    }

    public String readUnifDataCmdVaiUSB() {
        return PrepareUniformDataCmd();
    }

    public String readUnifDataCmdVaiUART() {
        return ChangeusbToUartCmd(PrepareUniformDataCmd());
    }

    public String deleteKeyPairCmdViaUART() {
        return ChangeusbToUartCmd(DeleteKeyPairCmd());
    }

    public String getKeyPairCmdViaUART(int keyType) {
        return ChangeusbToUartCmd(PrepareKeyCmd(keyType));
    }

    public String getIDHashCmdViaUART() {
        return ChangeusbToUartCmd(getIDHashCmd());
    }

    public String deleteKeyPairCmdViaUSB() {
        return DeleteKeyPairCmd();
    }

    public String getKeyPairCmdViaUSB(int keyType) {
        return PrepareKeyCmd(keyType);
    }

    public String getIDHashCmdViaUSB() {
        return getIDHashCmd();
    }

    public String getCBMTypeCmdViaUART() {
        return ChangeusbToUartCmd(GetCBMTypeCmd());
    }

    public String getCBMTypeCmdViaUSB() {
        return GetCBMTypeCmd();
    }

    public String getRegitrationInputCmdViaUART() {
        return ChangeusbToUartCmd(GetRegitrationInputCmd());
    }

    public String getRegitrationInputCmdViaUSB() {
        return GetRegitrationInputCmd();
    }

    public String getSecConfigCmdViaUART() {
        return ChangeusbToUartCmd(PrepareSecuConfigCmd());
    }

    public String getSecConfigCmdViaUSB() {
        return PrepareSecuConfigCmd();
    }

    public String getDeskTopPNCmdViaUART() {
        return ChangeusbToUartCmd(GetDeskTopPNCmd());
    }

    public String getDeskTopPNCmdViaUSB() {
        return GetDeskTopPNCmd();
    }

    public String getDeskTopSNCmdViaUART() {
        return ChangeusbToUartCmd(GetDeskTopSNCmd());
    }

    public String getDeskTopSNCmdViaUSB() {
        return GetDeskTopSNCmd();
    }

    public String getFWNameCmdViaUART() {
        return ChangeusbToUartCmd(GetFWNameCmd());
    }

    public String getFWNameCmdViaUSB() {
        return GetFWNameCmd();
    }

    public String getFWVersionCmdViaUART() {
        return ChangeusbToUartCmd(GetFWVersionCmd());
    }

    public String getFWVersionCmdViaUSB() {
        return GetFWVersionCmd();
    }

    public String getDeviceCertCmdViaUART() {
        return ChangeusbToUartCmd(GetDeviceCertCmd());
    }

    public String getDeviceCertCmdViaUSB() {
        return GetDeviceCertCmd();
    }

    public String getDeviceProviderCertiCmdViaUART() {
        return ChangeusbToUartCmd(GetDeviceProviderCertiCmd());
    }

    public String getDeviceProviderCertiCmdViaUSB() {
        return GetDeviceProviderCertiCmd();
    }

    public String getUidaiByTypeViaUART(UIDAICertificateType type) {
        return ChangeusbToUartCmd(PrepareUidaiByType(type));
    }

    public String getUidaiByTypeViaUSB(UIDAICertificateType type) {
        return PrepareUidaiByType(type);
    }

    public String getUidaiCertificateVaiUART() {
        return ChangeusbToUartCmd(GetUidaiCertificateCmd());
    }

    public String getUidaiCertificateVaiUSB() {
        return GetUidaiCertificateCmd();
    }

    /**
     * The UART form keeps only the 82 record holding the certificate and domain sub-records.
     */
    public String storeCertiCmdViaUART(char domain, byte[] cert) {
        return ChangeusbToUartCmd(PrepareStoreCertCmd(domain, cert));
    }

    public String storeCertiCmdViaUSB(char domain, byte[] cert) {
        return PrepareStoreCertCmd(domain, cert);
    }

    /**
     * These three baudrate strings do not use the frame layout and differ only in the bytes
     * between "0A" and their shared tail "080100020000".
     */
    public String setBaudrate9600Cmd() {

        return "EE0D00060A0000002580080100020000";
    }

    public String setBaudrate921600Cmd() {

        return "EE0D00060A00000E1000080100020000";
    }

    public String setBaudrate115200Cmd() {

        return "EE0D00060A000001C200080100020000";
    }

    /**
     * This plain registration form drops DP ID and DC unless both are set; the L1 form below takes
     * each field separately and can also carry a signature and certificate.
     */
    public String setRegitrationInputCmdViaUART(RegistrationInput registrationValue) {
        return ChangeusbToUartCmd(PrepareSetRegInputCmd(registrationValue));
    }

    public String setRegitrationInputCmdViaUSB(RegistrationInput registrationValue) {
        return PrepareSetRegInputCmd(registrationValue);
    }

    public String setRegitrationInputL1CmdViaUART(RegistrationInput registrationValue) {
        return ChangeusbToUartCmd(PrepareSetRegInputL1Cmd(registrationValue));
    }

    public String setRegitrationInputL1CmdViaUSB(RegistrationInput registrationValue) {
        return PrepareSetRegInputL1Cmd(registrationValue);
    }

    public String getOemPNCmdViaUART() {
        return ChangeusbToUartCmd(GetOemPNCmd());
    }

    public String getOemPNCmdViaUSB() {
        return GetOemPNCmd();
    }

    public String getOemSNCmdViaUART() {
        return ChangeusbToUartCmd(GetOemSNCmd());
    }

    public String getOemSNCmdViaUSB() {
        return GetOemSNCmd();
    }

    public String loadPSCK7CmdViaUART(PKCS7E4 pksc7e4) {
        return ChangeusbToUartCmd(PrepareLoadPSCK7Cmd(pksc7e4));
    }

    public String loadPSCK7CmdViaUSB(PKCS7E4 pksc7e4) {
        return PrepareLoadPSCK7Cmd(pksc7e4);
    }

    private String PrepareLoadPSCK7Cmd(PKCS7E4 pksc7e4) {
        String prepareSecuCmd, header, length, checkSum, oneComplement, footer, footerDataEndian;
        String frame;
        // The payload comes entirely from concatenateVariablesAsHex and is framed as is, with no
        // outer tag added here, so that string must already hold the complete hex record.
        String concateString = pksc7e4.concatenateVariablesAsHex();

        header = "53594E43";

        // checkSum holds the unswapped length: swapped, it becomes the length field, and
        // complemented then swapped, it becomes the second header field, the same pair the other
        // builders compute separately.
        checkSum = String.format("%08X", (concateString.length() / 2));
        length = ByteUtility.swapEndianness(checkSum);

        footerDataEndian = concateString;

        oneComplement = ByteUtility.onesComplement(checkSum);
        oneComplement = ByteUtility.swapEndianness(oneComplement);

        frame = header + length + oneComplement + footerDataEndian;

        footer = "454E";

        prepareSecuCmd = frame + footer;
        return prepareSecuCmd;
    }
}
