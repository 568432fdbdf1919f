package com.jalravik.cbmIlvManager.usbdevice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.jalravik.cbmIlvManager.commands.MSOCapture;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.RDCaptureResponseModel;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * USB host I/O with the sensor. Every command makes its own instance, so the opened connection and
 * its bulk endpoints are shared by all of them. Requests go out as the SYNC frames that
 * MSOCommandManager builds; a reply is read whole, its 12-byte SYNC header and EN footer included,
 * as the parsers read the ILV identifier at hex offset 24.
 */
public class USBHandler {
    private static final String TAG = "USBHandler";
    public static final String ACTION_USB_PERMISSION = "com.jalravik.registerdeviceservice.USB_PERMISSION";
    private static final int[] VENDOR_IDS = {0x225D, 1947};
    private static final int HEADER_SIZE = 12;
    private static final int FOOTER_SIZE = 2;
    private static final int TIMEOUT_MS = 5000;
    /** A capture reply comes once a finger is placed, within the capture timeout (at most 42948 s). */
    private static final int CAPTURE_TIMEOUT_MS = 0;

    private static UsbDevice sDevice;
    private static UsbDeviceConnection sConnection;
    private static UsbInterface sInterface;
    private static UsbEndpoint sEndpointIn;
    private static UsbEndpoint sEndpointOut;
    private static int sDeviceType;

    private MorphoSmartLiteCallback callback;

    private static UsbDevice findSensor(UsbManager usbManager) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int vendorId : VENDOR_IDS) {
                if (device.getVendorId() == vendorId) {
                    return device;
                }
            }
        }
        return null;
    }

    /** True when the sensor is attached and allowed; the connection is then open. */
    public boolean isPermissionObtained(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = findSensor(usbManager);
        if (device == null || !usbManager.hasPermission(device)) {
            return false;
        }
        return open(usbManager, device);
    }

    private static synchronized boolean open(UsbManager usbManager, UsbDevice device) {
        if (sConnection != null && device.equals(sDevice)) {
            return true;
        }
        close();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in == null || out == null) {
                continue;
            }
            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                return false;
            }
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                return false;
            }
            sDevice = device;
            sConnection = connection;
            sInterface = usbInterface;
            sEndpointIn = in;
            sEndpointOut = out;
            return true;
        }
        Log.e(TAG, "No bulk interface on " + device.getDeviceName());
        return false;
    }

    private static synchronized void close() {
        if (sConnection != null) {
            sConnection.releaseInterface(sInterface);
            sConnection.close();
        }
        sDevice = null;
        sConnection = null;
        sInterface = null;
        sEndpointIn = null;
        sEndpointOut = null;
    }

    /** Asks the user to allow the sensor; the answer comes as the app's USB permission broadcast. */
    public void initiate(MorphoSmartLiteCallback callback, Context context) {
        this.callback = callback;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = findSensor(usbManager);
        if (device == null) {
            Log.e(TAG, "No sensor attached");
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    public void setDeviceType(int deviceType) {
        sDeviceType = deviceType;
    }

    public void send(byte[] request, Context context, MorphoSmartLiteCallback callback) {
        this.callback = callback;
        if ((sConnection == null && !isPermissionObtained(context))
                || sConnection.bulkTransfer(sEndpointOut, request, request.length, TIMEOUT_MS) != request.length) {
            Log.e(TAG, "Request not sent");
            callback.onFailure(MorphoSmartErrors.Errors.COMMUNICATION_ERROR);
        }
    }

    /** The next reply, whole, or null when none comes. */
    public byte[] instantReceive(Context context) {
        try {
            return receive(TIMEOUT_MS);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private static byte[] receive(int timeout) throws IOException {
        UsbDeviceConnection connection = sConnection;
        if (connection == null) {
            throw new IOException("Sensor not connected");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int expected = -1;
        while (expected < 0 || reply.size() < expected) {
            int n = connection.bulkTransfer(sEndpointIn, buffer, buffer.length, timeout);
            if (n <= 0) {
                throw new IOException("No reply from the sensor");
            }
            reply.write(buffer, 0, n);
            if (expected < 0 && reply.size() >= HEADER_SIZE) {
                byte[] header = Arrays.copyOf(reply.toByteArray(), HEADER_SIZE);
                String hex = ByteUtility.byteArrayToHexString(header);
                if (!hex.substring(0, 8).equalsIgnoreCase("53594E43")) {
                    throw new IOException("Reply without SYNC header");
                }
                expected = HEADER_SIZE + ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hex.substring(8, 16))) + FOOTER_SIZE;
            }
        }
        return Arrays.copyOf(reply.toByteArray(), expected);
    }

    public RDCaptureResponseModel RDreceiveL1(Context context) throws IOException {
        return receiveCapture();
    }

    public RDCaptureResponseModel RDreceiveOld(Context context) throws IOException {
        return receiveCapture();
    }

    /**
     * Reads the sensor's asynchronous messages (71) until the capture reply (CC). The messages go to
     * the callback, and the last quality value is the reply's qScore. The reply is parsed into its
     * E0, DC (with the certificate expiry), DD and DE blocks; an error status goes to the callback
     * as its MorphoSmartErrors value, and null is returned.
     */
    private RDCaptureResponseModel receiveCapture() throws IOException {
        MSOCapture capture = MSOCapture.getInstance();
        String qScore = null;
        while (true) {
            String hex = ByteUtility.byteArrayToHexString(receive(CAPTURE_TIMEOUT_MS));
            if (hex.substring(24, 26).equalsIgnoreCase("71")) {
                if (hex.substring(30, 34).equalsIgnoreCase("0040")) {
                    qScore = String.valueOf(Integer.parseInt(hex.substring(38, 40), 16));
                }
                capture.parseResponsePhase1(hex, callback);
                continue;
            }
            RDCaptureResponseModel model = capture.parseResponsePhase1(hex, callback);
            if (model != null) {
                model.setqScore(qScore);
            }
            return model;
        }
    }
}
