/*
 * Holds AutoCloseable resources, some under string keys, and closes them when closeAll runs.
 * addCloseable stores a resource under its key and closes whatever it replaced; after closeAll it
 * closes new resources at once instead of storing them. The volatile closed flag is read without
 * the lock, while the collections are touched only under it.
 */
package lifecycle.factory;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class CloseableRegistry {
    private final Set<AutoCloseable> closeables = new LinkedHashSet();
    private final SyncLock lock = new SyncLock();
    private final Map<String, AutoCloseable> keyedCloseables = new LinkedHashMap();
    private volatile boolean closed;

    private final void closeSilently(AutoCloseable closeable) {
        try {
            // Null is skipped. An exception from close is rethrown as a RuntimeException, so in
            // closeAll one failing close leaves the rest unclosed.
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void addCloseable(String key, AutoCloseable closeable) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(closeable, "closeable");
        // A resource added after closeAll is closed at once and never stored, so getCloseable will
        // not find it.
        if (this.closed) {
            closeSilently(closeable);
            return;
        }
        AutoCloseable replaced;
        synchronized (this.lock) {
            replaced = this.keyedCloseables.put(key, closeable);
        }
        // A closeable replaced under the same key is closed.
        closeSilently(replaced);
    }

    public final void closeAll() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        synchronized (this.lock) {
            for (AutoCloseable closeable : this.keyedCloseables.values()) {
                closeSilently(closeable);
            }
            for (AutoCloseable closeable2 : this.closeables) {
                closeSilently(closeable2);
            }
            // Only the unkeyed set is cleared. Keyed entries stay, so getCloseable still returns
            // them after they are closed.
            this.closeables.clear();
        }
    }

    public final AutoCloseable getCloseable(String key) {
        AutoCloseable autoCloseable;
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.lock) {
            autoCloseable = this.keyedCloseables.get(key);
        }
        return autoCloseable;
    }
}
