/*
 * Connects to a paired sensor over an RFCOMM socket and publishes that socket's streams in static
 * fields, so other classes can reach them. createConn() either connects and sets both streams or
 * closes everything and reports failure. closeConn() clears the socket and both streams together.
 */
package com.jalravik.cbmIlvManager.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A classic Bluetooth (RFCOMM serial port) link to the sensor. The streams are static because
 * UARTController reads them directly.
 */
public class BluetoothComm {
    public static final int CONNECTED = -26;
    public static final int CONNECTION_FAILED = -27;
    /**
     * The standard Serial Port Profile UUID, which selects the sensor's serial-port service.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These are shared by all instances: a connect from any instance replaces them, and
     * closeConn() on any instance sets them to null.
     */
    public static OutputStream mosOut;
    public static InputStream misIn;

    private final String btmac;
    private BluetoothSocket socket;

    public BluetoothComm(String mac) {
        this.btmac = mac;
    }

    /** Opens the serial port of the device: CONNECTED (-26), or CONNECTION_FAILED (-27). */
    @SuppressLint("MissingPermission")
    public int createConn(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            // Blocks until the link is made or fails, so this should not run on the main thread.
            socket.connect();
            mosOut = socket.getOutputStream();
            misIn = socket.getInputStream();
            return CONNECTED;
        } catch (IOException | RuntimeException e) {
            Log.e("BluetoothComm", "connection failed: " + e.getMessage());
            // Cleans up after a failure so no half-open socket or stale stream is left behind.
            closeConn();
            return CONNECTION_FAILED;
        }
    }

    public boolean isConnect() {
        // False before createConn(), after closeConn() and after a failed connect.
        return socket != null && socket.isConnected();
    }

    public String getbtmac() {
        return btmac;
    }

    public void closeConn() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("BluetoothComm", "close failed: " + e.getMessage());
        }
        socket = null;
        mosOut = null;
        misIn = null;
    }
}
