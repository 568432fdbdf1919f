/*
 * Exposes the string resource ids under the names the code uses. Each field equals the same-named
 * R.string value and can be passed wherever a string resource id is expected.
 */
package app.registration;

import com.jalravik.registerdeviceservice.R;

/** Resource ids (string) that the code names, mapped to R. */
public final class StringIds {
    public static final int production_warning = R.string.production_warning;
    public static final int update_incomplete_message = R.string.update_incomplete_message;
    public static final int deviceReady = R.string.deviceReady;
    public static final int deviceTypeTitle = R.string.deviceTypeTitle;
    public static final int expiryNote = R.string.expiryNote;
    public static final int l1DeviceMessage = R.string.l1DeviceMessage;
    public static final int l0hDeviceMessage = R.string.l0hDeviceMessage;
    public static final int l0sDeviceMessage = R.string.l0sDeviceMessage;
}
