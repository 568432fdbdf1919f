package app.lantanor;

import android.app.Activity;

import app.integrity.IntegrityChecker;

import kotlinsupport.ConstructorMarker;
import kotlinsupport.KotlinIntrinsics;

/**
 * One instance per process, created on the first getInstance call.
 */
public final class ApkSignatureChecker {
    private static ApkSignatureChecker instance = null;
    public static final Companion Companion = new Companion(null);
    private IntegrityChecker integrityChecker;
    private DeviceProfile deviceProfile;

    /**
     * Requires getInstance to have run, since a null profile throws; a device type below 1 is
     * invalid without running the integrity check.
     */
    public final boolean isValid() {
        DeviceProfile deviceProfile = this.deviceProfile;
        KotlinIntrinsics.checkNotNull(deviceProfile);
        if (deviceProfile.getDeviceType() >= 1) {
            IntegrityChecker integrityChecker = this.integrityChecker;
            KotlinIntrinsics.checkNotNull(integrityChecker);
            return integrityChecker.isIntact();
        }
        return false;
    }

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Only the first caller's activity is used; later calls return the existing instance and
         * ignore their argument.
         */
        public final synchronized ApkSignatureChecker getInstance(Activity activity) {
            ApkSignatureChecker result;
            synchronized (ApkSignatureChecker.class) {
                if (ApkSignatureChecker.instance != null) {
                    return ApkSignatureChecker.instance;
                }
                ApkSignatureChecker.instance = new ApkSignatureChecker();
                ApkSignatureChecker apkSignatureChecker = ApkSignatureChecker.instance;
                KotlinIntrinsics.checkNotNull(apkSignatureChecker);
                apkSignatureChecker.integrityChecker = new IntegrityChecker(activity);
                ApkSignatureChecker apkSignatureChecker2 = ApkSignatureChecker.instance;
                KotlinIntrinsics.checkNotNull(apkSignatureChecker2);
                // The profile is read once here and not refreshed for later checks.
                apkSignatureChecker2.deviceProfile = DeviceProfile.Companion.peekInstance();
                result = ApkSignatureChecker.instance;
            }
            return result;
        }
    }
}
