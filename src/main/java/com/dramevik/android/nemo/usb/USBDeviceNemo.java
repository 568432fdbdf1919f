/*
 * Opens one UsbDevice through the UsbManager, claims an interface on the connection and reads its
 * serial number. Call open() first: until it succeeds, CreateInterface() does nothing and
 * getSerialNumberString() returns null.
 */
package com.dramevik.android.nemo.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * An opened supported USB device: its connection, serial number and claimed interface.
 */
public class USBDeviceNemo extends UsbDeviceBase {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;

    public USBDeviceNemo(USBDeviceAttributesNemo attributes, UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    // 0 when the device is opened, -6 when it cannot be
    public int open() {
        // openDevice returns null when the device cannot be opened, for example without USB
        // permission, and open() turns that into -6.
        connection = usbManager.openDevice(usbDevice);
        return connection == null ? -6 : 0;
    }

    public void close() {
        if (connection != null) {
            connection.close();
            // Cleared after closing, so a second close() is harmless and later calls act as if the
            // device had never been opened.
            connection = null;
        }
    }

    public void CreateInterface(int interfaceNumber) {
        if (connection != null) {
            // With force set to true, any kernel driver bound to the interface is detached before
            // the interface is claimed.
            connection.claimInterface(usbDevice.getInterface(interfaceNumber), true);
        }
    }

    public String getSerialNumberString() {
        return connection == null ? null : connection.getSerial();
    }
}
