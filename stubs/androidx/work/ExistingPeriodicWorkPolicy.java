/*
 * Stand-in for androidx.work.ExistingPeriodicWorkPolicy (androidx.work cannot be had here): what
 * to do when unique periodic work of the same name is already enqueued.
 */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP,
    UPDATE
}
