/*
 * Reads registration input, namely DpId, DC and EOT, over USB or UART into a RegistrationInput
 * model. getRegisterInputL1 checks commType to pick the USB or UART helper. Each helper sends a
 * command from the MSOCommandManager singleton and passes the hex reply to the parser, which also
 * uses commType to find the status byte. Without USB permission the user is notified,
 * requestPermission starts the USBHandler flow and null is returned. Both public methods are
 * synchronized on this object.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOGetRegistrationInputL1 {
    CommType commType = CommType.USB;

    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();



    public CommType getCommType(){
        return this.commType;
    }
    public void setCommType(CommType commType){
        this.commType = commType;
    }

    /**
     * UART goes to the UART helper; any other value, null included, uses USB.
     */
    public synchronized RegistrationInput getRegisterInputL1( Context ctx, MorphoSmartLiteCallback callback ) {
        if(this.commType == CommType.USB) {
            return getRegisterInputL1USB(ctx, callback);
        }else {
            if(this.commType == CommType.UART) {
                return getRegisterInputL1UART(ctx, callback);
            }else{
                return getRegisterInputL1USB(ctx, callback);
            }
        }
    }

    /**
     * requesting permission for getting Registration input
     * @param callback
     */
    public synchronized void requestPermission( MorphoSmartLiteCallback callback,Context ctx ) {
        // The permission result arrives later through the callback.
        mUSBHandler.initiate(callback, ctx);
    }



    private RegistrationInput getRegisterInputL1USB( Context ctx, MorphoSmartLiteCallback callback ) {

        byte[] data =null;

        // Without permission the user is notified, a request is started, and null is returned.
        if (mUSBHandler.isPermissionObtained(ctx)) {
            String sCommand = MSOCommandManager.getInstance().getRegitrationInputCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx, callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, ctx);
            return null;
        }

        return parseGetRegistrationInput(ByteUtility.byteArrayToHexString(data),callback);
    }

    private RegistrationInput getRegisterInputL1UART( Context ctx, MorphoSmartLiteCallback callback ) {
        String sCommand = MSOCommandManager.getInstance().getRegitrationInputCmdViaUART();
        byte[] dataBytes =  mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        // A failed exchange gives no reply to parse.
        if (dataBytes == null) {
            return null;
        }
        String dataString =  ByteUtility.byteArrayToHexString(dataBytes);
        return parseGetRegistrationInput(dataString, callback);
    }

    private RegistrationInput parseGetRegistrationInput(String result, MorphoSmartLiteCallback callback) {
        RegistrationInput registrationInput = null;
        int index =0;
        // The status byte is at hex character 30 for USB and 6 for UART, the same as the other
        // parsers in this package.
        if(this.commType == CommType.USB){
            index += 30;
        }else{
           index = 6;
        }

        registrationInput = new RegistrationInput();
        int n;
        String dpId = "";
        String dc = "";
        String eot = "";

        int offset = index;

        // The status is read without advancing offset; the next line steps over it before reading
        // the first tag.
        String status = result.substring(offset, offset + 2);
        if (status.equalsIgnoreCase("00")) {
            String nextTlv = result.substring(offset += 2, offset += 2);
            if (nextTlv.equalsIgnoreCase("B0")) {
                // DpId
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                dpId = result.substring(offset, offset + n);
                registrationInput.setDpId(ByteUtility.convertHexToString(dpId));
                offset += n;
                nextTlv = result.substring(offset, offset += 2);
                if (nextTlv.equalsIgnoreCase("B1")) {
                    // Dc
                    n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                    dc = result.substring(offset, offset + n);
                    registrationInput.setDc(ByteUtility.convertHexToString(dc));
                    // offset now points at the tag that follows DC.
                    offset += n;
                } else {
                    // without a DC tag the tag just read is looked at again as the EOT tag
                    offset -= 2;
                }
                // This reads the tag after DC, or, when DC is absent, the tag just read again.
                nextTlv = result.substring(offset, offset += 2);
                if (nextTlv.equalsIgnoreCase("D7")) {
                    // Eot
                    n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                    eot = result.substring(offset, offset + n);
                    // Unlike DpId and DC, the EOT value is stored as raw hex text.
                    registrationInput.setEot(eot);
                }
            }
        } else if (status.equalsIgnoreCase("ff")) {
            callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
            return null;
        } else if (status.equalsIgnoreCase("aa")) {
            callback.onFailure(MorphoSmartErrors.Errors.ILVERR_INVALID_TIMESTAMP);
            return null;
        }

        // The model can come back partly filled, with DpId set but DC or EOT unset, when later
        // tags do not match.
        return registrationInput;
    }

}
