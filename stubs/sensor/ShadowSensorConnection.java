/*
 * Stands for the USB link to the fingerprint sensor: a Robolectric shadow of UsbDeviceConnection
 * whose bulk OUT transfers go to the attached SensorStandIn and whose bulk IN transfers return
 * its queued replies, one frame each; its serial is the sensor's USB serial. Register it with @Config(shadows = ShadowSensorConnection.class).
 */
package sensor;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowSensorConnection {

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return SensorStandIn.attached != null;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected String getSerial() {
        return SensorStandIn.attached == null ? null : SensorStandIn.attached.usbSerial;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        SensorStandIn sensor = SensorStandIn.attached;
        if (sensor == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            sensor.receive(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        return sensor.answer(buffer, offset, length);
    }
}
