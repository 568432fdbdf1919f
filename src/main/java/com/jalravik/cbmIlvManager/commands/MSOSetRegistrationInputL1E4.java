package com.jalravik.cbmIlvManager.commands;

import android.content.Context;
import android.util.Log;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * /*****************************************************************************************************************
 * [MSOSetRegistrationInputL1E4] [Inheritance]   [Type]            [Context]                              [Methods]
 * MSOSetRegistrationInputL1E4 --> Public class --> Maintain Custom Ilv Backlog-->set Registration Input for CBM-E4.
 * requestPermission(MorphoSmartLiteCallback,Context)
 ******************************************************************************************************************/
public class MSOSetRegistrationInputL1E4 {
    CommType commType = CommType.USB;
    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();

    /*****************************************************************************************************************
     * Method        : parseSetRegistrationInput(String, MorphoSmartLiteCallback)
     * Description   : parse Set Registration Input
     * Inputs        : response -> Response from device
     smartLiteCallback -> CbmCallback call back.
     * Output        : True -> In Case of success
     False -> In Case of failure
     *****************************************************************************************************************/
    private Boolean parseSetRegistrationInput(String response, MorphoSmartLiteCallback smartLiteCallback) {
        // The whole reply is logged at error level before parsing.
        Log.e("ILV.........", response);
        int inc = 0;
        // The offsets are the same as in MSOSetRegistrationInputL1. The USB reply has 12 extra
        // leading bytes.
        if (commType == CommType.USB) {
            inc = 0 + 24;
        } else if (commType == CommType.UART) {
            inc = 0;
        }

        String executionStatus = response.substring(inc + 2, inc + 4);

        if (executionStatus.equalsIgnoreCase("01")) {

            String error = response.substring(inc + 6, inc + 8);

            if (error.equalsIgnoreCase("00")) {

                return true;
            } else {
                return false;
            }
        } else {
            // This version also reports f0 as a bad signature and E2 as a missing certificate. The
            // comparison ignores case, so "e2" matches too.
            String error = response.substring(inc + 6, inc + 8);

            if (error.equalsIgnoreCase("ff")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                return false;
            } else if (error.equalsIgnoreCase("fe")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
                return false;
            } else if (error.equalsIgnoreCase("f0")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.ILVERR_BAD_SIGNATURE);
                return false;
            } else if (error.equalsIgnoreCase("E2")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.SECU_CERTIFICATE_NOT_EXIST);
                return false;
            } else {
                return false;
            }
        }

    }

    /*****************************************************************************************************************
     * Method        : setRegisterInputL1UART(Context, MorphoSmartLiteCallback, RegistrationInput)
     * Description   : set Registration Input via UART
     * Inputs        : context-> Activity Context
     smartLiteCallback -> CbmCallback call back.
     registrationInput -> RegistrationInput object which needs to be filled by Sdk User
     * Output        : True -> In Case of success
     False -> In Case of failure
     *****************************************************************************************************************/
    private Boolean setRegisterInputL1UART(Context context, final MorphoSmartLiteCallback smartLiteCallback, final RegistrationInput registrationInput) {

        MSOCommandManager mMSOCommandManager = MSOCommandManager.getInstance();
        String command = mMSOCommandManager.setRegitrationInputL1CmdViaUART(registrationInput);
        byte[] response = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(command), smartLiteCallback);
        // A failed exchange gives no reply to parse.
        if (response == null) {
            return false;
        }

        return parseSetRegistrationInput(ByteUtility.byteArrayToHexString(response), smartLiteCallback);
    }

    /*****************************************************************************************************************
     * Method        : setRegisterInputL1USB(Context, MorphoSmartLiteCallback, RegistrationInput)
     * Description   : set Registration Input via USB
     * Inputs        : context-> Activity Context
     smartLiteCallback -> CbmCallback call back.
     registrationInput -> RegistrationInput object which needs to be filled by Sdk User
     * Output        : True -> In Case of success
     False -> In Case of failure
     *****************************************************************************************************************/
    private Boolean setRegisterInputL1USB(Context context, final MorphoSmartLiteCallback smartLiteCallback, final RegistrationInput registrationInput) {
        byte[] response = null;
        // If permission is missing, nothing is sent and false is returned.
        if (!mUSBHandler.isPermissionObtained(context)) {
            mUSBHandler.setDeviceType(0);
            smartLiteCallback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(smartLiteCallback, context);
            return false;
        } else {

            MSOCommandManager mMSOCommandManager = MSOCommandManager.getInstance();
            String registrationInputCmd = mMSOCommandManager.setRegitrationInputL1CmdViaUSB(registrationInput);
            // The whole outgoing frame is logged as hex at error level.
            Log.e("ILV.........", registrationInputCmd);
            mUSBHandler.send(ByteUtility.hexStringToByteArray(registrationInputCmd), context, smartLiteCallback);
            response = mUSBHandler.instantReceive(context);

        }

        return parseSetRegistrationInput(ByteUtility.byteArrayToHexString(response), smartLiteCallback);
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
     context -> Activity Context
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
     * Method        : setRegisterInputL1(Context, MorphoSmartLiteCallback, RegistrationInput)
     * Description   : setRegisterInputL1.
     * Inputs        : context-> Activity Context
     smartLiteCallback -> CbmCallback call back.
     registrationInput -> RegistrationInput object which needs to be filled by Sdk User
     * Output        : True -> In Case of success
     False -> In Case of failure
     *****************************************************************************************************************/
    public synchronized Boolean setRegisterInputL1(Context context,
                                                   final MorphoSmartLiteCallback smartLiteCallback,
                                                   final RegistrationInput registrationInput) {


        // NONE goes to USB, the same as USB itself.
        if (commType == CommType.UART) {
            return setRegisterInputL1UART(context, smartLiteCallback, registrationInput);
        } else if (commType == CommType.USB) {
            return setRegisterInputL1USB(context, smartLiteCallback, registrationInput);
        } else {
            return setRegisterInputL1USB(context, smartLiteCallback, registrationInput);
        }
    }


}
