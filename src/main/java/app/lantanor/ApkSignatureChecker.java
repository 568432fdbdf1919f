/*
 * Builds one process-wide checker on first request and answers whether the handset should be
 * rejected. Companion.getInstance creates the instance and gives it an IntegrityChecker made from
 * the Activity of that first call, plus the DeviceProfile current at that moment. Later calls get
 * the same instance. isValid reads both fields, so it must run only after getInstance.
 */
package app.lantanor;

import android.app.Activity;

import app.integrity.IntegrityChecker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApkSignatureChecker {
    /**
     * Stays null until getInstance first runs; nothing here resets it.
     */
    private static ApkSignatureChecker instance = null;
    public static final Companion Companion = new Companion(null);
    private IntegrityChecker integrityChecker;
    private DeviceProfile deviceProfile;

    /**
     * True means the handset is rejected (the caller shows the security failure): the integrity
     * check found the device not intact. A device type below 1 is not rejected and skips the check.
     */
    public final boolean isValid() {
        DeviceProfile deviceProfile = this.deviceProfile;
        Intrinsics.checkNotNull(deviceProfile);
        if (deviceProfile.getDeviceType() >= 1) {
            IntegrityChecker integrityChecker = this.integrityChecker;
            Intrinsics.checkNotNull(integrityChecker);
            return !integrityChecker.isIntact();
        }
        return false;
    }

    /** The form Kotlin callers use: the same as Companion.getInstance. */
    public static ApkSignatureChecker createFor(Activity activity) {
        return Companion.getInstance(activity);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Later calls return the cached instance and ignore their activity, so the
         * IntegrityChecker stays bound to the first Activity. The Companion lock and the class
         * lock both guard creation, so concurrent callers get one instance.
         */
        public final synchronized ApkSignatureChecker getInstance(Activity activity) {
            ApkSignatureChecker result;
            synchronized (ApkSignatureChecker.class) {
                if (ApkSignatureChecker.instance != null) {
                    return ApkSignatureChecker.instance;
                }
                ApkSignatureChecker.instance = new ApkSignatureChecker();
                ApkSignatureChecker apkSignatureChecker = ApkSignatureChecker.instance;
                Intrinsics.checkNotNull(apkSignatureChecker);
                apkSignatureChecker.integrityChecker = new IntegrityChecker(activity);
                ApkSignatureChecker apkSignatureChecker2 = ApkSignatureChecker.instance;
                Intrinsics.checkNotNull(apkSignatureChecker2);
                // The profile fetched here is stored once and never refreshed by this class.
                apkSignatureChecker2.deviceProfile = DeviceProfile.peekInstance();
                result = ApkSignatureChecker.instance;
            }
            return result;
        }
    }
}
