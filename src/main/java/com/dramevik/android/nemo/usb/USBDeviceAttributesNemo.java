/*
 * Describes a supported USB device by vendor and product id, a device type and an optional
 * interface number and name. The vendor and product ids are fixed at construction, while the
 * device type and friendly name can be changed later.
 */
package com.dramevik.android.nemo.usb;

/**
 * What identifies a supported USB device: vendor and product id, device type, the interface
 * used and a friendly name.
 */
public class USBDeviceAttributesNemo {
    private String deviceName;
    private final int vendorId;
    private final int productId;
    private int deviceType;
    /**
     * -1 means no interface was given; only the four-argument constructor sets a real number.
     */
    private int interfaceNumber = -1;
    private String friendlyName;

    public USBDeviceAttributesNemo(int vendorId, int productId, int deviceType) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceType = deviceType;
    }

    public USBDeviceAttributesNemo(int vendorId, int productId) {
        // A device built without a type gets type 0 until setDeviceType() changes it.
        this(vendorId, productId, 0);
    }

    public USBDeviceAttributesNemo(String deviceName, int vendorId, int productId, int interfaceNumber) {
        this(vendorId, productId, 0);
        this.deviceName = deviceName;
        this.interfaceNumber = interfaceNumber;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getInterfaceNumber() {
        return interfaceNumber;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
