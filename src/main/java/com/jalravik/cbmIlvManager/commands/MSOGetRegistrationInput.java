package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOGetRegistrationInput {
    USBHandler mUSBHandler = new USBHandler();
    /**
     * Read only by the parser. The send below always uses the USB handler.
     */
    CommType commType = CommType.USB;



    public CommType getCommType(){
        return this.commType;
    }
    public void setCommType(CommType commType){
        this.commType = commType;
    }

    public synchronized RegistrationInput getRegisterInput( Context ctx, MorphoSmartLiteCallback callback ) {

        byte[] data =null;

        if (mUSBHandler.isPermissionObtained(ctx)) {
            // A fixed command string is sent here instead of one taken from MSOCommandManager.
            String sCommand = "53594E4303000000FCFFFFFFC80000454E";
            // This local handler does the send and receive; the field instance only did the
            // permission check.
            USBHandler mUSBHandler = new USBHandler();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx, callback);
            data = mUSBHandler.instantReceive(ctx);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            // When permission is missing nothing is sent, and null is returned after the request.
            requestPermission(callback, ctx);
            return null;
        }

        // The reply bytes are passed to the parser as hex text.
        return parseGetRegistrationInput(ByteUtility.byteArrayToHexString(data), callback);
    }


    /**
     * requesting permission for getting Registration input
     * @param callback
     * @param ctx context
     */
    public synchronized void requestPermission( MorphoSmartLiteCallback callback,Context ctx ) {
        mUSBHandler.initiate(callback, ctx);
    }



    private RegistrationInput parseGetRegistrationInput(String result, MorphoSmartLiteCallback callback) {
        RegistrationInput registrationInput = null;
        int index =0;
        // USB replies carry the status byte at hex character 30, others at 6.
        if(this.commType == CommType.USB){
            index += 30;
        }else{
            index = 6;
        }

        registrationInput = new RegistrationInput();
        int n;
        String dpId = "";
        String dc = "";

        int offset = index;

        // The status is read without advancing offset; the next line steps over it before reading
        // the tag.
        String status = result.substring(offset, offset + 2);
        if (status.equalsIgnoreCase("00")) {
            // Tag B0 is required first. Without it the model is returned with neither value set.
            String nextTlv = result.substring(offset += 2, offset += 2);
            if (nextTlv.equalsIgnoreCase("B0")) {
                // DpId
                n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                dpId = result.substring(offset, offset + n);
                registrationInput.setDpId(ByteUtility.convertHexToString(dpId));
                // Moves past the DpId value so the next tag can be read.
                offset += n;
                nextTlv = result.substring(offset, offset += 2);
                if (nextTlv.equalsIgnoreCase("B1")) {
                    // DC
                    n = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(result.substring(offset, offset += 4))) * 2; // hex
                    dc = result.substring(offset, offset + n);
                    registrationInput.setDc(ByteUtility.convertHexToString(dc));
                }
            }

        }else if (status.equalsIgnoreCase("ff")) {
            callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
            return null;
        }

        return registrationInput;
    }

}
