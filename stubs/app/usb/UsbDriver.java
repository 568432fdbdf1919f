/*
 * Stand-in for the Evolute POS SDK's USB driver (app.usb.UsbDriver), which cannot be had.
 * FingerprintReader only constructs it in its USB mode, which the app never uses.
 */
package app.usb;

import android.content.Context;

public class UsbDriver {
    public UsbDriver(Context context) {
    }
}
