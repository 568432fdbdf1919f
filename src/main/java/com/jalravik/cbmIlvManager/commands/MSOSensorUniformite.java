/*
 * Sends the read-Unif-data command over USB or UART and extracts the payload bytes from the hex
 * reply. readUnifData picks the transport from commType, with anything other than UART treated as
 * USB. parseReadUnifData skips the 24-character USB prefix when commType is USB and handles a
 * short two-byte length form and an extended form marked "ffff". Unrecognized replies give null,
 * and an error callback is raised for only one of them.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOSensorUniformite {
    CommType commType = CommType.USB;

    USBHandler mUSBHandler = new USBHandler();

    UARTController mUARTController = new UARTController();

    /**
     * Returns null for any reply that matches none of the patterns below; only the 0xFF case
     * reports a failure.
     */
    private byte[] parseReadUnifData(String sUnifData, final MorphoSmartLiteCallback callback) {
        byte[] result = null;
        String strUnifDataLength = null;
        String strUnifData = null;

        int chipOffset = commType == CommType.USB?24:0;

        // Only replies whose first byte is 0xFE are parsed. Any other leading byte gives null with
        // no callback.
        if ((sUnifData.substring(chipOffset, chipOffset+2)).equalsIgnoreCase("fe")) {
            // With "0700" after the first byte, only 0xFF at hex +10 is an error; any other value
            // there returns null without a callback.
            if (((sUnifData.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0700"))) {
                if ((((sUnifData.substring(chipOffset+10, chipOffset+12))).equalsIgnoreCase("ff"))) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                    return null;
                }
            } else if ((sUnifData.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("ffff")) {
                if ((sUnifData.substring(chipOffset+18, chipOffset+20)).equalsIgnoreCase("00")
                        && (sUnifData.substring(chipOffset+20, chipOffset+22)).equalsIgnoreCase("46")) {
                    if ((sUnifData.substring(chipOffset+22, chipOffset+26)).equalsIgnoreCase("ffff")) {
                        strUnifDataLength = (sUnifData.substring((chipOffset+26), (chipOffset+34)));
                        // The four-byte length is little-endian: "10000000" swaps to "00000010",
                        // 16 bytes. The data then spans hex +34 to 2*16 + 34 = 66 on UART.
                        int tag_length = (ByteUtility.hexStringToInt(ByteUtility.swapEndianness(strUnifDataLength)));
                        int end = (2 * tag_length + (chipOffset+34));
                        strUnifData = (sUnifData.substring((chipOffset+34), end));
                        result = ByteUtility.hexStringToByteArray(strUnifData);
                    }
                }
            } else {
                // Short form: 00 at +10 and 46 at +12, then a two-byte little-endian length at
                // +14. For example "2000" gives 32 bytes, ending at 2*32 + 18 = 82 on UART.
                if ((sUnifData.substring(chipOffset+10, chipOffset+12)).equalsIgnoreCase("00")) {
                    if ((sUnifData.substring(chipOffset+12, chipOffset+14)).equalsIgnoreCase("46")) {
                        strUnifDataLength = (sUnifData.substring(chipOffset+14, (chipOffset+18)));

                        int tag_length = (ByteUtility.hexStringToInt(ByteUtility.swapEndianness(strUnifDataLength)));
                        int end = (2 * tag_length + (chipOffset+18));
                        strUnifData = (sUnifData.substring((chipOffset+18), end));
                    }
                    result = ByteUtility.hexStringToByteArray(strUnifData);
                }
            }
        }

        return result;
    }

    public CommType getCommType() {
        return commType;
    }

    public synchronized byte[] readUnifData(Context mContext, MorphoSmartLiteCallback callback) throws IOException {
        if(commType == CommType.USB) {
            return readUnifDataViaUSB(mContext, callback);
        } else if(commType == CommType.UART) {
            return readUnifDataViaUART(mContext, callback);
        }
        return readUnifDataViaUSB(mContext, callback);
    }

    /**
     * Public UART path. A null reply returns null before parsing, and the parse offset still comes
     * from commType.
     */
    public byte[] readUnifDataViaUART(final Context mContext, final MorphoSmartLiteCallback callback) {
        byte[] outBuffer = null;

        String strUnifDataCmd = MSOCommandManager.getInstance().readUnifDataCmdVaiUART();
        byte[] unifDataCmdBytes = ByteUtility.hexStringToByteArray(strUnifDataCmd);

        outBuffer = mUARTController.bFpsMultiPacketSendReceive(unifDataCmdBytes,
                callback);
        if (outBuffer == null) return null;

        String sUnifData = (ByteUtility.byteArrayToHexString(outBuffer));
        return parseReadUnifData(sUnifData, callback);
    }

    public byte[] readUnifDataViaUSB(final Context mContext, final MorphoSmartLiteCallback callback) {
        byte[] outBuffer = null;
        // Without permission nothing is sent. The device type is reset to 0, the callback is told
        // permission is required, a request is started and null is returned.
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String sUnifData = MSOCommandManager.getInstance().readUnifDataCmdVaiUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sUnifData), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
            return null;
        }
        String sUnifData = (ByteUtility.byteArrayToHexString(outBuffer));
        return parseReadUnifData(sUnifData, callback);
    }

    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }
}
