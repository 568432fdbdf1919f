/*
 * Abstract base type with only a no-argument constructor and no members.
 */
package com.dramevik.android.nemo.usb;

public abstract class UsbDeviceBase {
	
public UsbDeviceBase() {
		super();
	}

}
