/*
 * Sends the desktop serial-number command over UART or USB, depending on commType, then parses the
 * reply as hex through MSODeviceSerialNumer using the same transport. Without USB permission,
 * nothing is sent: the callback is told that permission is required and null is returned.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

/**
 * Reads the desktop serial number (descriptor BA) over USB or UART. The reply has the layout of
 * the OEM serial number's, so MSODeviceSerialNumer parses it.
 */
public class MSOGetDescritor {

    /**
     * Each instance has its own USB handler and UART controller, and USB is the default until
     * setCommType() is called.
     */
    USBHandler mUSBHandler = new USBHandler();
    UARTController mUARTController = new UARTController();
    CommType commType = CommType.USB;

    public void setCommType(CommType commType){
        this.commType = commType;
    }

    public String getDeviceDeskSn(MorphoSmartLiteCallback callback, Context ctx) throws IOException {
        byte[] data = null;
        if (this.commType == CommType.UART) {
            String sCommand = MSOCommandManager.getInstance().getDeskTopSNCmdViaUART();
            // The UART path needs no permission check and sends and receives in one multi-packet
            // exchange.
            data = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(sCommand), callback);
        } else if (mUSBHandler.isPermissionObtained(ctx)) {
            String sCommand = MSOCommandManager.getInstance().getDeskTopSNCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(sCommand), ctx, callback);
            // The reply is read right after the send, using the same context.
            data = mUSBHandler.instantReceive(ctx);
        } else {
            // Resets the device type to 0 before reporting that permission is required, so the
            // caller can request permission and try again.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            return null;
        }
        MSODeviceSerialNumer serialNumer = new MSODeviceSerialNumer();
        serialNumer.setCommType(this.commType);
        // The parser gets the same transport, because the layout of the reply depends on it.
        return serialNumer.parse(ByteUtility.byteArrayToHexString(data));
    }
}
