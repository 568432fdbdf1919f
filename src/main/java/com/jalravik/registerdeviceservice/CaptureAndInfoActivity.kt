/*
 * Handles one INFO or CAPTURE request per activity and ends it with a single result. onCreate
 * registers for USB status and either asks for sensor permission or initializes the presenter at
 * once, and onUsbStatus initializes again on any code but "11". onCaptureResult keeps the checked
 * device info and branches on the action, and onPidOptions keeps the parsed options and runs the
 * capture on a new thread. Results leave through reply, which runs on the UI thread and lets only
 * the first one through. The MorphoSmartLiteCallback methods only print their argument.
 */
package com.jalravik.registerdeviceservice

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.config.DeviceSettings
import app.config.ErrorCodes
import app.device.DeviceCaptureListener
import app.device.DeviceInfo2
import app.registration.RegistrationListener
import app.xml.XmlDeviceInfoSerializer
import app.xml.XmlObjectSerializer
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback
import com.jalravik.registerdeviceservice.models.DallaVanInfo
import com.jalravik.registerdeviceservice.models.EncryptedDataContainer
import com.jalravik.registerdeviceservice.models.InterfaceInfo
import com.jalravik.registerdeviceservice.models.PidData
import com.jalravik.registerdeviceservice.models.PidDataDeviceInfo
import com.jalravik.registerdeviceservice.models.PidDataEncData
import com.jalravik.registerdeviceservice.models.PidDataResponse
import com.jalravik.registerdeviceservice.models.PidDataSkey
import com.jalravik.registerdeviceservice.models.PidOptions
import device.capture.CaptureManager
import device.capture.CapturePresenter
import usb.UsbListener
import usb.UsbPermissionManager

/**
 * The capture service's start. A client app starts it with the INFO action, or with the CAPTURE
 * action and its PID options XML in PID_OPTIONS. The device is checked first (registration and
 * certificates); INFO then returns RD_SERVICE_INFO (status, and CaptureManager's result code as
 * info) and, for a ready device, DEVICE_INFO; CAPTURE validates the options, captures on a worker
 * thread and returns PID_DATA. The first reply of a request is the one returned.
 */
