/*
 * When the bound service connects, sets its biometric mode to Fps_Iris through the remote
 * interface. A failing call is only logged, and disconnection does nothing.
 */
package com.jalravik.registerdeviceservice

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import biometric.BiometricMode
import biometric.RemoteDeviceService

class FingerprintServiceConnection : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        try {
            RemoteDeviceService.Stub.asInterface(service).setBiometricMode(BiometricMode.Fps_Iris)
        } catch (e: Exception) {
            Log.e("FingerprintService", "setBiometricMode failed", e)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {

    }
}
