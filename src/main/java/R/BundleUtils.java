/*
 * Static helpers that write to or remove from an Android Bundle. Each one null-checks its key and
 * value arguments with Kotlin Intrinsics before touching the bundle, so a null argument fails with
 * that parameter's name. The bundle argument itself is not checked. toBundle returns the same
 * instance it receives, without copying it.
 */
package R;

import android.os.Bundle;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class BundleUtils {

    public static final void putAll(Bundle bundle, Bundle from) {
        Intrinsics.checkNotNullParameter(from, "from");
        bundle.putAll(from);
    }

    public static final void putBundle(Bundle bundle, String key, Bundle value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        bundle.putBundle(key, value);
    }

    public static Bundle toBundle(Bundle source) {
        Intrinsics.checkNotNullParameter(source, "source");
        return source;
    }

    /**
     * putStringArrayList takes an ArrayList, so any List is first converted through
     * ArrayListUtils.
     */
    public static final void putStringList(Bundle bundle, String key, List value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        bundle.putStringArrayList(key, ArrayListUtils.toArrayList(value));
    }

    public static final void removeKey(Bundle bundle, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        bundle.remove(key);
    }
}