class CaptureAndInfoActivity : AppCompatActivity(), DeviceCaptureListener, MorphoSmartLiteCallback,
    RegistrationListener, UsbListener {

    private lateinit var presenter: CapturePresenter
    /**
     * Set by onPidOptions. onEncryptedData reads it with !!, so options must arrive before
     * encrypted data; replyPidData reads it with ?., so an error reply before then still goes out,
     * with type "X".
     */
    private var pidOptions: PidOptions? = null
    private var deviceInfo: DeviceInfo2? = null
    /**
     * False until onCaptureResult runs; onCapture sends nothing while it is false.
     */
    private var deviceChecked = false
    private var replied = false

    companion object {
        private const val CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE"
        private const val INFO = "in.gov.uidai.rdservice.fp.INFO"
        /**
         * Set in onCreate to the newest activity; null until the first one is created.
         */
        private var instance: CaptureAndInfoActivity? = null

        @JvmStatic
        fun getInstance(): CaptureAndInfoActivity? = instance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        DeviceSettings(this).setCaptureScreenOpen(true)
        // Built before the USB listener is registered below, because onUsbStatus calls
        // presenter.initialize and would otherwise reach the lateinit property unset.
        presenter = CapturePresenter(this, CaptureManager())
        val usbPermissionManager = UsbPermissionManager.getInstance(this)!!
        usbPermissionManager.register(this)
        // A sensor without permission is asked for it; the request goes on when it is given
        if (usbPermissionManager.getDeviceStatus() == 2) {
            usbPermissionManager.requestPermissions(this)
        } else {
            presenter.initialize(this)
        }
    }

    override fun onDestroy() {
        DeviceSettings(this).setCaptureScreenOpen(false)
        UsbPermissionManager.getInstance(this)!!.unregister()
        super.onDestroy()
    }

    override fun onUsbStatus(code: String, message: String) {
        // Any code but "11" runs initialize, so repeated status reports initialize again each
        // time.
        if (code != "11") presenter.initialize(this)
    }

    // Called by the lifecycle and by the presenter when a request's session starts
    override fun onStart() {
        super.onStart()
    }

    override fun onCaptureResult(deviceInfo: DeviceInfo2?, responseCode: Int) {
        this.deviceInfo = deviceInfo
        // Set before branching, because the not-ready branch reports through onCapture, which
        // replies only once deviceChecked is true.
        deviceChecked = true
        if (INFO == intent.action) {
            // Code 0 gives status READY with info "0"; code 3 gives NOTREADY with info "3".
            val status = DallaVanInfo(if (responseCode == 0) "READY" else "NOTREADY", responseCode.toString(),
                listOf(InterfaceInfo("CAPTURE", CAPTURE), InterfaceInfo("DEVICEINFO", INFO)))
            val result = Intent().putExtra("RD_SERVICE_INFO", XmlObjectSerializer().serialize("RDService", status))
            // Added whenever the check returned device info, whatever the code.
            if (deviceInfo != null) {
                result.putExtra("DEVICE_INFO", XmlDeviceInfoSerializer().serialize("DeviceInfo", pidDeviceInfo(deviceInfo)))
            }
            reply(result)
        } else if (responseCode == 0) {
            presenter.startCaptureSession(this, intent.getStringExtra("PID_OPTIONS"))
        } else {
            // 3: not ready or not registered; 8: an incompatible device
            val code = if (responseCode == 8) ErrorCodes.ERR_FIRMWARE else ErrorCodes.ERR_ENV
            // The !! throws if ErrorCodes has no message for the chosen code.
            onCapture(code, ErrorCodes.getInstance().getMessage(code)!!, null)
        }
    }

    override fun onPidOptions(pidOptionsObj: PidOptions?) {
        // A null result returns here without a reply.
        if (pidOptionsObj == null) return
        pidOptions = pidOptionsObj
        DeviceSettings(this).setCapturing(true)
        // Runs off the UI thread, so results can arrive on this worker; reply and onError post to
        // the UI thread for that reason.
        Thread { presenter.startCapture(this, pidOptionsObj) }.start()
    }

    override fun onEncryptedData(data: EncryptedDataContainer) {
        val option = pidOptions!!.pidOption
        replyPidData(PidDataResponse(data.errorCode, data.errorInfo, option.getfCount(), option.getfType(),
            option.getiCount(), option.getiType(), option.getpCount(), option.getpType(), data.minutiae, data.qScore), data)
    }

    // An error of the request or the capture: its code and message. Sensor errors while the
    // device is checked are left to the check's result.
    override fun onCapture(errorCode: String, errorMessage: String, options: PidOptions?) {
        // The empty container makes replyPidData fill every encrypted field with "" and take
        // device info from the check.
        if (deviceChecked) replyPidData(PidDataResponse(errorCode, errorMessage, null, null, null, null, null, null, null, null),
            EncryptedDataContainer())
    }

    // Finger guidance during the capture
    override fun onError(errMsg: String) {
        runOnUiThread { Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show() }
    }

    // UART mode ends the validation here
    override fun onCancel() {
        // Finishing without setResult gives the caller RESULT_CANCELED with no data, and replied
        // stays false.
        finish()
    }

    private fun replyPidData(response: PidDataResponse, data: EncryptedDataContainer) {
        // Format "1" gives type P; any other value, or no options at all, gives X.
        val type = if ("1" == pidOptions?.pidOption?.format) "P" else "X"
        // Device info from the capture data wins over the one from the check; each missing string
        // becomes "".
        val pidData = PidData(pidDeviceInfo(data.deviceInfo ?: deviceInfo), PidDataEncData(type, data.encryptedPid ?: ""),
            PidDataSkey(data.certificateIdentifier ?: "", data.sessionKey ?: ""), data.encryptedHMAC ?: "", response)
        reply(Intent().putExtra("PID_DATA", XmlObjectSerializer().serialize("PidData", pidData)))
    }

    /**
     * A null info yields six empty strings.
     */
    private fun pidDeviceInfo(info: DeviceInfo2?): PidDataDeviceInfo =
        PidDataDeviceInfo(info?.dc ?: "", info?.dpid ?: "", info?.mc ?: "", info?.mi ?: "", info?.rdsid ?: "",
            info?.rdsver ?: "", null)

    private fun reply(result: Intent) = runOnUiThread {
        // Checked and set on the UI thread, so two results posted from different threads cannot
        // both pass; later ones are dropped, and setCapturing(false) runs once.
        if (!replied) {
            replied = true
            DeviceSettings(this).setCapturing(false)
            setResult(RESULT_OK, result)
            finish()
        }
    }

    override fun onFailure(errors: MorphoSmartErrors.Errors) {
        // Library errors are printed only: nothing here replies or finishes, so the request's
        // outcome comes from the listener callbacks above.
        println(errors)
    }

    override fun onPermissionRequired(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onPermissionDenied(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onPermissionGranted(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onRDCaptureError(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onCancelled(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onMessages(messages: MorphoSmartErrors.Messages) {
        println(messages)
    }

    override fun onQualityResponse(quality: Int) {
        println(quality)
    }

    override fun onLocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onUnlocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onRegistered(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onResponse(bytes: ByteArray) {
        // Kotlin prints a ByteArray as its type and identity hash, not its contents.
        println(bytes)
    }

    override fun onDeviceReady() {
    }

    override fun onCaptureReady() {
    }

    override fun proceed() {
    }
}
