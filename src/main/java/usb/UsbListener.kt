package usb

/**
 * Told by UsbPermissionManager when the sensor's permission is given ("" or "00") or the sensor
 * is detached ("11"), with a message.
 */
interface UsbListener {
    fun onUsbStatus(code: String, message: String)
}
