/*
 * Fetches a registration-input record from the device over USB or UART and decodes the hex reply
 * into a RegistrationInput. getRegisterInputL1 picks the transport from the commType field. The
 * transport method builds the command through MSOCommandManager, sends it and turns the reply
 * bytes into a hex string. parseGetRegistrationInput then walks that string as tag, two-byte
 * length and value fields. The parser reads commType again to choose its start offset, so the
 * field must name the same transport for both steps; errors go to the callback and null is
 * returned when no record is produced.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * This class get the registration input data and parse it.
 */

public class MSOGetRegistrationInputL1E4 {

    /**
     * Selects both the transport and the parser's start offset; USB is the default until
     * setCommType changes it.
     */
    CommType commType = CommType.USB;

    /**
     * Each instance owns its own USB and UART helpers, created with the object; the USB helper is
     * also used for permission requests.
     */
    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();

    /**
     * UART path: sends the command and collects the whole reply through
     * bFpsMultiPacketSendReceive, then parses it. The context argument is not read here.
     */
    private RegistrationInput getRegisterInputL1UART(Context context, MorphoSmartLiteCallback callback) {

        String commandHex = MSOCommandManager.getInstance().getRegitrationInputCmdViaUART();
        byte[] responseByte = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(commandHex), callback);
        // A failed exchange gives no reply to parse.
        if (responseByte == null) {
            return null;
        }
        return parseGetRegistrationInput(ByteUtility.byteArrayToHexString(responseByte), callback);
    }

    /**
     * USB path: the command is sent only when permission is already granted, and the reply is read
     * straight away with instantReceive.
     */
    private RegistrationInput getRegisterInputL1USB(Context context, MorphoSmartLiteCallback callback) {

        byte[] responseData;
        if (mUSBHandler.isPermissionObtained(context)) {
            String commandHex = MSOCommandManager.getInstance().getRegitrationInputCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(commandHex), context, callback);
            responseData = mUSBHandler.instantReceive(context);
        } else {
            // Without permission the call sends nothing, asks for permission and returns null;
            // the caller has to retry once permission is granted.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, context);
            return null;
        }

        return parseGetRegistrationInput(ByteUtility.byteArrayToHexString(responseData), callback);
    }

    /**
     * Reads the status byte at a transport-dependent offset: hex offset 30 (byte 15) for USB, 6
     * (byte 3) otherwise. Status 00 is followed by a B0 DpId field, an optional B1 DC field and an
     * optional D7 EOT field, each with a two-byte length. Status ff or aa reports an error and
     * returns null. Any other status, or 00 without a B0 tag, returns an empty RegistrationInput.
     * The string must reach every offset read, or substring throws.
     */
    private RegistrationInput parseGetRegistrationInput(String result, MorphoSmartLiteCallback callback) {
        //AA 00 xx[2] 00 00 "Data Container"

        int startIdx = 0;
        int endIdx = 0;

        if (commType == CommType.USB) {
            startIdx = 30;
        } else {
            startIdx = 6;
        }
        //00 - Command Status(ILVSTATUS_SUCCESS or ILVERR_INVALID_TIMESTAMP)
        RegistrationInput data = new RegistrationInput();
        endIdx = startIdx + 2;
        if (result.substring(startIdx, endIdx).equalsIgnoreCase("00")) {
            startIdx = endIdx;
            endIdx = startIdx + 2;
            if (result.substring(startIdx, endIdx).equalsIgnoreCase("B0")) {

                //B0 - DpId (variable length)
                startIdx = endIdx;
                endIdx = startIdx + 4;
                // The two-byte length goes through swapEndianness and hexStringToInt to give a
                // byte count. The value spans twice that many hex characters, so a count of 4
                // moves endIdx 8 characters on.
                String dpId = ByteUtility.swapEndianness(result.substring(startIdx, endIdx));
                int dpIdSize = ByteUtility.hexStringToInt(dpId);

                startIdx = endIdx;
                endIdx = startIdx + (dpIdSize * 2);
                String dpIdValue = result.substring(startIdx, endIdx);
                // DpId and DC bytes are decoded to text, while the EOT value further down is
                // stored as raw hex characters.
                String dpData = ByteUtility.convertHexToString(dpIdValue);

                data.setDpId(dpData);

                //B1 - DC (Variable Length)
                startIdx = endIdx;
                endIdx = startIdx + 2;
                String dpdc = result.substring(startIdx, endIdx);
                if (dpdc.equalsIgnoreCase("B1")) {
                    startIdx = endIdx;
                    endIdx = startIdx + 4;
                    dpdc = ByteUtility.swapEndianness(result.substring(startIdx, endIdx));
                    int dcSize = ByteUtility.hexStringToInt(dpdc);

                    startIdx = endIdx;
                    endIdx = startIdx + (dcSize * 2);
                    String dcIdValue = result.substring(startIdx, endIdx);
                    String dcdata = ByteUtility.convertHexToString(dcIdValue);

                    data.setDc(dcdata);
                } else {
                    // Without a B1 tag the cursor goes back to the tag just read, so the D7 check
                    // below reads that same tag.
                    endIdx = startIdx;
                }

                // D7 - EOT
                startIdx = endIdx;
                endIdx = startIdx + 2;
                String eot = result.substring(startIdx, endIdx);
                if (eot.equalsIgnoreCase("D7")) {
                    startIdx = endIdx;
                    endIdx = startIdx + 4;
                    eot = ByteUtility.swapEndianness(result.substring(startIdx, endIdx));
                    int eotSize = ByteUtility.hexStringToInt(eot);

                    startIdx = endIdx;
                    endIdx = startIdx + (eotSize * 2);
                    String eotValue = result.substring(startIdx, endIdx);
                    data.setEot(eotValue);
                }
            }
        } else if (result.substring(startIdx, endIdx).equalsIgnoreCase("ff")) {
            callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
            return null;
        } else if (result.substring(startIdx, endIdx).equalsIgnoreCase("aa")) {
            callback.onFailure(MorphoSmartErrors.Errors.ILVERR_INVALID_TIMESTAMP);
            return null;
        }
        return data;
    }

    public CommType getCommType() {
        return commType;
    }

    public void setCommType(CommType mCommType) {
        this.commType = mCommType;
    }


    /**
     * Entry point, synchronized on this instance so calls through one object do not interleave. A
     * commType that is neither USB nor UART takes the USB path.
     */
    public synchronized RegistrationInput getRegisterInputL1(Context context, MorphoSmartLiteCallback callback) {

        if (commType == CommType.USB) {
            return getRegisterInputL1USB(context, callback);
        } else if (commType == CommType.UART) {
            return getRegisterInputL1UART(context, callback);
        }
        return getRegisterInputL1USB(context, callback);

    }

    /**
     * Starts the USB permission flow via USBHandler.initiate; the USB path calls this itself when
     * permission is missing.
     */
    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context m_context) {
        mUSBHandler.initiate(callback, m_context);
    }
}
