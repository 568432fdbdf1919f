package app.registration;

/**
 * Told by the registration client and the capture flow when the device is ready, when a capture
 * can start, and when the flow may proceed past a prompt.
 */
public interface RegistrationListener {
    void onDeviceReady();

    void onCaptureReady();

    void proceed();
}
