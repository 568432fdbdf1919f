package usb

/**
 * A USB device's vendor and product id, as UsbPermissionManager compares them.
 */
class UsbId(val vendorId: Int, val productId: Int)
