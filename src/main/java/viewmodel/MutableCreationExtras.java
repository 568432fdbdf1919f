/*
 * A writable extras bag that starts from a copy of another bag's entries. set then adds or
 * replaces entries, and get reads straight from its own map.
 */
package viewmodel;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        // Entries are copied once, so later changes to the source do not show up here, nor these
        // in the source.
        this(initialExtras.getExtras());
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
    }

    public MutableCreationExtras(Map<ExtraKey<?>, Object> initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        getExtras().putAll(initialExtras);
    }

    // Starts from the empty extras when bit 0 of the mask is set.
    public MutableCreationExtras(CreationExtras creationExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? CreationExtras.EmptyExtras.INSTANCE : creationExtras);
    }

    public MutableCreationExtras() {
        // Mask 1 makes the mask constructor swap this null for EmptyExtras, giving an empty start.
        this(null, 1, null);
    }

    @Override
    public <T> T get(ExtraKey<T> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (T) getExtras().get(key);
    }

    public final <T> void set(ExtraKey<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getExtras().put(key, value);
    }
}
