/*
 * Each method hands the implementer one MorphoSmartErrors value, a quality int or raw reply bytes,
 * and an implementer has to provide all twelve, since none has a default body.
 */
package com.jalravik.cbmIlvManager.ilv;

/**
 * What the library reports back to its caller while a command runs.
 */
public interface MorphoSmartLiteCallback {
    /**
     * USBHandler.send calls this with COMMUNICATION_ERROR when the sensor cannot be opened or the
     * bulk write sends fewer bytes than the request holds.
     */
    void onFailure(MorphoSmartErrors.Errors errors);

    void onPermissionRequired(MorphoSmartErrors.Errors errors);

    void onPermissionDenied(MorphoSmartErrors.Errors errors);

    void onPermissionGranted(MorphoSmartErrors.Response response);

    void onRDCaptureError(MorphoSmartErrors.Errors errors);

    void onCancelled(MorphoSmartErrors.Errors errors);

    void onMessages(MorphoSmartErrors.Messages messages);

    void onQualityResponse(int quality);

    void onLocked(MorphoSmartErrors.Response response);

    void onUnlocked(MorphoSmartErrors.Response response);

    void onRegistered(MorphoSmartErrors.Response response);

    void onResponse(byte[] bytes);
}
