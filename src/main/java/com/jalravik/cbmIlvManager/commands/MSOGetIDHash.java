/*
 * Fetches an ID hash and its timestamp from the device over USB or UART and returns them in an
 * IDHash model. getIDHash checks commType and calls the USB or UART helper. Both helpers send a
 * command from this object's own MSOCommandManager and pass the hex reply to parseIDHashData. On
 * the USB path a missing permission starts a permission request through the USBHandler and returns
 * null. getIDHash and requestPermission are synchronized on this object, so calls through the same
 * instance run one at a time.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.IDHash;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOGetIDHash {
    CommType commType = CommType.USB;
    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();
    /**
     * A separate instance, unlike the other command classes, which use
     * MSOCommandManager.getInstance().
     */
    MSOCommandManager msoCommandManager = new MSOCommandManager();

    /**
     * Both fields hold the last parsed values and are also copied into the returned IDHash.
     */
    private String timestamp = null;
    private String idHashValue = null;

    public CommType getCommType(){
        return this.commType;
    }
    public void setCommType(CommType commType){
        this.commType = commType;
    }

    public synchronized IDHash getIDHash( Context ctx, MorphoSmartLiteCallback callback ) {
        if(this.commType == CommType.USB) {
            return getIDHashUSB(ctx, callback);
        }else {
            if(this.commType == CommType.UART) {
                return getIDHashUART(ctx, callback);
            }else{
                return getIDHashUSB(ctx, callback);
            }
        }
    }

    /**
     * Starts the USBHandler's permission flow. Results arrive through the callback, not as a
     * return value.
     */
    public synchronized void requestPermission( MorphoSmartLiteCallback callback,Context context ) {
        mUSBHandler.initiate(callback, context);
    }


    private IDHash getIDHashUSB( Context ctx, MorphoSmartLiteCallback callback ) {
        byte[] data =null;
        // If permission is missing, the user is notified, a permission request is started and null
        // is returned.
        if (mUSBHandler.isPermissionObtained(ctx)) {
            String sCommand = msoCommandManager.getIDHashCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx , callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            // request
            requestPermission(callback, ctx);
            return null;
        }
        return parseIDHashData(ByteUtility.byteArrayToHexString(data), callback);
    }


    private IDHash getIDHashUART( Context ctx, MorphoSmartLiteCallback callback ) {
        String sCommand = msoCommandManager.getIDHashCmdViaUART();
        byte[] dataBytes = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        // A null UART reply returns null with no IDHash.
        if (dataBytes == null) return null;
        String dataString =  ByteUtility.byteArrayToHexString(dataBytes);

        return parseIDHashData(dataString,callback);
    }

    private IDHash parseIDHashData(String result, MorphoSmartLiteCallback callback) {
        IDHash idHash = null;
        int index =0;
        // For USB the identifier byte starts at hex character 24; UART replies are parsed from the
        // start.
        if(this.commType == CommType.USB){
            index += 24;
        }else{
             index = 0;
        }

        idHash = new IDHash();
        int n;
        int offset = index;
        // A "ce" identifier byte marks an ID-hash reply. For any other value the method returns
        // an empty IDHash with no callback.
        String identifier = result.substring(offset, offset += 2);

        if (identifier.equalsIgnoreCase("ce")) {
            // offset skips the two bytes after the identifier and then reads the status byte. For
            // USB that means the identifier is at 24-25, the skipped bytes at 26-29 and the status
            // at 30-31.
            String statusCode = result.substring(offset += 4, offset += 2);
            // When the skipped bytes read 0500, the status codes ff, b8, b0 and aa each report a
            // failure and return null. Any other status returns the empty IDHash.
            if(result.substring(index + 2, index + 6).equalsIgnoreCase("0500")){
                if (statusCode.equalsIgnoreCase("ff")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                    return  null;
                } else if (statusCode.equalsIgnoreCase("b8")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_KEY_NOT_FOUND);
                    return null ;
                } else if (statusCode.equalsIgnoreCase("b0")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_INVALID_CERTIF);
                    return null;
                } else if (statusCode.equalsIgnoreCase("aa")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_INVALID_TIMESTAMP);
                    return null;
                }

            } else {
                // Otherwise only a 00 status followed by a d7 tag fills the model; anything else
                // returns it empty.
                if (statusCode.equalsIgnoreCase("00")) {
                    String nextTlv = result.substring(offset, offset += 2);

                    //Parsing for CE Response
                    if (nextTlv.equalsIgnoreCase("d7")) {
                        // The byte length is doubled to get hex characters. A length of 7 takes
                        // the next 14 characters as the timestamp.
                        n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                        timestamp = result.substring(offset, offset + n);
                        idHash.setTimestamp(timestamp);
                        // skip the timestamp and the tag of the following TLV
                        offset += n + 2;
                        // After the skip, offset is on the hash's two-byte length field, which is
                        // read the same way.
                        n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                        idHashValue = result.substring(offset, offset + n);
                        idHash.setIdHash(idHashValue);

                    }

                }
            }
        }

        return idHash;
    }

}
