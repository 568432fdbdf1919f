/*
 * Reads a product number or model name from the device over USB or UART and decodes the reply into
 * text. Each public getter checks the shared commType field and calls a USB or UART helper. The
 * helper takes a command hex string from the MSOCommandManager singleton, sends it as bytes, turns
 * the reply bytes back into hex text and passes that to parse. parse reads commType again to find
 * the status byte, so commType must match the link actually used when a getter is called.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSODeviceProductNumber {

    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();
    /**
     * Shared by the dispatchers and parse: it picks the transport and also where parse looks for
     * the status byte.
     */
    CommType commType = CommType.USB;


    public CommType getCommType(){
        return this.commType;
    }
    public void setCommType(CommType commType){
        this.commType = commType;
    }

    /**
     * Any commType other than UART, null included, takes the USB path. getDeviceModelName
     * dispatches the same way.
     */
    public String getOEMProductNumber( Context ctx, MorphoSmartLiteCallback callback ) throws IOException {
        if(this.commType == CommType.USB) {
            return getOEMProductNumberUSB(ctx, callback);
        }else {
            if(this.commType == CommType.UART) {
                return getOEMProductNumberUART(ctx, callback);
            }else{
                return getOEMProductNumberUSB(ctx, callback);
            }
        }
    }

    private String getOEMProductNumberUSB( Context ctx, MorphoSmartLiteCallback callback ) {
        byte[] data = null;

        // Without USB permission no command is sent, and the empty result is returned after
        // onPermissionRequired has fired.
        if (mUSBHandler.isPermissionObtained(ctx)) {
            String sCommand = MSOCommandManager.getInstance().getOemPNCmdViaUSB();
            // The reply read right after the send is taken as the answer to this command.
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx , callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            // The device type is set to 0 before the caller is told that permission is needed.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            return "";
        }


        return parse(ByteUtility.byteArrayToHexString(data));
    }

    private String getOEMProductNumberUART( Context ctx, MorphoSmartLiteCallback callback ) {
        String sCommand = MSOCommandManager.getInstance().getOemPNCmdViaUART();
        // The UART controller sends and receives in one call and reports through the callback. A
        // null reply skips parsing and gives an empty result.
        byte[] dataBytes = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        if (dataBytes == null) return "";
        String dataString =  ByteUtility.byteArrayToHexString(dataBytes);
        return parse(dataString);
    }

    public String getDeviceModelName(final Context ctx, MorphoSmartLiteCallback callback) throws IOException {

        if(this.commType == CommType.USB) {
            return getDeviceModelNameUSB(ctx, callback);
        }else {
            if(this.commType == CommType.UART) {
                return getDeviceModelNameUART(ctx, callback);
            }else{
                return getDeviceModelNameUSB(ctx, callback);
            }
        }

    }

    private String getDeviceModelNameUSB(final Context ctx, MorphoSmartLiteCallback callback) {
        byte[] data = null;

        if (mUSBHandler.isPermissionObtained(ctx)) {
            // Same flow as the product-number path but with the type command. The reply has the
            // same layout, so parse is shared.
            String sCommand = MSOCommandManager.getInstance().getCBMTypeCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx , callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            return "";
        }

        return parse(ByteUtility.byteArrayToHexString(data));
    }

    private String getDeviceModelNameUART(final Context ctx, MorphoSmartLiteCallback callback) {
        String sCommand = MSOCommandManager.getInstance().getCBMTypeCmdViaUART();
        byte[] dataBytes = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        if (dataBytes == null) return "";
         String dataString =  ByteUtility.byteArrayToHexString(dataBytes);
        return parse(dataString);
    }


    /**
     * Method is used to parse the hex string response.
     * @param result
     * @return String - product number
     */
    public String parse(String result) {
        // The reply is hex text, two characters per byte. The status byte starts at character 30
        // for USB and at 6 otherwise, followed by a one-byte tag, a two-byte length and the value.
        // For USB that puts the status at 30-31, the tag at 32-33, the length at 34-37 and the
        // value from 38.
        String productNumber = "";
        int index = 0;

        if(this.commType == CommType.USB) {
            index = 30;
        }else {
            index += 6;
        }
        int n;
        // Each substring call also moves index past the field it reads, because the start is taken
        // before index += 2 runs. Any status other than 00 leaves the result empty.
        if (result.substring(index, index += 2).equalsIgnoreCase("00")) {
            String Tag = result.substring(index, index += 2); // 1 byte
            if (Tag.equalsIgnoreCase("BA") || Tag.equalsIgnoreCase("BC") || Tag.equalsIgnoreCase("74")) {
                // The length counts bytes, so doubling it counts hex characters. A length of 5
                // takes the next 10 characters.
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(index, index += 4)));
                n = n * 2; // hex
                productNumber = result.substring(index, index + n);
                // For these tags the value is capped at 22 hex characters, or 11 bytes.
                if (productNumber.length() > 22) {
                    productNumber = productNumber.substring(0, 22);
                }
            } else if (Tag.equalsIgnoreCase("BB")) {
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(index, index += 4)));
                n = n * 2; // hex
                productNumber = result.substring(index, index + n);

                // For BB one trailing 00 byte is dropped before the cap. A 12-byte value ending in
                // 00 becomes 22 characters and is kept whole.
                if (productNumber.substring(productNumber.length() - 2, productNumber.length()).equalsIgnoreCase("00")) {
                    productNumber = productNumber.substring(0, productNumber.length() - 2);
                }

                if (productNumber.length() > 22) {
                    productNumber = productNumber.substring(0, 22);
                }
            } else if (Tag.equalsIgnoreCase("B8")) {

                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(index, index += 4)));
                n = n * 2; // hex
                // B8 values have no 22-character cap; only 00 bytes shorten them.
                productNumber = result.substring(index, index + n);
                if (productNumber.substring(productNumber.length() - 2, productNumber.length()).equalsIgnoreCase("00")) {
                    productNumber = productNumber.substring(0, productNumber.length() - 2);
                }
                // For the B8 tag the value is cut at its first 00 byte; the search steps over whole
                // bytes, so "30" followed by "04" is not taken for one.
                if (productNumber.contains("00")) {
                    productNumber = productNumber.replaceFirst("^((..)*?)00.*", "$1");
                }

            }
        }

        // The hex text becomes characters here. An unknown tag or a non-00 status passes an empty
        // string.
        return ByteUtility.convertHexToString(productNumber);
    }

}
