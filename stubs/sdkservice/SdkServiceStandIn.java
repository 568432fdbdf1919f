/*
 * Stand-in for the Evolute SDK service itself (com.evolute.sdkservice, another vendor's program):
 * the binder that a bind to action com.evolute.service.SDKService reaches. It records the device
 * selected. register() makes it the service that Robolectric binds for that action.
 */
package sdkservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Shadows;

public class SdkServiceStandIn extends SdkService.Stub {
    /** Makes a new stand-in the service bound for the SDK service's action and package. */
    public static SdkServiceStandIn register(Context context) {
        SdkServiceStandIn service = new SdkServiceStandIn();
        Shadows.shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evolute.service.SDKService").setPackage("com.evolute.sdkservice"),
                new ComponentName("com.evolute.sdkservice", SdkServiceStandIn.class.getName()), service);
        return service;
    }

    private volatile int selectedDevice = -1;

    @Override
    public int selectDevice(int deviceType) {
        selectedDevice = deviceType;
        return 0;
    }

    /** The device type last selected, or -1 before any. */
    public int getSelectedDevice() {
        return selectedDevice;
    }
}
