/*
 * Stand-in for the device-type constants of the Evolute SDK service (another vendor's program).
 */
package sdkservice;

public final class SdkDeviceType {
    public static final int Fps_Iris = 1;
}
