/*
 * Stand-in for the Evolute SDK service itself (com.evolute.sdkservice, another vendor's program):
 * the binder that a bind to action com.evolute.service.SDKService reaches. It records the device
 * selected.
 */
package sdkservice;

public class SdkServiceStandIn extends SdkService.Stub {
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
