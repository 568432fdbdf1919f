package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * /*****************************************************************************************************************
 * [MSOSetRegistrationInputL1] [Inheritance]   [Type]            [Context]                              [Methods]
 * MSOSetRegistrationInputL1 --> Public class --> Maintain Custom Ilv Backlog-->set Registration Input.
 * requestPermission(MorphoSmartLiteCallback,Context)
 ******************************************************************************************************************/
public class MSOSetRegistrationInputL1 {
    CommType commType = CommType.USB;
    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();
    /**
     * This field is never read in this class.
     */
    DeviceType deviceType = DeviceType.CBM_E4;

    /*****************************************************************************************************************
     * Method        : parseSetRegistrationInput(String, MorphoSmartLiteCallback)
     * Description   : parse Set Registration Input
     * Inputs        : response -> Response from device
                       smartLiteCallback -> CbmCallback call back.
     * Output        : True -> In Case of success
                     False -> In Case of failure
     *****************************************************************************************************************/
    private Boolean parseSetRegistrationInput(String response, MorphoSmartLiteCallback smartLiteCallback) {

        // inc is where the reply body starts in the hex text. Over USB that is 24 characters (12
        // bytes) further in than over UART.
        int inc = 0;
        if (commType == CommType.USB) {
            inc = 0 + 24;
        } else if (commType == CommType.UART) {
            inc = 0;
        }

        // The status is the byte at body offset 1. The error code is the byte at offset 3.
        String executionStatus = response.substring(inc + 2, inc + 4);

        if (executionStatus.equalsIgnoreCase("01")) {

            // When the status is 01, the only success is error 00. Other codes return false
            // without calling the callback.
            String error = response.substring(inc + 6, inc + 8);

            if (error.equalsIgnoreCase("00")) {

                return true;
            } else {
                return false;
            }
        } else {
            // When the status is not 01, only the codes ff and fe are reported through the
            // callback. Any other code just returns false.
            String error = response.substring(inc + 6, inc + 8);

            if (error.equalsIgnoreCase("ff")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                return false;
            } else if (error.equalsIgnoreCase("fe")) {
                smartLiteCallback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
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

        // The UART frame is built by MSOCommandManager. This class only sends it and parses the
        // reply.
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
        // Without USB permission the request is only started and nothing is sent, so false is
        // returned.
        if (!mUSBHandler.isPermissionObtained(context)) {
            mUSBHandler.setDeviceType(0);
            smartLiteCallback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(smartLiteCallback, context);
            return false;
        } else {

            MSOCommandManager mMSOCommandManager = MSOCommandManager.getInstance();
            String registrationInputCmd = mMSOCommandManager.setRegitrationInputL1CmdViaUSB(registrationInput);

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


        // NONE and any other value fall through to USB, so USB is the default.
        if (commType == CommType.UART) {
            return setRegisterInputL1UART(context, smartLiteCallback, registrationInput);
        } else if (commType == CommType.USB) {
            return setRegisterInputL1USB(context, smartLiteCallback, registrationInput);
        } else {
            return setRegisterInputL1USB(context, smartLiteCallback, registrationInput);
        }
    }


}
