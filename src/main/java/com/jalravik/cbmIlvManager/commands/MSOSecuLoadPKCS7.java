/*
 * Sends a PKCS7 certificate package to the device over USB or UART and reports whether the device
 * accepted it. loadPKCD7 picks the transport from commType. The transport method gets the command
 * for the given PKCS7E4 from MSOCommandManager, sends it and hex-encodes the reply. parsePKCS7data
 * then decides the boolean, using commType again for its offset. Rejections with a known status go
 * to the callback, and any other non-success reply returns false silently.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.PKCS7E4;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * This class load the PKCD7 file to the device
 */

public class MSOSecuLoadPKCS7 {

    CommType commType = CommType.USB;

    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();

    /**
     * Expects identifier cd at hex offset 24 for USB (after a 12-byte prefix) or at 0 for UART. A
     * length of 0500 carries an error status, and ff, b0 and f0 each report an error. A length of
     * 0100 followed by status 00 is the only reply that returns true. Any other reply returns
     * false, and the callback hears nothing unless one of the three error codes matched.
     */
    private boolean parsePKCS7data(String result, MorphoSmartLiteCallback callback) {

        int startIdx = 0;
        int endIdx = 0;
        if (commType == CommType.USB) {
            startIdx = 24;
        } else {
            startIdx = 0;
        }
        endIdx = startIdx + 2;
        if (result.substring(startIdx, endIdx).equalsIgnoreCase("cd")) {
            startIdx = endIdx;
            endIdx = startIdx + 4;
            if (result.substring(startIdx, endIdx).equalsIgnoreCase("0500")) {
                startIdx = endIdx;
                endIdx = startIdx + 2;
                if (result.substring(startIdx, endIdx).equalsIgnoreCase("ff")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                    return false;
                } else if (result.substring(startIdx, endIdx).equalsIgnoreCase("b0")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_INVALID_CERTIF);
                    return false;
                } else if (result.substring(startIdx, endIdx).equalsIgnoreCase("f0")) {
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BAD_SIGNATURE);
                    return false;
                }
            } else if (result.substring(startIdx, endIdx).equalsIgnoreCase("0100")) {
                startIdx = endIdx;
                endIdx = startIdx + 2;
                // result is reused to hold just the status byte.
                result = result.substring(startIdx, endIdx);
                if (result.equalsIgnoreCase("00")) {
                    return true;
                }
            }
        }
        return false;
    }

    public CommType getCommType() {
        return commType;
    }

    public void setCommType(CommType mCommType) {
        commType = mCommType;
    }

    /**
     * Synchronized dispatcher. The two transport methods are public and not synchronized, so
     * calling them directly skips this lock.
     */
    public synchronized boolean loadPKCD7(Context context, MorphoSmartLiteCallback callback, PKCS7E4 pkcd) {

        if (commType == CommType.USB) {
            return loadPKCD7USB(context, callback, pkcd);
        } else if (commType == CommType.UART) {
            return loadPKCD7UART(context, callback, pkcd);
        }
        return loadPKCD7USB(context, callback, pkcd);
    }

    /**
     * A null reply from the UART exchange returns false without any callback from this method.
     */
    public boolean loadPKCD7UART(Context context, MorphoSmartLiteCallback callback, PKCS7E4 pkcs7) {

        String pkcs7CmdData = MSOCommandManager.getInstance().loadPSCK7CmdViaUART(pkcs7);
        byte[] responseData = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(pkcs7CmdData), callback);
        if (responseData == null) return false;
        return parsePKCS7data(ByteUtility.byteArrayToHexString(responseData), callback);
    }

    /**
     * The certificate is sent, and the reply read at once, only when permission is already
     * granted.
     */
    public boolean loadPKCD7USB(Context context, MorphoSmartLiteCallback callback, PKCS7E4 pkcs7) {

        byte[] responseData;
        if (mUSBHandler.isPermissionObtained(context)) {
            String pkcs7CmdData = MSOCommandManager.getInstance().loadPSCK7CmdViaUSB(pkcs7);
            mUSBHandler.send(ByteUtility.hexStringToByteArray(pkcs7CmdData), context, callback);
            responseData = mUSBHandler.instantReceive(context);
        } else {
            // When permission is missing the certificate is not sent, and the result is false.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, context);
            return false;
        }
        return parsePKCS7data(ByteUtility.byteArrayToHexString(responseData), callback);
    }

    /**
     * Starts the USB permission request through USBHandler.initiate.
     */
    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context m_context) {
        mUSBHandler.initiate(callback, m_context);
    }
}
