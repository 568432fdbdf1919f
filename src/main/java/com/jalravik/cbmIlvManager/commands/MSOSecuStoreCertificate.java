/*
 * Sends a certificate to the device for storage and reports whether the device confirmed it.
 * storeCertificate picks USB or UART from commType, and any value other than UART goes to USB. The
 * transport method builds the command from the selector character and certificate bytes through
 * the MSOCommandManager singleton, sends it and passes the hex reply to parseStoreCertificate. The
 * parser skips the 24-character USB prefix when commType is USB and turns the reply into true, or
 * into false with or without an error callback. A USB call without permission starts a permission
 * request and returns false.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOSecuStoreCertificate {

    /**
     * Sets both the transport chosen by storeCertificate and the offset used by
     * parseStoreCertificate.
     */
    CommType commType = CommType.USB;
    USBHandler mUSBHandler = new USBHandler();

    UARTController mUARTController = new UARTController();

    /**
     * The reply must begin with 0x82. When the two bytes at +2 read "0500", the status byte at +6
     * selects one of six error codes. "0100" with status 00 is the only success. Any other
     * combination, including a different first byte, returns false without a callback.
     */
    private boolean parseStoreCertificate(String hexStoreCertificate, MorphoSmartLiteCallback callback) {
        boolean storeStatus = false;
        // USB replies carry 12 extra leading bytes (24 hex characters), which are skipped before
        // the fields are read.
        int chipOffset = commType == CommType.USB?24:0;

        if ((hexStoreCertificate.substring(chipOffset, chipOffset+2)).equalsIgnoreCase("82")) {
            if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500"))
                    && (((hexStoreCertificate.substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("fe")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
                storeStatus = false;
            } else if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500")) && (((hexStoreCertificate
                    .substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("ff")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                storeStatus = false;
            } else if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500")) && (((hexStoreCertificate
                    .substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("e1")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_SECU_BAD_STATE);
                storeStatus = false;
            } else if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500")) && (((hexStoreCertificate
                    .substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("f0")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BAD_SIGNATURE);
                storeStatus = false;
            } else if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500")) && (((hexStoreCertificate
                    .substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("df")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_SECU_ASN1);
                storeStatus = false;
            } else if ((((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0500")) && (((hexStoreCertificate
                    .substring(chipOffset+6, chipOffset+8))).equalsIgnoreCase("f4")))) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_CMD_INPROGRESS);
                storeStatus = false;
            } else if (((hexStoreCertificate.substring(chipOffset+2, chipOffset+6)).equalsIgnoreCase("0100"))
                    && (((hexStoreCertificate.substring(chipOffset+6, chipOffset+8)).equalsIgnoreCase("00")))) {
                storeStatus = true;
            }
        }
        return storeStatus;
    }

    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }

    private boolean storeCertificateUART(final Context mContext, final MorphoSmartLiteCallback callback, char certificateSelect,
                                        byte[] cert) {
        byte[] outBuffer = null;
        String issueRequest = MSOCommandManager.getInstance().storeCertiCmdViaUART(certificateSelect, cert);
        byte[] requestBytes = ByteUtility.hexStringToByteArray(issueRequest);
        outBuffer = mUARTController.bFpsMultiPacketSendReceive(requestBytes,
                callback);
        // A null UART reply returns false, with no callback raised by this method.
        if (outBuffer == null) return false;
        String strStoreCertificate = (ByteUtility.byteArrayToHexString(outBuffer));
        return parseStoreCertificate(strStoreCertificate, callback);
    }

    private boolean storeCertificateUSB(final Context mContext, final MorphoSmartLiteCallback callback, char certificateSelect,
                                        byte[] cert) {
        byte[] outBuffer = null;
        // Without permission nothing is sent. The device type is reset to 0, permission is
        // reported as required, a request is started and false is returned.
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String issueRequest = MSOCommandManager.getInstance().storeCertiCmdViaUSB(certificateSelect, cert);
            mUSBHandler.send(ByteUtility.hexStringToByteArray(issueRequest), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
            return false;
        }
        // Runs only after a USB send; the reply is parsed with the offset that commType selects.
        String strStoreCertificate = (ByteUtility.byteArrayToHexString(outBuffer));
        return parseStoreCertificate(strStoreCertificate, callback);
    }

    public CommType getCommType() {
        return commType;
    }

    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    /**
     * Returns true only when the reply matches the success pattern in parseStoreCertificate.
     * certificateSelect and cert reach the command builder unchanged.
     */
    public synchronized boolean storeCertificate(Context mContext, MorphoSmartLiteCallback callback, char certificateSelect, byte[] cert) throws IOException {
        boolean result = false;

        if (commType == CommType.USB) {
            result = storeCertificateUSB(mContext, callback, certificateSelect, cert);
        } else if (commType == CommType.UART) {
            result = storeCertificateUART(mContext, callback, certificateSelect, cert);
        } else {
            result = storeCertificateUSB(mContext, callback, certificateSelect, cert);
        }

        return result;
    }
}
