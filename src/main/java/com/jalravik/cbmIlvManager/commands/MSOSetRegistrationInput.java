package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * /*****************************************************************************************************************
 * [MSOSetRegistrationInput] [Inheritance]   [Type]            [Context]                              [Methods]
 * MSOSetRegistrationInput --> Public class --> Maintain Custom Ilv Backlog-->set Registration Input.
 * requestPermission(MorphoSmartLiteCallback,Context)
 ******************************************************************************************************************/
public class MSOSetRegistrationInput {
    CommType commType = CommType.USB;
    USBHandler mUSBHandler = new USBHandler();

    /*****************************************************************************************************************
     * Method        : parseSetRegistrationInput(String)
     * Description   : parse Set Registration Input
     * Inputs        : response -> Response from device
     * Output        : True -> In Case of success
     * False -> In Case of failure
     *****************************************************************************************************************/
    private Boolean parseSetRegistrationInput(String response) {
        // The response is read as hex text, two characters per byte, so characters 26 to 28 are
        // byte 13 (the status) and characters 30 to 32 are byte 15 (the error code). A response
        // shorter than 32 characters makes substring throw.
        String status = response.substring(0 + 26, 0 + 28);
        String error = response.substring(0 + 30, 0 + 32);
        // Success needs both status 01 and error 00. Any other pair returns false without calling
        // the callback.
        if (status.equalsIgnoreCase("01") && error.equalsIgnoreCase("00")) {
            return true;
        } else {
            return false;
        }
    }



    /*****************************************************************************************************************
     * Method        : getCommType()
     * Description   : get comm type for device
     * Inputs        : NONE
     * Output        : communication type.
     *****************************************************************************************************************/
    public CommType getCommType() {
        return commType;
    }

    /*****************************************************************************************************************
     * Method        : requestPermission(MorphoSmartLiteCallback, Context)
     * Description   : request for USB permission
     * Inputs        : smartLiteCallback -> CbmCallback call back.
     * context -> Activity Context
     * Output        : NONE
     *****************************************************************************************************************/
    public synchronized void requestPermission(final MorphoSmartLiteCallback smartLiteCallback, Context context) {
        mUSBHandler.initiate(smartLiteCallback, context);
    }

    /*****************************************************************************************************************
     * Method        : setCommType(CommType)
     * Description   : set communication type
     * Inputs        : commType -> communication type
     * Output        : NONE
     *****************************************************************************************************************/
    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    /*****************************************************************************************************************
     * Method        : setRegisterInput(Context, MorphoSmartLiteCallback, RegistrationInput)
     * Description   : set Registration Input.
     * Inputs        : context-> Activity Context
     * smartLiteCallback -> CbmCallback call back.
     * registrationInput -> RegistrationInput object which needs to be filled by Sdk User
     * Output        : True -> In Case of success
     * False -> In Case of failure
     *****************************************************************************************************************/
    public synchronized Boolean setRegisterInput(Context context, final MorphoSmartLiteCallback smartLiteCallback, final RegistrationInput registrationInput) {

        byte[] response = null;
        RegistrationInput registrationInput1 = new RegistrationInput();

        // Without USB permission nothing is sent. The callback is told permission is needed, a
        // request is started, and false is returned.
        if (!mUSBHandler.isPermissionObtained(context)) {
            mUSBHandler.setDeviceType(0);
            smartLiteCallback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(smartLiteCallback, context);
            return false;
        } else {
            // Only the two fields used by the frame are copied into a fresh object, so the
            // caller's object is never changed.
            registrationInput1.setDc(registrationInput.getDc());
            registrationInput1.setDpId(registrationInput.getDpId());

            // The tag b1 is followed by a 2-byte length and then the hex of the dc bytes. For
            // example a 3-byte value gives "0003", which swapEndianness turns into the byte order
            // the frame uses, presumably "0300".
            String strDcField = "b1" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationInput1.getDc().getBytes()).length() / 2)) +
                    ByteUtility.byteArrayToHexString(registrationInput1.getDc().getBytes());

            // The same layout as the dc field, but with tag b0 and the dpId bytes.
            String strDpIdField = "b0" + ByteUtility.swapEndianness(String.format("%04X", ByteUtility.byteArrayToHexString(registrationInput1.getDpId().getBytes()).length() / 2)) +
                    ByteUtility.byteArrayToHexString(registrationInput1.getDpId().getBytes());

            // Both fields are hex text, so the character count is halved to get the byte length
            String payloadHeader = "c9" + ByteUtility.swapEndianness(String.format("%04X", ((ByteUtility.byteArrayToHexString(strDpIdField.getBytes()).length() / 2) +
                    ByteUtility.byteArrayToHexString(strDcField.getBytes()).length() / 2) / 2));

            // The c9 length header comes first, then dpId, then dc. The device reads the fields in
            // this order.
            String strPayloadData = payloadHeader + strDpIdField + strDcField;

            // The frame is a fixed 4-byte header, then the payload byte length as 4 bytes, then
            // the ones' complement of that length, then the payload, then a 2-byte trailer. The
            // device can check the length against its complement.
            String registrationInputCmd = "53594E43" + ByteUtility.swapEndianness(String.format("%08X", strPayloadData.length() / 2)) +
                    ByteUtility.swapEndianness(ByteUtility.onesComplement(String.format("%08X", strPayloadData.length() / 2))) + strPayloadData + "454E";


            // This send and receive use a new USBHandler, not mUSBHandler, the one the permission
            // was checked on.
            USBHandler usbHandler = new USBHandler();
            usbHandler.send(ByteUtility.hexStringToByteArray(registrationInputCmd), context, smartLiteCallback);
            response = usbHandler.instantReceive(context);

        }

        return parseSetRegistrationInput(ByteUtility.byteArrayToHexString(response));
    }
}
