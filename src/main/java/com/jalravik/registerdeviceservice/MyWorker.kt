/*
 * Background work that logs a trigger message and, when a matching USB device is attached, marks
 * the device as uninitialized and needing init in DeviceSettings; otherwise it only logs. The
 * settings change runs on a new thread with its own Looper. doWork reports success without waiting
 * for that thread.
 */
package com.jalravik.registerdeviceservice

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.config.DeviceSettings
import app.config.FirmwareUtils

class MyWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    var context = context
        private set

    override fun doWork(): Result {
        val deviceSettings = DeviceSettings(context)
        FirmwareUtils.writeLogFile(context, "10 hrs triggered detected...")
        
        if(hasUsbDevice(context)){
            object : Thread() {
                override fun run() {
                    Looper.prepare()
                    FirmwareUtils.logMessage(context, "10 hrs triggered detected...Init required")

                    deviceSettings.setDeviceInitialized(false)
                    deviceSettings.setInitRequired(true)
                    // The looper quits once the messages already posted to it are handled, so the thread ends.
                    Looper.myLooper()!!.quitSafely()
                    Looper.loop()
                }
            }.start()

        }else{
            FirmwareUtils.writeLogFile(context, "L1 RD -> My worker -> Device not connected")

        }
        // Success is reported in both branches, including when no device was found.
        return Result.success()
    }

    /**
     * Returns true at the first attached device whose vendor id is one of the two listed. It
     * returns false when no devices are attached or none match. A null context throws.
     */
    fun hasUsbDevice(context: Context?): Boolean {
        val usbManager = context!!.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = usbManager.deviceList
        if (deviceList.isEmpty()) return false
        val deviceIterator: Iterator<Map.Entry<String, UsbDevice>> = deviceList.entries.iterator()

        while (deviceIterator.hasNext()) {
            val (_, device) = deviceIterator.next()
            // USB vendor ids of the supported devices
            when (device.vendorId) {
                1947 -> {
                    return true
                }
                8797 -> {
                    return true
                }
            }
        }

        return false
    }
}
