/*
 * Reads the device serial number over USB or UART and decodes the reply into text.
 * getOEMSerialNumber checks the shared commType field and calls a USB or UART helper. The helper
 * sends a command from the MSOCommandManager singleton and passes the hex form of the reply to
 * parse. parse also reads commType to locate the status byte, so it must match the link the reply
 * came from.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSODeviceSerialNumer {

    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();
    /**
     * Read both when choosing the transport and in parse when locating fields.
     */
    CommType commType = CommType.USB;


    public CommType getCommType(){
        return this.commType;
    }
    public void setCommType(CommType commType){
        this.commType = commType;
    }

    /**
     * UART goes to the UART helper; every other value, null included, takes the USB path.
     */
    public String getOEMSerialNumber( Context ctx, MorphoSmartLiteCallback callback ) throws IOException {
        if(this.commType == CommType.USB) {
            return getOEMSerialNumberUSB(ctx, callback);
        }else {
            if(this.commType == CommType.UART) {
                return getOEMSerialNumberUART(ctx, callback);
            }else{
                return getOEMSerialNumberUSB(ctx, callback);
            }
        }
    }

    private String getOEMSerialNumberUSB( Context ctx, MorphoSmartLiteCallback callback ) {
        byte[] data = null;

        // When permission is missing, the empty result is returned after the callback fires.
        if (mUSBHandler.isPermissionObtained(ctx)) {
            String sCommand = MSOCommandManager.getInstance().getOemSNCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx , callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            return "";
        }


        return parse(ByteUtility.byteArrayToHexString(data));
    }

    private String getOEMSerialNumberUART(Context ctx, MorphoSmartLiteCallback callback) {
        String sCommand = MSOCommandManager.getInstance().getOemSNCmdViaUART();
        byte[] dataBytes = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        // A null UART reply gives an empty serial number without parsing.
        if (dataBytes == null) return "";
        String dataString =  ByteUtility.byteArrayToHexString(dataBytes);
        return parse(dataString);
    }


    /**
     * Method is used to parse the hex string response.
     * @param result
     * @return String - serial number
     */
    public String parse(String result) {
        // The serial number stays empty unless the status is "00" and the tag is known.
        String serialNumber = "";
        // USB replies have their status byte at hex character 30, others at 6. The tag, a two-byte
        // length and the value follow in that order.
        int index = 0;

        if(this.commType == CommType.USB) {
            index = 30;
        }else {
            index += 6;
        }
        int n;
        // index moves past each field as it is read, so after the status and tag it points at the
        // length.
        if (result.substring(index, index += 2).equalsIgnoreCase("00")) {
            String Tag = result.substring(index, index += 2); // 1 byte
            if (Tag.equalsIgnoreCase("BA") || Tag.equalsIgnoreCase("BC") || Tag.equalsIgnoreCase("74")) {
                // Doubling the byte length gives hex characters. A length of 8 takes 16
                // characters, which is under the 22-character cap.
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(index, index += 4)));
                n = n * 2; // hex
                 serialNumber= result.substring(index, index + n);
                if (serialNumber.length() > 22) {
                    serialNumber = serialNumber.substring(0, 22);
                }
            } else if (Tag.equalsIgnoreCase("BB")) {
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(index, index += 4)));
                n = n * 2; // hex
                serialNumber = result.substring(index, index + n);

                // Only one trailing 00 byte is removed, and this happens before the cap is
                // applied.
                if (serialNumber.substring(serialNumber.length() - 2, serialNumber.length()).equalsIgnoreCase("00")) {
                    serialNumber = serialNumber.substring(0, serialNumber.length() - 2);
                }

                if (serialNumber.length() > 22) {
                    serialNumber = serialNumber.substring(0, 22);
                }
            }
        }

        return ByteUtility.convertHexToString(serialNumber);
    }

}
