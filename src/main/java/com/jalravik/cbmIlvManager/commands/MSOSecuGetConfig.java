/*
 * Reads the device's security configuration over USB or UART and decodes the reply into a
 * SecuConfig. secuGetConfig chooses the transport from commType. The transport method sends the
 * command built by MSOCommandManager and hex-encodes the reply. parseSecuConfig reads an
 * identifier, a length and a status byte before the serial number and matching threshold. The same
 * commType value also sets the parser's start offset, so it must not change between sending and
 * parsing; failures go to the callback and give null.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.SecuConfig;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * This class get the secure configuration from the device and parse it.
 */

public class MSOSecuGetConfig {

    /**
     * Drives both the choice of transport and the parse offset; USB unless setCommType changes it.
     */
    CommType commType = CommType.USB;

    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();

    /**
     * UART path: a null reply from the multi-packet exchange leaves nothing to parse, so null is
     * returned. The context is unused here.
     */
    private SecuConfig SecuGetConfigUART(Context context, MorphoSmartLiteCallback callback) {

        String secconfigCmdHex = MSOCommandManager.getInstance().getSecConfigCmdViaUART();
        byte[] secConfigData = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(secconfigCmdHex), callback);
        if (secConfigData == null) return null;
        return parseSecuConfig(ByteUtility.byteArrayToHexString(secConfigData), callback);
    }

    /**
     * USB path: sends and reads only once permission has been granted.
     */
    private SecuConfig SecuGetConfigUSB(Context context, MorphoSmartLiteCallback callback) {

        byte[] secConfig;
        if (mUSBHandler.isPermissionObtained(context)) {
            String secconfigCmdHex = MSOCommandManager.getInstance().getSecConfigCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(secconfigCmdHex), context, callback);
            secConfig = mUSBHandler.instantReceive(context);
        } else {
            // The command is not sent here, and there is no configuration to return.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, context);
            return null;
        }

        return parseSecuConfig(ByteUtility.byteArrayToHexString(secConfig), callback);
    }

    /**
     * The length field is compared as raw hex text, not converted to a number. Length 0500 carries
     * an error status, and ff, fe and f4 each report a distinct error and return null. Length 1c00
     * with status 00 carries the data. Any other identifier, length or status yields a SecuConfig
     * with nothing set.
     */
    private SecuConfig parseSecuConfig(String result, MorphoSmartLiteCallback callback) {

        int startIdx = 0;
        int endIdx = 0;

        if (commType == CommType.USB) {
            // USB replies carry a 12-byte prefix (24 hex characters) before the identifier byte;
            // UART replies start at the identifier byte.
            startIdx = 24;
        } else {
            startIdx = 0;
        }

        SecuConfig data = new SecuConfig();
        String length = "", value = "", identifier = "";
        endIdx = startIdx + 2;
        identifier = result.substring(startIdx, endIdx);
        if (identifier.equalsIgnoreCase("80")) {
            startIdx = endIdx;
            endIdx = startIdx + 4;
            length = result.substring(startIdx, endIdx);
            startIdx = endIdx;
            endIdx = startIdx + 2;
            value = result.substring(startIdx, endIdx);

            if (length.equalsIgnoreCase("0500")) {
                if (value.equalsIgnoreCase("ff")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                    return null;
                } else if (value.equalsIgnoreCase("fe")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
                    return null;
                } else if (value.equalsIgnoreCase("f4")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_CMD_INPROGRESS);
                    return null;
                }
            }

            if (length.equalsIgnoreCase("1c00")) {
                startIdx = endIdx;
                if (value.equalsIgnoreCase("00")) {
                    // 48 hex characters make 24 bytes of serial number, decoded as text.
                    endIdx = startIdx + 48;
                    value = result.substring(startIdx, endIdx);
                    data.setSn(ByteUtility.convertHexToString(value));
                    startIdx = endIdx;
                    // The next 3 bytes (6 hex characters) hold the threshold; for example 000050
                    // parses to 80.
                    endIdx = startIdx + 6;
                    value = result.substring(startIdx, endIdx);
                    // Number must be converted from hexadecimal to integer
                    int minMaxMatchingThreshold = Integer.parseInt(value, 16);
                    data.setMin_matching_threshold(minMaxMatchingThreshold);
                }
            }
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
     * Synchronized entry point; USB, or any value other than UART, goes through the USB path.
     */
    public synchronized SecuConfig secuGetConfig(Context context, MorphoSmartLiteCallback callback) {

        if (commType == CommType.USB) {
            return SecuGetConfigUSB(context, callback);
        } else if (commType == CommType.UART) {
            return SecuGetConfigUART(context, callback);
        }
        return SecuGetConfigUSB(context, callback);
    }

    /**
     * Begins the USB permission flow; SecuGetConfigUSB calls this when permission is missing.
     */
    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context m_context) {
        mUSBHandler.initiate(callback, m_context);
    }
}
