package app.integrity;

import android.app.Activity;
import android.os.Build;

import java.io.File;

/**
 * Device integrity check: a handset is intact when it is not rooted, that is, its build is not
 * signed with test keys and no su binary is on the usual paths.
 */
public final class IntegrityChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
    private final Activity activity;

    public IntegrityChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isIntact() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return false;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
