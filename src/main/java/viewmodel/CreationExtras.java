/*
 * Base type for a keyed bag of extras: subclasses decide how get reads a key, while equality,
 * hashing and text all come from the shared map. EmptyExtras is a singleton whose get returns null
 * for every key.
 */
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CreationExtras {
    public static final Companion Companion = new Companion(null);

    public interface ExtraKey<T> {
    }

    public abstract <T> T get(ExtraKey<T> extraKey);

    private final Map<ExtraKey<?>, Object> extras = new LinkedHashMap();

    public final Map<ExtraKey<?>, Object> getExtras() {
        // Returns the live map rather than a copy; MutableCreationExtras reads and writes through
        // it.
        return this.extras;
    }

    public boolean equals(Object other) {
        // Only map contents are compared, so bags of different subclasses with the same entries
        // are equal.
        CreationExtras creationExtras = other instanceof CreationExtras ? (CreationExtras) other : null;
        if (creationExtras != null) {
            return Intrinsics.areEqual(this.extras, creationExtras.extras);
        }
        return false;
    }

    public int hashCode() {
        return this.extras.hashCode();
    }

    public String toString() {
        return "CreationExtras(extras=" + this.extras + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final class EmptyExtras extends CreationExtras {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override
        public <T> T get(ExtraKey<T> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return null;
        }
    }
}
