/*
 * Runs the device check for a CaptureAndInfoActivity. When the activity is connected and a device
 * type is detected, there are two paths. If the app id is not valid for that device, the
 * device-type dialog is shown on the UI thread. Otherwise the registrar's device data is refreshed
 * and capture is started.
 */
package com.jalravik.registerdeviceservice

import app.config.DallaVanHelper
import app.registration.DeviceRegistrar
import com.jalravik.registerdeviceservice.models.MSODeviceType
import kotlinx.coroutines.coroutineScope

private fun launchDeviceType(it: CaptureAndInfoActivity, deviceType: MSODeviceType){
    DallaVanHelper.showDeviceTypeDialog(it, it, deviceType)
}

private suspend fun runCoroutine1(it: CaptureAndInfoActivity): String = coroutineScope {
    val deviceRegistrar = DeviceRegistrar(it)
    if (it.isConnected()) {
        DallaVanHelper.detectDeviceType(it, deviceRegistrar, it)?.let { deviceType ->
            if (!DallaVanHelper.isAppIdValidForDevice(deviceType, "com.dramevik.l1rdservice")) {
                it.runOnUiThread {
                    launchDeviceType(it, deviceType)
                }
            } else {
                // Throws if getActivity() returns null.
                val softActivity = it.getActivity()!!
                deviceRegistrar.checkDeviceChange(softActivity)
                deviceRegistrar.loadDeviceIdentifiers(it)
                DallaVanHelper.startCapture(it, it, it, -1)
            }
        }
    }
    "Async task completed"
}
