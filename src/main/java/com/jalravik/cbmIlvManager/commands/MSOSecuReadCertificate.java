/*
 * Fetches certificates from the device over USB or UART and returns the certificate bytes, or null
 * after a failure. Each public getter checks commType and hands off to a transport-specific
 * method; any value other than UART goes to the USB path. The transport method gets a hex command
 * from the MSOCommandManager singleton, converts it to bytes, sends it and passes the raw reply to
 * parseCertificate. parseCertificate reads the same commType to decide how many leading bytes to
 * skip. A USB call without permission reports USB_PERMISSION_REQUIRED, starts a permission request
 * and returns null without sending anything.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOSecuReadCertificate {

    /**
     * Chooses both the transport and the header offset that parseCertificate applies. USB is the
     * default, and a value set through setCommType applies to every later call on this instance.
     */
    CommType commType = CommType.USB;
    /**
     * Handles permission checks, sends and immediate reads on the USB path.
     */
    USBHandler mUSBHandler = new USBHandler();

    /**
     * Sends a command and collects the reply on the UART path. Its replies are parsed from offset
     * 0 because commType is UART there.
     */
    UARTController mUARTController = new UARTController();

    /**
     * A null reply from the controller comes back as null, and this method raises no callback of
     * its own for it.
     */
    private byte[] getChipCertificateUART(final MorphoSmartLiteCallback callback, Context mContext) {
        String commandChipCertUART = MSOCommandManager.getInstance().getChipCertiCmdViaUART();
        byte[] outBuffer = null;
        outBuffer = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(commandChipCertUART),
                callback);
        if(outBuffer != null) {
            return parseCertificate(callback, outBuffer);
        }
        return null;
    }

    /**
     * Sends the chip certificate command and reads the reply at once with instantReceive. Only a
     * non-null reply is parsed; otherwise null is returned.
     */
    private byte[] getChipCertificateUSB(final MorphoSmartLiteCallback callback, Context mContext) {
        byte[] outBuffer = null;
        // Permission must already be granted. Otherwise nothing is sent, the callback hears that
        // permission is required, a request is started and null is returned, so the read has to be
        // issued again once permission exists.
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String chipCertiCmd = MSOCommandManager.getInstance().getChipCertiCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(chipCertiCmd), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
            if (outBuffer != null)
                return parseCertificate(callback, outBuffer);
        } else {
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
        }
        return null;
    }

    /**
     * This method is public and can be called directly, but parseCertificate still takes its
     * offset from commType. commType must be UART for this reply to be read from offset 0.
     */
    public synchronized byte[] getDeviceCertificateUART(final MorphoSmartLiteCallback callback, Context mContext) {
        String deviceCertCmdUART = MSOCommandManager.getInstance().getDeviceCertCmdViaUART();
        byte[] outBuffer = null;
        outBuffer = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(deviceCertCmdUART),
                callback);
        if(outBuffer != null) {
            return parseCertificate(callback, outBuffer);
        }
        return null;
    }

    /**
     * Synchronized like the dispatching getter that calls it. Java monitors are reentrant, so the
     * nested call does not block.
     */
    public synchronized byte[] getDeviceCertificateUSB(final MorphoSmartLiteCallback callback, Context mContext) {
        byte[] outBuffer = null;
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String deviceCertCmd = MSOCommandManager.getInstance().getDeviceCertCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(deviceCertCmd), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
            if (outBuffer != null)
                return parseCertificate(callback, outBuffer);
        } else {
            // Resets the handler's device type to 0 before reporting the missing permission and
            // starting the request.
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
        }
        return null;
    }

    public synchronized byte[] getDeviceProviderCertificateUART(final MorphoSmartLiteCallback callback, Context mContext) {
        String deviceProviderCertiCmdUART = MSOCommandManager.getInstance().getDeviceProviderCertiCmdViaUART();
        byte[] outBuffer = null;
        outBuffer = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(deviceProviderCertiCmdUART),
                callback);
        if(outBuffer != null) {
            return parseCertificate(callback, outBuffer);
        }
        return null;
    }

    public synchronized byte[] getDeviceProviderCertificateUSB(final MorphoSmartLiteCallback callback, Context mContext) {
        byte[] outBuffer = null;
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String deviceProviderCertiCmd = MSOCommandManager.getInstance().getDeviceProviderCertiCmdViaUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(deviceProviderCertiCmd), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
            if (outBuffer != null)
                return parseCertificate(callback, outBuffer);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
        }
        return null;
    }

    private byte[] getUidaiCertificateUART(final MorphoSmartLiteCallback callback, Context mContext) {
        String commandUIDAICertUART = MSOCommandManager.getInstance().getUidaiCertificateVaiUART();
        byte[] outBuffer = null;
        outBuffer = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(commandUIDAICertUART),
                callback);
        if(outBuffer != null) {
            return parseCertificate(callback, outBuffer);
        }
        return null;
    }

    private byte[] getUidaiCertificateUSB(final MorphoSmartLiteCallback callback, Context mContext) {
        byte[] outBuffer = null;
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String uidaiCertificateCmd = MSOCommandManager.getInstance().getUidaiCertificateVaiUSB();
            mUSBHandler.send(ByteUtility.hexStringToByteArray(uidaiCertificateCmd), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
            if (outBuffer != null)
                return parseCertificate(callback, outBuffer);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
        }
        return null;
    }

    /**
     * The command is chosen by the requested UIDAI certificate type; the reply is handled exactly
     * like the other certificate reads.
     */
    private byte[] getUidaiProductionCertificateUART(final MorphoSmartLiteCallback callback,
                                                     Context mContext, UIDAICertificateType uidaiCertificateType) {
        String cmd = MSOCommandManager.getInstance().getUidaiByTypeViaUART(uidaiCertificateType);
        byte[] outBuffer = null;

        outBuffer = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(cmd),
                callback);
        if(outBuffer != null) {
            return parseCertificate(callback, outBuffer);
        }
        return null;
    }

    private byte[] getUidaiProductionCertificateUSB(final MorphoSmartLiteCallback callback,
                                                    Context mContext, UIDAICertificateType uidaiCertificateType) {
        byte[] outBuffer = null;
        if (mUSBHandler.isPermissionObtained(mContext)) {
            String cmd = MSOCommandManager.getInstance().getUidaiByTypeViaUSB(uidaiCertificateType);
            mUSBHandler.send(ByteUtility.hexStringToByteArray(cmd), mContext, callback);
            outBuffer = mUSBHandler.instantReceive(mContext);
            if (outBuffer != null)
                return parseCertificate(callback, outBuffer);
        } else {
            mUSBHandler.setDeviceType(0);
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, mContext);
        }
        return null;
    }

    // Extracts the certificate from the response, or reports the returned status on failure
    private byte[] parseCertificate(MorphoSmartLiteCallback callback, byte[] outBuffer) {
        // Stays null only on the failure branches, and each of those returns before the conversion
        // at the end.
        String strCertificate = null;
        // On USB the first 12 bytes of the reply (24 hex characters) are skipped; UART replies are
        // read from the start.
        int chipOffset = commType == CommType.USB?24:0;

        // Success needs the first byte after the offset to be 0x81 and the fourth byte (hex +6) to
        // be 0x00. Bytes 1 and 2 are not checked.
        if ((ByteUtility.byteArrayToHexString(outBuffer)
                .substring(chipOffset, chipOffset+2)).equalsIgnoreCase("81") &&
                (ByteUtility.byteArrayToHexString(outBuffer).substring(chipOffset+6, chipOffset+8)).equalsIgnoreCase("00")) {
            // The certificate length is the two bytes at hex +10..+14, read little-endian. For
            // example "3402" swaps to "0234", which is 564 bytes.
            int certificate_length = (ByteUtility.hexStringToInt(ByteUtility.swapEndianness((ByteUtility.byteArrayToHexString(outBuffer).substring(chipOffset+10, chipOffset+14)))));
            // Two hex characters per byte, counted from the start at +14: 2*564 + 14 = 1142 on
            // UART, or 1166 with the USB offset of 24.
            int end = (2 * certificate_length + (chipOffset+14));
            strCertificate = (ByteUtility.byteArrayToHexString(outBuffer).substring(chipOffset+14,
                    end));
        } else {
            // Reads the status from the same position as the success check. FE, FF, E2 and F4 each
            // map to one error code; anything else, such as a 0x82 first byte with status 00,
            // gives the generic ERROR. Every failure path returns null.
            String statusByte = ByteUtility.byteArrayToHexString(outBuffer).substring(chipOffset+6, chipOffset+8);
            if (statusByte.equalsIgnoreCase("FE")) {
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
                return null;
            } else if (statusByte.equalsIgnoreCase("FF")){
                callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
                return null;
            } else if(statusByte.equalsIgnoreCase("E2")){
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_SECU_CERTIF_NOT_EXIST);
                return null;
            } else if(statusByte.equalsIgnoreCase("F4")){
                callback.onFailure(MorphoSmartErrors.Errors.ILVERR_CMD_INPROGRESS);
                return null;
            } else {
                callback.onFailure(MorphoSmartErrors.Errors.ERROR);
                return null;
            }
        }
        // Turns the extracted hex substring back into raw certificate bytes for the caller.
        byte[] byteCertificate = ByteUtility.hexStringToByteArray(strCertificate);
        return byteCertificate;
    }

    /**
     * A commType that is neither USB nor UART falls through to the USB path, the same as USB
     * itself.
     */
    public synchronized byte[] getChipCertificate(final MorphoSmartLiteCallback callback, Context mContext) {
        if(commType == CommType.USB) {
            return getChipCertificateUSB(callback, mContext);
        } else if(commType == CommType.UART) {
            return getChipCertificateUART(callback, mContext);
        }
        return getChipCertificateUSB(callback, mContext);
    }

    public CommType getCommType() {
        return commType;
    }

    public synchronized byte[] getDeviceCertificate(final MorphoSmartLiteCallback callback, Context mContext) {
        if(commType == CommType.USB) {
            return getDeviceCertificateUSB(callback, mContext);
        } else if(commType == CommType.UART) {
            return getDeviceCertificateUART(callback, mContext);
        }
        return getDeviceCertificateUSB(callback, mContext);
    }

    public synchronized byte[] getDeviceProviderCertificate(final MorphoSmartLiteCallback callback, Context mContext) {
        if(commType == CommType.USB) {
            return getDeviceProviderCertificateUSB(callback, mContext);
        } else if(commType == CommType.UART) {
            return getDeviceProviderCertificateUART(callback, mContext);
        }
        return getDeviceProviderCertificateUSB(callback, mContext);
    }

    public synchronized byte[] getUidaiCertificate(final MorphoSmartLiteCallback callback, Context mContext) {
        if(commType == CommType.USB) {
            return getUidaiCertificateUSB(callback, mContext);
        } else if(commType == CommType.UART) {
            return getUidaiCertificateUART(callback, mContext);
        }
        return getUidaiCertificateUSB(callback, mContext);
    }

    /**
     * Same dispatch as the other getters; the certificate type is passed through unchanged to the
     * command builder.
     */
    public synchronized byte[] getUidaiProductionCertificate(final MorphoSmartLiteCallback callback,
                                                                Context mContext, UIDAICertificateType uidaiCertificateType) {
        if(commType == CommType.USB) {
            return getUidaiProductionCertificateUSB(callback, mContext, uidaiCertificateType);
        } else if(commType == CommType.UART) {
            return getUidaiProductionCertificateUART(callback, mContext, uidaiCertificateType);
        }
        return getUidaiProductionCertificateUSB(callback, mContext, uidaiCertificateType);
    }

    /**
     * Starts the USB permission flow with the given callback. It returns nothing, so this call
     * gives the caller no result.
     */
    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }

    /**
     * Not synchronized. The new value governs both dispatch and header offset for every call made
     * after it.
     */
    public void setCommType(CommType commType) {
        this.commType = commType;
    }
}
