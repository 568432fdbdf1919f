package app.callback;

/**
 * Paired notifications for the start and end of a scan.
 */
public interface ScanCallback {
    void onStart();

    void onStop();
}
