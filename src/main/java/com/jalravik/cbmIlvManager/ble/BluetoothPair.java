/*
 * Asks Android to begin bonding with a device. It returns false when the request cannot start, and
 * any bonding that does start finishes asynchronously.
 */
package com.jalravik.cbmIlvManager.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/** Starts bonding with a Bluetooth device. */
public class BluetoothPair {
    @SuppressLint("MissingPermission")
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }
}
