package com.jalravik.cbmIlvManager.ilv;

/**
 * State changes of the Bluetooth link to the sensor.
 */
public interface BluetoothCallBack {
    void onConnect(MorphoSmartErrors.BTError error);

    void onDisconnect(MorphoSmartErrors.BTError error);
}
