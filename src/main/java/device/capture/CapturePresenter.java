package device.capture;

import app.config.ErrorCodes;

import app.device.DeviceCaptureListener;
import app.device.DeviceInfo2;

import android.content.Context;

import com.jalravik.registerdeviceservice.models.EncryptedDataContainer;
import com.jalravik.registerdeviceservice.models.PidOptions;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards capture-manager callbacks to the view; every callback is dropped while the view is
 * null.
 */
public final class CapturePresenter implements CaptureManager.CaptureFinishListener {
    private DeviceCaptureListener view;
    private final ErrorCodes encryptor;
    private final CaptureManager interacter;

    public CapturePresenter(DeviceCaptureListener view, CaptureManager captureInteracter) {
        Intrinsics.checkNotNullParameter(captureInteracter, "captureInteracter");
        this.view = view;
        this.interacter = captureInteracter;
        // Error messages for rejected requests come from the shared ErrorCodes instance.
        this.encryptor = ErrorCodes.Companion.getInstance();
    }

    @Override
    public void onResult(DeviceInfo2 captureResult, int pidVersion) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCaptureResult(captureResult, pidVersion);
        }
    }

    @Override
    public void onCompleted() {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCancel();
        }
    }

    @Override
    public void onError(String errorMessageTitle, String errorMessageStr, PidOptions buildPidOptions) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCapture(errorMessageTitle, errorMessageStr, buildPidOptions);
        }
    }

    @Override
    public void onMessage(String status) {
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
    public void onValidated(PidOptions buildPidOptions) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onPidOptions(buildPidOptions);
        }
    }

    public final void startCapture(Context context, PidOptions pidOptions) {
        // Both checks throw on null before the capture manager is reached.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNull(pidOptions);
        this.interacter.startCapture(context, pidOptions, this);
    }

    public final void initialize(Context context) {
        this.interacter.initializeDevice(context, this);
    }

    /**
     * Clears the view's PID options by passing null.
     */
    public final void reset() {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onPidOptions(null);
        }
    }

    /**
     * The view is told onStart first; a null or empty request then reports EMPTY_REQUEST_CODE
     * through onError and never reaches the capture manager.
     */
    public final void startCaptureSession(Context context, String strEnv) {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onStart();
        }
        if (strEnv == null || strEnv.length() == 0) {
            String errorCode = ErrorCodes.EMPTY_REQUEST_CODE;
            ErrorCodes errorCodes = this.encryptor;
            Intrinsics.checkNotNull(errorCodes);
            String msg = errorCodes.getMessage(ErrorCodes.EMPTY_REQUEST_CODE);
            Intrinsics.checkNotNull(msg);
            onError(errorCode, msg, null);
            return;
        }
        Intrinsics.checkNotNull(context);
        this.interacter.processCaptureRequest(context, strEnv, this);
    }

    /**
     * Same validation as startCaptureSession, but the view gets no onStart.
     */
    public final void retryCaptureSession(Context context, String strEnv) {
        if (strEnv == null || strEnv.length() == 0) {
            String errorCode = ErrorCodes.EMPTY_REQUEST_CODE;
            ErrorCodes errorCodes = this.encryptor;
            Intrinsics.checkNotNull(errorCodes);
            String msg = errorCodes.getMessage(ErrorCodes.EMPTY_REQUEST_CODE);
            Intrinsics.checkNotNull(msg);
            onError(errorCode, msg, null);
            return;
        }
        Intrinsics.checkNotNull(context);
        this.interacter.processCaptureRequest(context, strEnv, this);
    }

    public final void close() {
        DeviceCaptureListener deviceCaptureListener = this.view;
        if (deviceCaptureListener != null) {
            Intrinsics.checkNotNull(deviceCaptureListener);
            deviceCaptureListener.onCancel();
        }
        this.view = null;
    }
}
