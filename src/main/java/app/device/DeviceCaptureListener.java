/*
 * Callback interface for a device capture flow. It receives start, cancel and error events, the
 * capture request XML with its PidOptions, encrypted data, and a final DeviceInfo2 with a response
 * code.
 */
package app.device;

import com.jalravik.registerdeviceservice.models.EncryptedDataContainer;
import com.jalravik.registerdeviceservice.models.PidOptions;

public interface DeviceCaptureListener {
    void onCancel();

    void onCapture(String deviceInfoXml, String captureTypeXml, PidOptions pidOptions);

    void onCaptureResult(DeviceInfo2 deviceInfo, int responseCode);

    void onEncryptedData(EncryptedDataContainer data);

    void onError(String errMsg);

    void onPidOptions(PidOptions pidOptions);

    void onStart();
}
