/*
 * Stand-in for androidx.work.WorkerParameters (androidx.work cannot be had here): what a worker is
 * started with.
 */
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;

    public WorkerParameters(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
