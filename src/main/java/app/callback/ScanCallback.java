package app.callback;

/**
 * Shows or hides the init button (RdModeController tells the screen to match its init flag).
 */
public interface ScanCallback {
    void showInitButton();

    void hideInitButton();
}
