/*
 * Sits between a capture view and a CaptureManager: view-side requests go to the manager with this
 * presenter as the finish listener, and each manager callback is relayed to the view while one is
 * attached. startCaptureSession notifies the view, rejects a null or empty request with the
 * empty-request error, and otherwise hands it to processCaptureRequest. close cancels and detaches
 * the view, after which callbacks are dropped.
 */
package device.capture;

import app.config.ErrorCodes;

import app.device.DeviceCaptureListener;
import app.device.DeviceInfo2;

import android.content.Context;

import com.jalravik.registerdeviceservice.models.EncryptedDataContainer;
import com.jalravik.registerdeviceservice.models.PidOptions;

import kotlin.jvm.internal.Intrinsics;

public final class CapturePresenter implements CaptureManager.CaptureFinishListener {
    /**
     * Not final because close sets it to null. Every relay checks it first, so callbacks arriving
     * after close do nothing.
     */
    private DeviceCaptureListener view;
    private final ErrorCodes errorCodes;
    private final CaptureManager captureManager;

    public CapturePresenter(DeviceCaptureListener view, CaptureManager captureManager) {
        Intrinsics.checkNotNullParameter(captureManager, "captureManager");
        this.view = view;
        this.captureManager = captureManager;
        // Taken once from the shared ErrorCodes instance and used only to look up the
        // empty-request message.
        this.errorCodes = ErrorCodes.Companion.getInstance();
    }

    @Override
    public void onResult(DeviceInfo2 deviceInfo, int result) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCaptureResult(deviceInfo, result);
        }
    }

    @Override
    public void onCompleted() {
        // Completion reaches the view as onCancel, the same call close makes.
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCancel();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage, PidOptions pidOptions) {
        // Manager errors reach the view through onCapture with code, message and options
        // unchanged.
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCapture(errorCode, errorMessage, pidOptions);
        }
    }

    @Override
    public void onMessage(String status) {
        // Status text goes to the view's onError, not to onCapture.
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onError(status);
        }
    }

    @Override
    public void onData(EncryptedDataContainer edc) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onEncryptedData(edc);
        }
    }

    @Override
    public void onValidated(PidOptions pidOptions) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onPidOptions(pidOptions);
        }
    }

    public final void startCapture(Context context, PidOptions pidOptions) {
        // A null context or pidOptions throws here before the manager is called.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNull(pidOptions);
        this.captureManager.startCapture(context, pidOptions, this);
    }

    public final void initialize(Context context) {
        this.captureManager.initializeDevice(context, this);
    }

    public final void reset() {
        // Clears the view's options by sending null to onPidOptions; the manager is not called.
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onPidOptions(null);
        }
    }

    public final void startCaptureSession(Context context, String requestXml) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onStart();
        }
        // Null and empty are treated alike and go through this presenter's own onError. For
        // example requestXml "" gives onStart, then onCapture(EMPTY_REQUEST_CODE, message, null),
        // and the manager is never called.
        if (requestXml == null || requestXml.length() == 0) {
            String errorCode = ErrorCodes.EMPTY_REQUEST_CODE;
            ErrorCodes errorCodes = this.errorCodes;
            Intrinsics.checkNotNull(errorCodes);
            String msg = errorCodes.getMessage(ErrorCodes.EMPTY_REQUEST_CODE);
            // If ErrorCodes has no message for the code, this throws rather than sending null.
            Intrinsics.checkNotNull(msg);
            onError(errorCode, msg, null);
            return;
        }
        // Checked only after the empty-request test, so a null context with an empty request still
        // reports the error.
        Intrinsics.checkNotNull(context);
        this.captureManager.processCaptureRequest(context, requestXml, this);
    }

    public final void retryCaptureSession(Context context, String requestXml) {
        // Same checks and handoff as startCaptureSession, except the view gets no onStart.
        if (requestXml == null || requestXml.length() == 0) {
            String errorCode = ErrorCodes.EMPTY_REQUEST_CODE;
            ErrorCodes errorCodes = this.errorCodes;
            Intrinsics.checkNotNull(errorCodes);
            String msg = errorCodes.getMessage(ErrorCodes.EMPTY_REQUEST_CODE);
            Intrinsics.checkNotNull(msg);
            onError(errorCode, msg, null);
            return;
        }
        Intrinsics.checkNotNull(context);
        this.captureManager.processCaptureRequest(context, requestXml, this);
    }

    public final void close() {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCancel();
        }
        // onCancel goes out before the view is dropped, and a second close finds it null and does
        // nothing. The manager gets no call here.
        this.view = null;
    }
}
