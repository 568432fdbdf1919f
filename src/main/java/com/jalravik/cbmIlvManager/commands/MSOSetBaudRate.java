/*
 * Asks the device over UART to switch to 115200, 921600 or 9600 baud and reports whether it
 * confirmed the change. Each setter builds its command with this class's own MSOCommandManager
 * instance, sends it through the UART controller and passes the hex reply to parseResponse. An
 * exception while building or sending is reported as ERROR and leads to false. Replies are read
 * from offset 0, with no USB prefix skipped.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;
import android.util.Log;

import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOSetBaudRate {

    UARTController mUARTController = new UARTController();

    /**
     * A separate instance created here, not the getInstance() singleton that the other command
     * classes call.
     */
    MSOCommandManager msoCommandManager = new MSOCommandManager();

    /**
     * The reply must start with 0xEE. When bytes 1 and 2 read "0500", status 0xFF or 0xFE is
     * reported as an error, and any other status returns false without a callback. With any other
     * value in bytes 1 and 2, status 00 means success. All remaining replies return false.
     */
    private Boolean parseResponse(String hexResponse, MorphoSmartLiteCallback callback) {
        Boolean isBaudRateSet = false;

        if (hexResponse.substring(0, 2).equalsIgnoreCase("EE")) {
            // The status byte sits at hex offset 6 in both branches, so it is read once up front.
            String responseCode = hexResponse.substring(6, 8);
            if (hexResponse.substring(2, 6).equalsIgnoreCase("0500")) {
                if (responseCode.equalsIgnoreCase("ff")) {
                    Log.e("DRAMEVIK", "Baudrate not set");
                    callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                } else if (responseCode.equalsIgnoreCase("fe")) {
                    Log.e("DRAMEVIK", "Baudrate not set");
                    callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
                }
            } else {
                if (responseCode.equalsIgnoreCase("00")) {
                    isBaudRateSet = true;
                    Log.e("DRAMEVIK", "Baudrate set");
                }
            }
        }
        return isBaudRateSet;

    }

    /**
     * Exceptions from building or sending are caught and reported as ERROR. They leave outBuffer
     * null, so the method returns false instead of throwing.
     */
    public boolean setBauadrate115200(Context mContext, final MorphoSmartLiteCallback callback) throws IOException {
        byte[] outBuffer = null;
        try {
            String baudRateCmd = msoCommandManager.setBaudrate115200Cmd();
            byte[] baudRateCmdBytes = ByteUtility.hexStringToByteArray(baudRateCmd);
            outBuffer = mUARTController.bFpsMultiPacketSendReceive(baudRateCmdBytes,
                    callback);
        } catch (final Exception e) {
            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }
        if (outBuffer == null) return false;
        String hexResponse = ByteUtility.byteArrayToHexString(outBuffer);
        return parseResponse(hexResponse, callback);
    }

    /**
     * Same flow as the 115200 setter; only the command string differs.
     */
    public boolean setBauadrate921600(Context mContext, final MorphoSmartLiteCallback callback) throws IOException {
        byte[] outBuffer = null;
        try {
            String baudRateCmd = msoCommandManager.setBaudrate921600Cmd();
            byte[] baudRateCmdBytes = ByteUtility.hexStringToByteArray(baudRateCmd);
            outBuffer = mUARTController.bFpsMultiPacketSendReceive(baudRateCmdBytes,
                    callback);
        } catch (final Exception e) {
            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }
        if (outBuffer == null) return false;
        String hexResponse = ByteUtility.byteArrayToHexString(outBuffer);
        return parseResponse(hexResponse, callback);
    }

    /**
     * Same flow as the 115200 setter, using the 9600 command.
     */
    public boolean setBauadrate9600(Context mContext, final MorphoSmartLiteCallback callback) throws IOException {
        byte[] outBuffer = null;
        try {
            String baudRateCmd = msoCommandManager.setBaudrate9600Cmd();
            byte[] baudRateCmdBytes = ByteUtility.hexStringToByteArray(baudRateCmd);
            outBuffer = mUARTController.bFpsMultiPacketSendReceive(baudRateCmdBytes,
                    callback);
        } catch (final Exception e) {
            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }
        if (outBuffer == null) return false;
        String hexResponse = ByteUtility.byteArrayToHexString(outBuffer);
        return parseResponse(hexResponse, callback);
    }
}
