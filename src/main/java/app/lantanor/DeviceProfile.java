/*
 * Holds one process-wide device profile with fixed version strings, device type, model, flags and
 * a chip id chosen from the model. Companion.getInstance creates it on first use and stores the
 * bare object through setInstance before filling it. Each fill step reads the object back through
 * peekInstance, which would otherwise call getInstance again and recurse without end. Later calls
 * skip the block and return the stored object, so setters change the shared profile for every
 * caller, and setInstance(null) makes the next getInstance build a fresh default one.
 */
package app.lantanor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceProfile {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared singleton slot; null until the first getInstance or a direct setInstance.
     */
    private static DeviceProfile instance;
    private String apiVersion;
    private String chipId;
    private String deviceModel;
    private int deviceType;
    private String firmwareVersion;
    private String hardwareVersion;
    private String patchVersion;
    private String releaseVersion;
    private String sdkVersion;
    private String specVersion;
    /**
     * False for a fresh object; getInstance turns it on.
     */
    private boolean enabled;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final DeviceProfile getInstance() {
            // Runs only while the slot is empty; an object set earlier through setInstance is
            // returned as it is, without the defaults below.
            if (instance == null) {
                setInstance(new DeviceProfile(null));
                DeviceProfile peekInstance = peekInstance();
                Intrinsics.checkNotNull(peekInstance);
                // Four version fields share one string, while the spec version gets its own.
                peekInstance.setSdkVersion("1.1.5");
                DeviceProfile peekInstance2 = peekInstance();
                Intrinsics.checkNotNull(peekInstance2);
                peekInstance2.setReleaseVersion("1.1.5");
                DeviceProfile peekInstance3 = peekInstance();
                Intrinsics.checkNotNull(peekInstance3);
                peekInstance3.setFirmwareVersion("1.1.5");
                DeviceProfile peekInstance4 = peekInstance();
                Intrinsics.checkNotNull(peekInstance4);
                peekInstance4.setApiVersion("1.1.5");
                DeviceProfile peekInstance5 = peekInstance();
                Intrinsics.checkNotNull(peekInstance5);
                peekInstance5.setSpecVersion("1.0.0");
                DeviceProfile peekInstance6 = peekInstance();
                Intrinsics.checkNotNull(peekInstance6);
                peekInstance6.setDeviceType(2);
                DeviceProfile peekInstance7 = peekInstance();
                Intrinsics.checkNotNull(peekInstance7);
                peekInstance7.setDeviceModel("QUILL.SmartChip");
                DeviceProfile peekInstance8 = peekInstance();
                Intrinsics.checkNotNull(peekInstance8);
                peekInstance8.setEnabled(true);
                DeviceProfile peekInstance9 = peekInstance();
                Intrinsics.checkNotNull(peekInstance9);
                peekInstance9.setHardwareVersion("06.04.e");
                DeviceProfile peekInstance10 = peekInstance();
                Intrinsics.checkNotNull(peekInstance10);
                peekInstance10.setPatchVersion("03.00.b_ALPHA1");
                DeviceProfile peekInstance11 = peekInstance();
                Intrinsics.checkNotNull(peekInstance11);
                // The model read here is the one set a few lines above, so the first branch is the
                // one taken.
                String deviceModel = peekInstance11.getDeviceModel();
                if (Intrinsics.areEqual(deviceModel, "QUILL.SmartChip")) {
                    DeviceProfile peekInstance12 = peekInstance();
                    Intrinsics.checkNotNull(peekInstance12);
                    peekInstance12.setChipId("NXP.NIMBUS.001");
                } else if (Intrinsics.areEqual(deviceModel, "QUILL.DATAMINI")) {
                    DeviceProfile peekInstance13 = peekInstance();
                    Intrinsics.checkNotNull(peekInstance13);
                    peekInstance13.setChipId("DATAMINI.AND.201");
                } else {
                    DeviceProfile peekInstance14 = peekInstance();
                    Intrinsics.checkNotNull(peekInstance14);
                    peekInstance14.setChipId("QUILL.AND.001");
                }
            }
            // On later calls this is the only statement that runs.
            return peekInstance();
        }

        private Companion() {
        }
    }

    /**
     * Private, so outside code gets a profile only through the companion or the marker constructor
     * below.
     */
    private DeviceProfile() {
    }

    /**
     * Public constructor taking an ignored marker; it builds the same empty profile that
     * getInstance then fills.
     */
    public DeviceProfile(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * Returns the stored instance, built and filled by getInstance on first use.
     */
    public static final DeviceProfile peekInstance() {
        return instance != null ? instance : Companion.getInstance();
    }

    /**
     * No defaults are applied to an object stored here, since getInstance fills only an instance
     * it created itself.
     */
    public static final void setInstance(DeviceProfile deviceProfile) {
        instance = deviceProfile;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getSpecVersion() {
        return this.specVersion;
    }

    public final String getChipId() {
        return this.chipId;
    }

    public final String getApiVersion() {
        return this.apiVersion;
    }

    public final String getReleaseVersion() {
        return this.releaseVersion;
    }

    public final String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setDeviceModel(String str) {
        this.deviceModel = str;
    }

    public final void setHardwareVersion(String str) {
        this.hardwareVersion = str;
    }

    public final void setPatchVersion(String str) {
        this.patchVersion = str;
    }

    public final void setSpecVersion(String str) {
        this.specVersion = str;
    }

    public final void setChipId(String str) {
        this.chipId = str;
    }

    public final void setApiVersion(String str) {
        this.apiVersion = str;
    }

    public final void setReleaseVersion(String str) {
        this.releaseVersion = str;
    }

    public final void setFirmwareVersion(String str) {
        this.firmwareVersion = str;
    }

    public final void setDeviceType(int i) {
        this.deviceType = i;
    }

    public final void setSdkVersion(String str) {
        this.sdkVersion = str;
    }
}
