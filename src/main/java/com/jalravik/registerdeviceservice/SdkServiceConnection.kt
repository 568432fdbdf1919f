/*
 * Receives the binding made by bindSdkService. On connection it wraps the binder with
 * SdkService.Stub.asInterface and selects Fps_Iris, printing any exception; on disconnection it
 * only prints the component name.
 */
package com.jalravik.registerdeviceservice

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import sdkservice.SdkDeviceType
import sdkservice.SdkService

// Selects the Fps_Iris device on the external SDK service once it is bound
internal class SdkServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        try {
            SdkService.Stub.asInterface(service).selectDevice(SdkDeviceType.Fps_Iris)
        } catch (e: Exception) {
            println(e)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        println(name)
    }
}
