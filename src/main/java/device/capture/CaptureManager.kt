/*
 * Validates fingerprint capture requests, turns them into native capture options, runs the capture
 * through the ILVManager singleton and returns encrypted PID data or errors through a
 * CaptureFinishListener. The usual order is initializeDevice to report device readiness, then
 * processCaptureRequest to parse and validate the request XML, then startCapture to pick a capture
 * call, with deliverCaptureResult packing the result. processCaptureRequest sets errorCodes and
 * environment, which startCapture, buildPidOptions and deliverCaptureResult read later. Library
 * callbacks arrive on this object and reach the most recently stored listener through
 * handleCaptureError. Behaviour differs between the L1 build (application ID ending in
 * l1rdservice) and other builds.
 */
package device.capture

import app.config.DeviceSettings
import app.config.ErrorCodes
import app.config.FirmwareUtils as DallaVanHelper
import app.config.ReflectiveXmlWriter
import app.config.XmlObjectParser
import app.device.DeviceInfo2
import app.registration.LayoutResource
import app.registration.ResourceId
import app.lantanor.DeviceProfile
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.jalravik.cbmIlvManager.ILVManager
import com.jalravik.cbmIlvManager.enums.CommType
import com.jalravik.cbmIlvManager.enums.FfdLevelTypes
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback
import com.jalravik.cbmIlvManager.model.PidDataNative
import com.jalravik.cbmIlvManager.model.PidOptionsNative
import com.jalravik.cbmIlvManager.model.RegistrationInput
import com.jalravik.registerdeviceservice.BuildConfig
import com.jalravik.registerdeviceservice.CaptureAndInfoActivity
import com.jalravik.registerdeviceservice.ManagementClientActivity
import com.jalravik.registerdeviceservice.models.CustOpts
import com.jalravik.registerdeviceservice.models.CustomOptionParam
import com.jalravik.registerdeviceservice.models.Demo
import com.jalravik.registerdeviceservice.models.EncryptedDataContainer
import com.jalravik.registerdeviceservice.models.Pi
import com.jalravik.registerdeviceservice.models.PidOption
import com.jalravik.registerdeviceservice.models.PidOptions
import person.proto.PersonProto
import java.io.UnsupportedEncodingException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects

/**
 * Validates capture requests, captures fingerprint data from the connected device
 * through ILVManager and hands the encrypted PID data back to the caller.
 */

class CaptureManager() : MorphoSmartLiteCallback {

    /**
     * Message lookup used by the validators and by startCapture's firmware error branch, all
     * through !!; it stays null until processCaptureRequest assigns it.
     */
    private var errorCodes: ErrorCodes? = null
    /**
     * Environment chosen by processCaptureRequest from the request's top-level env or its option
     * env. buildPidOptions uses it for the service version and certificate type, and
     * deliverCaptureResult uses it for device info. It is null until a request has been processed.
     */
    private var environment: String? = null
    /**
     * Most recently stored listener. The library callbacks and the custom capture-mode validators
     * report through this field rather than through a listener parameter.
     */
    private var captureListener: CaptureManager.CaptureFinishListener? = null
    /**
     * Result of the latest capture. It is cleared before each synchronous capture, so a capture
     * call that throws leaves it null, and deliverCaptureResult then reports a PID generation
     * error.
     */
    private var pidData: PidDataNative? = null
    /**
     * Overwritten by almost every entry point. handleCaptureError dereferences it with !! when it
     * logs, so it must be set before library errors arrive.
     */
    private var appContext: Context? = null
    /**
     * Outcome of the attached-device support or compatibility check in initializeDevice.
     */
    private var isValid: Boolean = false
    /**
     * Comma-terminated list of quality values built by appendQualityScore. For example, raw
     * quality 128 adds "50,". Nothing in this class clears it.
     */
    private var qualityScores: String = ""
    /**
     * Reset to true at the start of each processCaptureRequest. Any failing validator sets it
     * false, and only a true value leads to onValidated or onCompleted.
     */
    private var validationPassed = true
    /**
     * Capture timeout in seconds, used by buildPidOptions when the request carries no usable
     * timeout.
     */
    private var timeoutSeconds = 10

    /**
     * The callback that will be used to give back the data to the caller (i.e. device service) when
     * the PID Data is perpared and ready or if an error occured.
     */
    interface CaptureFinishListener {
        /**
         * Receives initializeDevice's outcome: code 0 with device info when ready, 3 with null
         * when not ready or not registered, and 8 with null when an attached device is
         * incompatible.
         */
        fun onResult(deviceInfo: DeviceInfo2?, result:Int)
        fun onData(encPidData: EncryptedDataContainer)
        /**
         * pidOptions is null for errors that come from library callbacks and for requests that
         * fail to parse.
         */
        fun onError(errorCode: String, errorMessage: String, pidOptions: PidOptions?)
        fun onCompleted()
        /**
         * Called only when every validator passed and the device is not in UART mode. In UART mode
         * onCompleted is called instead.
         */
        fun onValidated(pidOpts: PidOptions?)
        /**
         * Receives library messages converted to text by onMessages.
         */
        fun onMessage(message: String)
    }

    /**
     * @param context Android context
     * @param listener The finish listener
     */
    fun initializeDevice(context: Context?, listener: CaptureFinishListener)
    {
        // The listener is stored before the checks below, which pass this object to the helper as
        // its callback, so any callback raised during the checks has a listener to reach.
        this.captureListener = listener
        this.appContext = context

        // With a USB device attached, the device must pass a support check and registration is
        // verified. Without one, only the stored ready flag decides the result.
        if (DallaVanHelper.isUsbDeviceAttached(context)) {
            // The L1 build checks with isSupportedDevice and other builds with
            // isCompatibleVersion; both receive this object as callback.
            isValid = if ("com.dramevik.l1rdservice".equals(BuildConfig.APPLICATION_ID,true)){
                DallaVanHelper.isSupportedDevice(context,this)
            } else {
                DallaVanHelper.isCompatibleVersion(context,this)
            }
            if (isValid) {
                // context!! throws for a null context. Ready here needs both the stored ready flag
                // and isDeviceRegistered, which requires a device code and six certificates.
                if (DeviceSettings(context!!).isDeviceReady() && isDeviceRegistered(context)) {
                    listener.onResult(buildDeviceInfo(context, null), 0)
                } else {
                    // The context must be a CaptureAndInfoActivity, or this cast throws
                    // ClassCastException before the listener hears anything.
                    DallaVanHelper.dismissProgressOnUi(context as CaptureAndInfoActivity)
                    listener.onResult(null, 3)
                }
            } else {
                // Incompatible device attached.
                listener.onResult(null, 8)
            }
            // Sent after the listener has been told the result, in every attached-device branch,
            // whether the device was valid or not.
            ILVManager.getInstance().notifyDevice(9)
        } else {
            // When no USB device is attached, registration is not queried; the ready flag alone
            // gives code 0 or 3.
            if (DeviceSettings(context!!).isDeviceReady()) {
                listener.onResult(buildDeviceInfo(context, null), 0)
            } else {
                listener.onResult(null, 3)
            }
        }

    }

    /**
     * Starts a fingerprint capture with the given PID options.
     * @param context Android context
     * @param listener The finish listener
     */
    fun startCapture(context: Context, pidOpts: PidOptions, listener: CaptureFinishListener) {
        // The communication type is set on the singleton before any capture call, so the later
        // capture uses UART or USB according to the stored setting.
        this.appContext = context
        val settings = DeviceSettings(context)
        if (DeviceSettings(context).isUartMode()) {
            ILVManager.getInstance().setCommType(CommType.UART)
        } else {
            ILVManager.getInstance().setCommType(CommType.USB)
        }
        // Stored so that library callbacks raised during this capture report to this listener.
        this.captureListener = listener
        if (DeviceSettings(context).isDeviceReady()) {
            // The gate differs by build. The L1 build trusts the last device error code through
            // isTimestampValid, and other builds check the firmware version needed for the
            // requested finger type.
            val canCapture = if ("com.dramevik.l1rdservice".equals(BuildConfig.APPLICATION_ID, true)) {
                isTimestampValid(context)
            } else {
                isFirmwareSupported(context, listener, pidOpts)
            }
            if (canCapture) {
                // This timestamp goes into the native options. deliverCaptureResult stamps a new
                // time later, so the two can differ by the length of the capture.
                val timestamp = getTimeStamp()
                // buildPidOptions runs outside the try below, so a NumberFormatException from a
                // non-numeric count or format escapes startCapture rather than becoming a PID
                // error.
                val pidOptionPli = buildPidOptions(context, pidOpts, timestamp)
                // The firmware age is read once and drives both the format-1 refusal and the
                // choice of capture call.
                val oldFirmware = isOldFirmware(context)
                // if device is loaded with old firmware and format is 1 in pidOptions , return error asking to upgrade
                if (oldFirmware && pidOpts.pidOption!!.format.equals("1", true) &&
                    !"com.dramevik.l1rdservice".equals(BuildConfig.APPLICATION_ID, true)) {
                    // The error goes back with the request's options, and no capture is attempted.
                    listener.onError(ErrorCodes.ERR_INVALID_VALUE,"Protobuf not supported Old firmwar. Please upgrade it.", pidOpts)
                    return
                }
                // Cleared so that a capture call that throws is delivered as a null result rather
                // than as the previous capture's data.
                pidData = null
                try {
                    // Capture choice: old firmware on a non-L1 build uses captureOld; the L1 build
                    // uses captureL1, or defers it to the expiry dialog; everything else uses
                    // capture. Each call passes this object as callback for errors and quality
                    // updates.
                    pidData = if (oldFirmware &&
                            !"com.dramevik.l1rdservice".equals(BuildConfig.APPLICATION_ID,true)){
                        ILVManager.getInstance().captureOld(context, this, pidOptionPli)
                    } else if("com.dramevik.l1rdservice".equals(BuildConfig.APPLICATION_ID,true)) {
                        // Example: a max timeout of 0 captures directly. A threshold of 5.0 with a
                        // max of 3 also captures directly, since 5.0 > 3. A threshold of 2.0 with
                        // a max of 3 goes on to the licence expiry check. A null setting throws
                        // here and ends as a PID error.
                        if (settings.getMaxTimeoutSeconds()!!.toInt() == 0 || (settings.getThresholdValue()!!.toFloat() >settings.getMaxTimeoutSeconds()!!.toInt()  )) {
                            ILVManager.getInstance().captureL1(context, this, pidOptionPli)
                        } else {
                            // When the expiry check is true, the capture moves to
                            // captureOnUiThread, and the result is delivered later from a worker
                            // thread. The context must then be an Activity.
                            if (DallaVanHelper.checkLicenseExpiry(context)) {
                                captureOnUiThread(context as Activity, pidOpts, pidOptionPli, listener)
                                // The early return stops the synchronous delivery below, because
                                // the dialog path delivers its own result once.
                                return
                            } else {
                                ILVManager.getInstance().captureL1(context, this, pidOptionPli)
                            }
                        }
                    } else {
                        ILVManager.getInstance().capture(context, this, pidOptionPli)
                    }
                } catch (rex: Exception) {
                }
                // Delivery is synchronous on this path. A null result, whether from a library
                // return or from an exception caught above, becomes "Error in Pid generation".
                deliverCaptureResult(context, pidOpts, pidData, listener)
            } else {
                // Timestamp not in sync with the management server, or firmware not supported
                if (BuildConfig.APPLICATION_ID.equals("com.dramevik.l1rdservice",true)){
                    // The L1 build opens the management client with the TIME_SYNC action and
                    // reports the error at once; this method does not retry the capture.
                    val intent = Intent(context, ManagementClientActivity::class.java)
                    intent.action = "android.intent.action.TIME_SYNC"
                    context.startActivity(intent)
                    listener.onError(
                        ErrorCodes.ERR_INVALID_VALUE,
                        "Management Client not synced with Management Server please refresh manually",pidOpts
                    )
                }else {
                    // errorCodes is only set in processCaptureRequest. This line relies on that method
                    // having run first on this instance.
                    listener.onError(ErrorCodes.ERR_FIRMWARE,errorCodes!!.getMessage(ErrorCodes.ERR_FIRMWARE), pidOpts)
                }
            }
        } else {
            // Device not ready
            DallaVanHelper.logMessage(context,"is-DEVICE-READY "+DeviceSettings(context).isDeviceReady())
            // isDeviceRegistered is called here only for the log line, and it queries the device
            // for its registration input and certificates.
            DallaVanHelper.logMessage(context,"isDeviceRegistered "+isDeviceRegistered(context))

            // Reported as an environment error together with the request's options, so the caller
            // can ask the user to reconnect the device or restart the app.
            listener.onError(
                ErrorCodes.ERR_ENV,
                "Device needs to be reinitialized, either please plug out and plugin the device or restart the app by click on the app icon",pidOpts
            )
        }
    }

    /**
     * Shows a non-cancelable expiry notice and starts captureL1 on a worker thread, either when OK
     * is pressed or after 30 seconds. Pressing OK dismisses the dialog, and the dismiss listener
     * removes the pending timer, so the capture starts only once. The result reaches the listener
     * from the worker thread through deliverCaptureResult.
     */
    private fun captureOnUiThread(
        context: Activity,
        pidOpts: PidOptions,
        pidOptionPli: PidOptionsNative,
        listener: CaptureFinishListener
    ) {
        // Stored so that library callbacks during the deferred capture can log through
        // handleCaptureError.
        this.appContext = context
        (context).runOnUiThread {
            // Create an AlertDialog
            val settings = DeviceSettings(context)
            // The layout is inflated without a parent and must contain the title, message, OK and
            // cancel views looked up below, or the casts fail.
            val dialogView = LayoutInflater.from(context).inflate(LayoutResource.expiry_dialog, null)
            val titleTextView = dialogView.findViewById<View>(ResourceId.title) as TextView
            val messageTextView = dialogView.findViewById<View>(ResourceId.message) as TextView
            val okButton = dialogView.findViewById<View>(ResourceId.okButton) as Button
            val cancelButton = dialogView.findViewById<View>(ResourceId.cancelButton) as Button
            // The cancel button is only hidden, so OK and the timer remain the only ways to
            // continue.
            cancelButton.visibility = View.INVISIBLE
            okButton.text = "OK"
            titleTextView.text = "Expiry"
            messageTextView.setTextColor(Color.parseColor("#FF0000"));
            // The message text comes from stored settings, so the dialog shows whatever expiry
            // text was last saved.
            messageTextView.text = settings.getExpiryMessage()
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setView(dialogView)
            val alertDialog = alertDialogBuilder.create()
            // Since the dialog cannot be cancelled by back press or outside touch, the dismiss
            // listener fires only from OK or from the timer's own dismiss.
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            // Set the dialog position to the bottom
            val window = alertDialog.window
            // window!! relies on create() having produced a window, which holds once the dialog
            // has been created.
            val wlp = window!!.attributes
            // Set the gravity to bottom
            wlp.gravity = Gravity.BOTTOM
            // Show the dialog
            alertDialog.show()
            // Handler to auto-continue after 30 seconds
            val handler = Handler()
            // This runnable is posted to the main looper, because the Handler is built inside
            // runOnUiThread. It dismisses the dialog, which also calls removeCallbacks on itself,
            // and that has no effect once it is running.
            val runnable = Runnable { // Continue with the capture if the user does not interact
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                }
                // The capture runs on a worker thread, as after OK
                Thread {
                    // pidData is written from the worker thread, so this shared field can change
                    // while another call on this instance is reading it.
                    pidData = ILVManager.getInstance().captureL1(context, this, pidOptionPli)
                    deliverCaptureResult(context, pidOpts, pidData, listener)
                }.start()
            }
            // Run the capture after 30 seconds (30000ms)
            handler.postDelayed(runnable, 30000)
            // Cancel the auto-continue if user dismisses manually
            alertDialog.setOnDismissListener { dialog -> handler.removeCallbacks(runnable) }
            // OK button click handling
            okButton.setOnClickListener { v: View? ->
                // Close the dialog if showing
                if (alertDialog.isShowing) {
                    // Dismissing here fires the dismiss listener, which removes the pending
                    // 30-second runnable before the worker thread starts.
                    alertDialog.dismiss()
                }
                // Perform the capture operation in a separate thread
                Thread {
                    // The capture runs off the UI thread because captureL1 blocks until the device
                    // answers; the listener therefore gets onData or onError on this worker
                    // thread.
                    pidData = ILVManager.getInstance().captureL1(context, this, pidOptionPli)
                    deliverCaptureResult(context, pidOpts, pidData, listener)
                }.start()
            }
        }
    }

    /**
     * Processes an incoming capture request XML message.
     * @param requestXml The XML string.
     * @param context Android context
     * @param listener The finish listener
     */
    fun processCaptureRequest(
        context: Context,
        requestXml: String?,
        listener: CaptureFinishListener
    ) {
        // errorCodes is set before the try, so the catch block below can still look up a message
        // when parsing fails.
        this.appContext = context
        this.errorCodes = ErrorCodes.getInstance()
        // Cleared for each request, so a failure from an earlier request does not block this one.
        this.validationPassed = true
        var pidOptions: PidOptions
        try {
            var xml = requestXml
            if (xml != null) {
                // Inserts a space after a quote that is directly followed by an attribute name and
                // "=". For example, fCount="1"fType="0" becomes fCount="1" fType="0", so the
                // parser sees two attributes.
                val regex = Regex("([\"'])(?=[a-zA-Z_]+\\=)")
                xml = regex.replace(xml, "$1 ")
            }
            // A null request throws at xml!!, and any parse failure ends in the catch below with
            // ERR_EXCEPTION and null options.
            pidOptions = XmlObjectParser.parse(xml!!, PidOptions::class.java) as PidOptions
            val pidOption = pidOptions.pidOption
            // Environment resolution, with top-level env and option env in that order: S/P gives
            // S, PP/P gives PP, P/S gives S, P/PP gives PP. Neither being P is an error. Otherwise
            // the top-level value is used, for example P/P gives P and I/P gives I.
            if (pidOptions.env.equals("S", true) && pidOptions.pidOption!!.env.equals("P", true)
            ) {
                this.environment = pidOptions.env
                this.validateEnv(context, listener, pidOptions, pidOptions.env)
            } else if (pidOptions.env.equals("PP", true) && pidOptions.pidOption!!.env.equals("P", true)
            ) {
                this.environment = pidOptions.env
                this.validateEnv(context, listener, pidOptions, pidOptions.env)
            } else if (pidOptions.env.equals("P", true) && pidOptions.pidOption!!.env.equals("S", true)
            ) {
                this.environment = pidOptions.pidOption!!.env
                this.validateEnv(context, listener, pidOptions, pidOptions.pidOption!!.env)
            } else if (pidOptions.env.equals("P", true) && pidOptions.pidOption!!.env.equals("PP", true)
            ) {
                this.environment = pidOptions.pidOption!!.env
                this.validateEnv(context, listener, pidOptions, pidOptions.pidOption!!.env)
            } else if (!pidOptions.env.equals("P", true) && !pidOptions.pidOption!!.env.equals("P", true)
            ) {
                // environment is left unchanged on this path, and the validators below still run,
                // so one bad request can produce several onError calls.
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_INVALID_VALUE, "Invalid value for env", pidOptions
                )
            } else {
                this.environment = pidOptions.env
                this.validateEnv(context, listener, pidOptions, pidOptions.env)
            }
            // Every validator runs regardless of earlier failures, and each reports its own error,
            // so the listener may see several errors for one request.
            this.validateFirmware(context, pidOptions, listener)
            this.validateVersion(pidOptions, listener)
            this.validateFormat(pidOption!!, pidOptions, listener)
            this.validatePidVersion(pidOption, pidOptions, listener)
            this.validateOtp(pidOption, pidOptions, listener)
            this.validateFingerCount(pidOption, pidOptions, listener)
            this.validateFingerType(pidOption, pidOptions, listener)
            this.validateCustomOptions(context, listener, pidOptions.customOption, pidOptions)
            this.validateFingerPositionCount(listener, pidOptions)
            this.validateDemographics(listener, pidOptions)
            // Only a request with no failures gets a success callback. UART mode ends with
            // onCompleted and USB mode with onValidated, which carries the parsed options.
            if (validationPassed && !DeviceSettings(context).isUartMode()) {
                listener.onValidated(pidOptions)
            } else if (validationPassed && DeviceSettings(context).isUartMode()) {
                listener.onCompleted()
            }
        } catch (e: java.lang.Exception) {
            // Any exception from parsing or validation, including a missing Opts element
            // dereferenced with !!, ends here with null options.
            listener.onError(ErrorCodes.ERR_EXCEPTION, errorCodes!!.getMessage(ErrorCodes.ERR_EXCEPTION), null)
        }
    }

    private fun validateEnv(
        context: Context,
        listener: CaptureFinishListener,
        pidOpts: PidOptions,
        env: String?
    ) {
        val settings = DeviceSettings(context)
        if (env != null && env.length != 0) {
            if (!env.equals("P", true) && !env.equals("PP", true) && !env.equals(
                    "S", true
                ) && !env.equals("I", true)
            ) {
                validationPassed = false
                listener.onError(ErrorCodes.ERR_INVALID_VALUE, "Invalid value for env", pidOpts)
            }
            if (!env.equals(settings.getEnvironment(), true) &&
                    (!env.equals("S", true) || !settings.getEnvironment().equals("I", true))) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_ENV,
                    "Env value passed is different from the current Configured environment for RD. " + this.errorCodes!!
                        .getMessage(ErrorCodes.ERR_ENV), pidOpts
                )
            }
        }
    }

    /**
     * Copies the validated request and stored settings into the native options used by the capture
     * call. With no pidOption, the options come back with their defaults. The timestamp passed in
     * is set last.
     */
    private fun buildPidOptions(
        context: Context,
        pidOpts: PidOptions,
        timeStamp: String
    ): PidOptionsNative {
        val deviceProfile = DeviceProfile.peekInstance()
        val pidOpt = PidOptionsNative()
        val pidOption = pidOpts.pidOption
        if (pidOption != null) {
            // The request's timeout is in milliseconds; without one, timeoutSeconds (10) is used.
            pidOpt.timeout = pidOption.timeout?.toIntOrNull()?.div(1000) ?: timeoutSeconds
            // The count must be numeric here, since toInt throws for text such as "" or "two".
            // Example: "2" gives 2.
            pidOpt.setfCount(pidOption.getfCount().toInt())
            // An empty or absent fType, which validation accepts, is 0.
            pidOpt.setfType(Objects.requireNonNull(pidOption.getfType()?.toIntOrNull() ?: 0))
            // Validation limits the format to "0" or "1", so this gives 0 or 1.
            pidOpt.format = pidOption.format.toInt()
            pidOpt.pidVersion = pidOption.pidVer
            // !! throws when DeviceProfile.peekInstance() returned null, so the profile must exist
            // before a capture.
            pidOpt.serviceId = deviceProfile!!.chipId
            // environment is null when processCaptureRequest has not run on this instance, and the
            // helpers below then fall back to their null cases.
            val env = environment
            applyExportImageType(pidOption, pidOpt)
            applyServiceVersion(env, pidOpt, deviceProfile)
            applySecurityLevel(context, pidOpt)
            // A missing wadh becomes an empty string rather than null.
            pidOpt.wrapperDataHash = pidOption.wadh ?: ""
            var fposh: MutableList<String>? = null
            // posh is split on commas, for example "A,B" gives two entries. It is passed with the
            // count to buildFingerTypes, and the resulting string is both sent to the device and
            // shown in the toast.
            if (pidOption.posh != null && pidOption.posh!!.isNotEmpty()) {
                fposh = pidOption.posh!!.split(",").toMutableList()
            }
            val fingerType = DallaVanHelper.buildFingerTypes(pidOption.getfCount().toInt(), fposh, false)
            pidOpt.fingersPosition = fingerType
            if (DeviceSettings(context).getEnvironment().equals(
                    "I",
                    true
                ) ||
                DeviceSettings(context).getEnvironment().equals(
                    "S",
                    true
                )
            ) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    showToast(
                        context,
                        fingerType
                    )
                })
            }
            applyDemographics(pidOption, pidOpts, pidOpt)
            applyOtp(pidOption, pidOpt)
            // Secure mode always selects certificate type "S"; otherwise the resolved environment
            // is used, which may be null.
            if (DeviceSettings(context).isSecureMode()) {
                pidOpt.uidaiCertificateType = "S"
            } else {
                pidOpt.uidaiCertificateType = env
            }
            applyBindingOptions(pidOpts, pidOpt)
            pidOpt.timeStamp = timeStamp
        }
        return pidOpt
    }

    /**
     * Applies BindingDiversification as text and BindingData decoded from Base64, but only when
     * the custom options hold at least two params. A request with a single BindingData param sets
     * nothing. Base64.decode throws IllegalArgumentException for malformed input.
     */
    private fun applyBindingOptions(
        pidOpts: PidOptions,
        pidOpt: PidOptionsNative,
    ) {
        if (pidOpts.customOption != null && pidOpts.customOption!!.param != null) {
            if (pidOpts.customOption!!.param!!.size >= 2) {
                for (i in pidOpts.customOption!!.param!!.indices) {
                    when (pidOpts.customOption!!.param!![i].name) {
                        "BindingDiversification" -> pidOpt.bindingDiversification =
                            pidOpts.customOption!!.param!![i].value

                        "BindingData" -> pidOpt.bindingData = Base64.decode(
                            (pidOpts.customOption!!.param!![i].value),
                            Base64.DEFAULT
                        )
                    }
                }
            }
        }
    }

    /**
     * fType 1 selects export image "01"; fType 2 selects "03" on the L1 build and "02" otherwise.
     * fType 0, an empty value or a non-numeric value leaves exportImage unset.
     */
    private fun applyExportImageType(
        pidOption: PidOption,
        pidOpt: PidOptionsNative,
    ) {
        if (pidOption.getfType() != null && pidOption.getfType().toIntOrNull() == 1) {
            pidOpt.exportImage = "01"
        }
        if (pidOption.getfType() != null && pidOption.getfType().toIntOrNull() == 2) {
            if (BuildConfig.APPLICATION_ID.equals("com.dramevik.l1rdservice",true)) {
                pidOpt.exportImage = "03"
            } else {
                pidOpt.exportImage = "02"
            }
        }
    }

    /**
     * Chooses the FFD security level. A non-empty primary setting is used when it equals one of
     * the four known levels. When the primary is empty and the configured environment is not P,
     * the secondary setting is tried the same way. When the primary is empty in environment P,
     * nothing is set. Unmatched values only log.
     */
    private fun applySecurityLevel(
        context: Context,
        pidOpt: PidOptionsNative,
    ) {
        val settings = DeviceSettings(context)
        if (settings.getFfdLevel() == null || settings.getFfdLevel()!!
                .isEmpty()
        ) {
            if (!settings.getEnvironment().equals(
                    "P",
                    true
                )
            ) {
                if (settings.getSecondaryFfdLevel() == null || settings.getSecondaryFfdLevel()!!
                        .isEmpty()
                ) {
                    DallaVanHelper.logMessage(context, "3.No Time to Device")
                    return
                }
                // Each matching branch returns, so the else attached to the CRITICAL check is
                // reached only when the secondary value matches none of the four levels.
                if (settings.getSecondaryFfdLevel() == FfdLevelTypes.LOW.ffdLevelTypes) {
                    pidOpt.ffdSecurityLevel = (FfdLevelTypes.LOW.ffdLevelTypes)
                    DallaVanHelper.logMessage(
                        context,
                        "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS"
                    )
                    return
                }
                if (settings.getSecondaryFfdLevel() == FfdLevelTypes.MEDIUM.ffdLevelTypes) {
                    pidOpt.ffdSecurityLevel = (FfdLevelTypes.MEDIUM.ffdLevelTypes)
                    DallaVanHelper.logMessage(
                        context,
                        "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS"
                    )
                    return
                }
                if (settings.getSecondaryFfdLevel() == FfdLevelTypes.HIGH.ffdLevelTypes) {
                    pidOpt.ffdSecurityLevel = (FfdLevelTypes.HIGH.ffdLevelTypes)
                    DallaVanHelper.logMessage(
                        context,
                        "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS"
                    )
                    return
                }
                if (settings.getSecondaryFfdLevel() == FfdLevelTypes.CRITICAL.ffdLevelTypes) {
                    pidOpt.ffdSecurityLevel = (FfdLevelTypes.CRITICAL.ffdLevelTypes)
                    DallaVanHelper.logMessage(
                        context,
                        "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS"
                    )
                    return
                } else {
                    DallaVanHelper.logMessage(context, "2.No Time to Device")
                }
                return
            } else {
                DallaVanHelper.logMessage(context, "3.No Time to Device")
            }
        } else {
            // The primary setting is compared against each level in turn, and a value outside the
            // four only logs.
            if (settings.getFfdLevel() == FfdLevelTypes.LOW.ffdLevelTypes) {
                pidOpt.ffdSecurityLevel = (FfdLevelTypes.LOW.ffdLevelTypes)
                DallaVanHelper.logMessage(context, "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS")
            } else if (settings.getFfdLevel() == FfdLevelTypes.MEDIUM.ffdLevelTypes) {
                pidOpt.ffdSecurityLevel = (FfdLevelTypes.MEDIUM.ffdLevelTypes)
                DallaVanHelper.logMessage(context, "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS")
            } else if (settings.getFfdLevel() == FfdLevelTypes.HIGH.ffdLevelTypes) {
                pidOpt.ffdSecurityLevel = (FfdLevelTypes.HIGH.ffdLevelTypes)
                DallaVanHelper.logMessage(context, "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS")
            } else if (settings.getFfdLevel() == FfdLevelTypes.CRITICAL.ffdLevelTypes) {
                pidOpt.ffdSecurityLevel = (FfdLevelTypes.CRITICAL.ffdLevelTypes)
                DallaVanHelper.logMessage(context, "Ftime:" + pidOpt.ffdSecurityLevel + "000 MS")
            } else {
                DallaVanHelper.logMessage(context, "1.No Time to Device")
            }
        }
    }

    private fun applyServiceVersion(
        env: String?,
        pidOpt: PidOptionsNative,
        deviceProfile: DeviceProfile
    ) {
        if (env == null || env.length == 0) {
            pidOpt.serviceVersion = (deviceProfile.releaseVersion)
        } else if (env.equals(
                "P",
                true
            )
        ) {
            pidOpt.serviceVersion = (deviceProfile.releaseVersion)
        } else if (env.equals(
                "PP",
                true
            )
        ) {
            pidOpt.serviceVersion = (deviceProfile.apiVersion)
        } else if (env.equals(
                "S",
                true
            )
        ) {
            pidOpt.serviceVersion = (deviceProfile.firmwareVersion)
        } else if (env.equals(
                "I",
                true
            )
        ) {
            pidOpt.serviceVersion = (deviceProfile.firmwareVersion)
        }
    }

    /**
     * With format 0, the Demo element is written as XML text under the root "Demo", and any writer
     * failure gives an empty string. With format 1, protobuf bytes are used. Other formats and
     * requests without demographics leave demographicInfo unset.
     */
    private fun applyDemographics(
        pidOption: PidOption,
        pidOpts: PidOptions,
        pidOpt: PidOptionsNative,
    ) {
        if (pidOpts.pidDemoOption != null) {
            if (pidOption.format.equals("0", true)) {
                try {
                    val demoXml =
                        ReflectiveXmlWriter().toXml("Demo", pidOpts.pidDemoOption!!)
                    pidOpt.demographicInfo = (demoXml)
                } catch (e: Exception) {
                    pidOpt.demographicInfo = ("")
                }
            } else if (pidOption.format.equals("1", true)) {
                applyDemoProtoInfo(pidOpts, pidOpt)
            }
        }
    }

    /**
     * buildDemographics returns null when the request has no Pa, Pfa or Pi block, and
     * demographicInfo then stays unset. Otherwise the serialized message bytes are carried as a
     * string decoded from UTF-8.
     */
    private fun applyDemoProtoInfo(pidOpts: PidOptions, pidOpt: PidOptionsNative) {
        val bundle2 = buildDemographics(pidOpts.pidDemoOption)
        if (bundle2 != null) {
            val finished = bundle2.build()
            try {
                pidOpt.demographicInfo = (finished.toByteString().toString("UTF-8"))
            } catch (e3: UnsupportedEncodingException) {
                pidOpt.demographicInfo = ("")
            }
        }
    }

    /**
     * An OTP is sent in the request's format. Example: with format 0, "123456" becomes <Pv
     * otp="123456"/>. With format 1, it becomes a Pin message whose label is the OTP, carried as a
     * UTF-8 decoded string. A null or empty OTP leaves pinValue unset.
     */
    private fun applyOtp(pidOption: PidOption, pidOpt: PidOptionsNative) {
        if (pidOption.otp != null && pidOption.otp!!.isNotEmpty()) {
            if (pidOption.format.equals("0", true)) {
                pidOpt.pinValue = "<Pv otp=\"" + pidOption.otp + "\"/>"
            }
            if (pidOption.format.equals("1", true)) {
                val pin = PersonProto.Pin.newBuilder()
                pin.setLabel(pidOption.otp)
                val pinBytes = pin.build()
                try {
                    pidOpt.pinValue = (pinBytes.toByteString().toString("UTF-8"))
                } catch (e3: UnsupportedEncodingException) {
                    Log.v("", "")
                }
            }
        }
    }

    /**
     * A numeric count passes in the range 1 to 10. A count of 0 gets "Please send at least one
     * finger count", and any other value gets the generic message. With fType 1 or 2, the count
     * must also be 1 or 2. Example: fCount 5 with fType 2 reports one type error. fCount 12 with
     * fType 1 reports a type error and then a range error.
     */
    private fun validateFingerCount(
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pidOption.getfCount().isNullOrEmpty()) {
            listener.onError(
                ErrorCodes.ERR_FINGER_COUNT,
                errorCodes!!.getMessage(ErrorCodes.ERR_FINGER_COUNT), pidOpts
            )
        }
        // The pattern accepts any text containing a digit, and the toInt below then parses the
        // whole string, so "7" gives 7.
        if (Regex(".*[0-9].*").matches(pidOption.getfCount()!!)) {
            val fCount = pidOption.getfCount()!!.toInt()
            if (!pidOption.getfType().isNullOrEmpty()) {
                // The type checks run before the range check, so a count inside 1 to 10 can still
                // fail when the finger type is 1 or 2.
                this.validateFingerCountForType2(fCount, pidOption, pidOpts, listener)
                this.validateFingerCountForType1(fCount, pidOption, pidOpts, listener)
            }
            if (fCount >= 1 && fCount <= 10) {
                return
            }
            if (fCount == 0) {
                listener.onError(
                    ErrorCodes.ERR_FINGER_COUNT, "Please send at least one finger count", pidOpts
                )
            } else {
                listener.onError(
                    ErrorCodes.ERR_FINGER_COUNT,
                    errorCodes!!.getMessage(ErrorCodes.ERR_FINGER_COUNT), pidOpts
                )
            }
            validationPassed = false
        } else {
            listener.onError(
                ErrorCodes.ERR_FINGER_COUNT, "Please send at least one finger count", pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * Applies only when fType is "1". Counts of 1 or 2 pass, while 0 or 3 report ERR_FINGER_COUNT
     * and clear validationPassed.
     */
    private fun validateFingerCountForType1(
        fCount: Int,
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pidOption.getfType().equals("1", true) && (fCount < 1 || fCount > 2)) {
            listener.onError(
                ErrorCodes.ERR_FINGER_COUNT, errorCodes!!.getMessage(ErrorCodes.ERR_FINGER_COUNT), pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * Applies only when fType is "2". Example: fCount 3 fails with the generic finger count
     * message.
     */
    private fun validateFingerCountForType2(
        fCount: Int,
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pidOption.getfType().equals("2", true) && (fCount < 1 || fCount > 2)) {
            listener.onError(
                ErrorCodes.ERR_FINGER_COUNT, errorCodes!!.getMessage(ErrorCodes.ERR_FINGER_COUNT), pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * The format must be exactly "0" or "1". Null, empty and any other value all report
     * ERR_FORMAT.
     */
    private fun validateFormat(
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if ((pidOption.format == null) || (pidOption.format!!.isEmpty())) {
            listener.onError(
                ErrorCodes.ERR_FORMAT, errorCodes!!.getMessage(ErrorCodes.ERR_FORMAT), pidOpts
            )
            validationPassed = false
        } else if (!pidOption.format.equals("0", true) &&
                !pidOption.format.equals(
                    "1",
                    true
                )
        ) {
            listener.onError(
                ErrorCodes.ERR_FORMAT, errorCodes!!.getMessage(ErrorCodes.ERR_FORMAT), pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * Only pidVer "2.0" passes. A missing value and a different value report the same
     * ERR_PID_VERSION message.
     */
    private fun validatePidVersion(
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if ((pidOption.pidVer == null) || (pidOption.pidVer!!.isEmpty())) {
            listener.onError(
                ErrorCodes.ERR_PID_VERSION,
                errorCodes!!.getMessage(ErrorCodes.ERR_PID_VERSION), pidOpts
            )
            validationPassed = false
        } else if (!pidOption.pidVer.equals("2.0", true)) {
            listener.onError(
                ErrorCodes.ERR_PID_VERSION,
                errorCodes!!.getMessage(ErrorCodes.ERR_PID_VERSION), pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * An absent or empty fType is accepted, and buildPidOptions then treats it as 0. A non-empty
     * value must be "0", "1" or "2".
     */
    private fun validateFingerType(
        pidOption: PidOption,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pidOption.getfType() != null && pidOption.getfType().isNotEmpty() && !pidOption.getfType().equals(
                "0",
                true
            ) &&
            !pidOption.getfType().equals(
                "1",
                true
            ) &&
            !pidOption.getfType().equals(
                "2", true
            )
        ) {
            listener.onError(
                ErrorCodes.ERR_FINGER_TYPE,
                errorCodes!!.getMessage(ErrorCodes.ERR_FINGER_TYPE), pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * posh may list at most 10 comma-separated entries. Example: "A,B" passes, while 11 entries
     * fail with ERR_POSH. Empty items between commas count as entries.
     */
    private fun validateFingerPositionCount(
        listener: CaptureFinishListener,
        pidOpts: PidOptions
    ) {
        if (pidOpts.pidOption!!.posh != null && pidOpts.pidOption!!.posh!!.isNotEmpty()) {
            if (pidOpts.pidOption!!.posh!!.split(",").toMutableList().size > 10
            ) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_POSH, errorCodes!!.getMessage(ErrorCodes.ERR_POSH), pidOpts
                )
            }
        }
    }

    /**
     * Runs the firmware check only in the build whose application ID ends in
     * registerdeviceservice. Other builds check firmware later, in startCapture.
     */
    private fun validateFirmware(
        context: Context,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        appContext = context
        if (BuildConfig.APPLICATION_ID.equals("com.jalravik.registerdeviceservice",true)) {
            if (!isFirmwareSupported(context, listener, pidOpts)) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_FIRMWARE, errorCodes!!.getMessage(ErrorCodes.ERR_FIRMWARE),pidOpts
                )
            }
        }
    }

    /**
     * A present OTP must be exactly six digits, because matches covers the whole string. "123456"
     * passes, while "12345" and "12345a" fail. A null or empty OTP passes.
     */
    private fun validateOtp(pidOption: PidOption, pidOpts: PidOptions, listener: CaptureFinishListener) {
        if (pidOption.otp != null && pidOption.otp!!.isNotEmpty() && !Regex("\\d{6}").matches(
                pidOption.otp!!)) {
            listener.onError(
                ErrorCodes.ERR_INVALID_VALUE, "Invalid value for OTP", pidOpts
            )
            validationPassed = false
        }
    }

    /**
     * The top-level ver must be "1.0". Failures are reported under the PID version error code.
     */
    private fun validateVersion(pidOpts: PidOptions, listener: CaptureFinishListener) {
        if ((pidOpts.ver == null) || (pidOpts.ver!!.isEmpty())) {
            validationPassed = false
            listener.onError(
                ErrorCodes.ERR_PID_VERSION,
                errorCodes!!.getMessage(ErrorCodes.ERR_PID_VERSION), pidOpts
            )
        } else if (!pidOpts.ver.equals("1.0", true)) {
            validationPassed = false
            listener.onError(
                ErrorCodes.ERR_PID_VERSION, errorCodes!!.getMessage(ErrorCodes.ERR_PID_VERSION), pidOpts
            )
        }
    }

    /**
     * Checks the Demo language with isSupportedLanguage and then checks only the Pi block. Pa and
     * Pfa blocks are not checked by this method.
     */
    private fun validateDemographics(
        listener: CaptureFinishListener,
        pidOpts: PidOptions
    ) {
        if (pidOpts.pidDemoOption != null) {
            if (pidOpts.pidDemoOption!!.lang != null) {
                if (!DallaVanHelper.isSupportedLanguage(pidOpts.pidDemoOption!!.lang!!)) {
                    validationPassed = false
                    listener.onError(
                        ErrorCodes.ERR_DEMO,
                        errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                    )
                }
            }
            if (pidOpts.pidDemoOption!!.piDemoOptionInfo != null) {
                validateMs(pidOpts.pidDemoOption!!.piDemoOptionInfo!!, pidOpts, listener)
                validateMv(pidOpts.pidDemoOption!!.piDemoOptionInfo!!, pidOpts, listener)
                validateDemoNames(
                    pidOpts.pidDemoOption!!.piDemoOptionInfo!!, pidOpts.pidDemoOption!!, pidOpts, listener
                )
                validateLmv(pidOpts.pidDemoOption!!.piDemoOptionInfo!!, pidOpts, listener)
                validateGender(pidOpts.pidDemoOption!!.piDemoOptionInfo!!, pidOpts, listener)
            }
        }
    }

    /**
     * ms "E" passes, ms "P" makes mv be checked again, and any other value fails. With ms P, mv is
     * checked both here and by validateMv, so an out-of-range mv reports the error twice.
     */
    private fun validateMs(pi: Pi, pidOpts: PidOptions, listener: CaptureFinishListener) {
        if (pi.ms != null) {
            if (pi.ms.equals("P", true)) {
                validateMvInPrimaryMode(pi, pidOpts, listener)
            } else if (!pi.ms.equals("E", true)) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                )
            }
        }
    }

    /**
     * lmv must be an integer from 1 to 100. Values such as "0", "101" or "abc" all report
     * ERR_DEMO, the last one through NumberFormatException.
     */
    private fun validateLmv(pi: Pi, pidOpts: PidOptions, listener: CaptureFinishListener) {
        if (pi.lmv != null) {
            try {
                val lmv = pi.lmv!!.toInt()
                if (lmv < 1 || lmv > 100) {
                    validationPassed = false
                    listener.onError(
                        ErrorCodes.ERR_DEMO,
                        errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                    )
                }
            } catch (e: NumberFormatException) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                )
            }
        }
    }

    /**
     * Gender must be M, F or T, ignoring case. Any other non-null value reports ERR_DEMO.
     */
    private fun validateGender(pi: Pi, pidOpts: PidOptions, listener: CaptureFinishListener) {
        if (pi.gender != null) {
            val gender = pi.gender
            if (!gender.equals("M", true) && !gender.equals("F", true) &&
                !gender.equals(
                    "T", true
                )
            ) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                )
            }
        }
    }

    /**
     * mv must be an integer from 1 to 100, and a non-numeric value reports the same error as an
     * out-of-range one.
     */
    private fun validateMv(pi: Pi, pidOpts: PidOptions, listener: CaptureFinishListener) {
        if (pi.mv != null) {
            try {
                val mv = pi.mv!!.toInt()
                if (mv < 1 || mv > 100) {
                    validationPassed = false
                    listener.onError(
                        ErrorCodes.ERR_DEMO,
                        errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                    )
                }
            } catch (e: NumberFormatException) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                )
            }
        }
    }

    /**
     * Applies the same 1 to 100 rule as validateMv. It is reached only when ms is P.
     */
    private fun validateMvInPrimaryMode(
        pi: Pi,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pi.mv != null) {
            try {
                val mv = pi.mv!!.toInt()
                if (mv < 1 || mv > 100) {
                    validationPassed = false
                    listener.onError(
                        ErrorCodes.ERR_DEMO,
                        errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                    )
                }
            } catch (e: NumberFormatException) {
                validationPassed = false
                listener.onError(
                    ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
                )
            }
        }
    }

    /**
     * A name longer than 60 characters fails, so 61 characters report ERR_DEMO. A local-language
     * lname is accepted only when the Demo element also gives lang.
     */
    private fun validateDemoNames(
        pi: Pi,
        piDemo: Demo,
        pidOpts: PidOptions,
        listener: CaptureFinishListener
    ) {
        if (pi.name != null && pi.name!!.length > 60) {
            validationPassed = false
            listener.onError(
                ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
            )
        }
        if ((pi.lname != null) && (piDemo.lang == null)) {
            validationPassed = false
            listener.onError(
                ErrorCodes.ERR_DEMO, errorCodes!!.getMessage(ErrorCodes.ERR_DEMO), pidOpts
            )
        }
    }

    /**
     * Capture-mode params are checked only when no USB device is attached and the custom options
     * hold at least one param. Errors go through the captureListener field, not the listener
     * passed here.
     */
    fun validateCustomOptions(
        context: Context, captureListener: CaptureFinishListener,
        customOpts: CustOpts?, pidOpts: PidOptions
    ) {
        if (!DallaVanHelper.isUsbDeviceAttached(context) && (customOpts != null) && (customOpts.param != null) && customOpts.param!!.size != 0) {
            validateCaptureModes(pidOpts, customOpts)
        }
    }

    /**
     * Mode checks run only when the params contain bt_capture with value Y or y, found through
     * contains and so through CustomOptionParam's equals. Every param is then checked for both
     * mode names.
     */
    private fun validateCaptureModes(pidOpts: PidOptions, customOpts: CustOpts) {
        if (customOpts.param!!.contains(CustomOptionParam("bt_capture", "Y")) ||
            customOpts.param!!.contains(
                CustomOptionParam("bt_capture", "y")
            )
        ) {
            for (param in customOpts.param!!) {
                validateModeAfterCapture(param, pidOpts)
                validateModeBeforeCapture(param, pidOpts)
            }
        }
    }

    /**
     * mode_before_capture must be exactly "2", and anything else reports code "1000".
     */
    private fun validateModeBeforeCapture(param: CustomOptionParam, pidOpts: PidOptions?) {
        if (param.name.equals("mode_before_capture", true)) {
            if (!param.value.equals("2", ignoreCase = false)) {
                validationPassed = false
                captureListener!!.onError(
                    "1000", "Invalid value for mode_before_capture",
                    pidOpts
                )
            }
        }
    }

    /**
     * mode_after_capture must be "1" or "2", and anything else reports code "1001".
     */
    private fun validateModeAfterCapture(param: CustomOptionParam, pidOpts: PidOptions?) {
        if (param.name.equals("mode_after_capture", true)) {
            if (!param.value.equals("1", ignoreCase = false)
                && !param.value.equals("2", ignoreCase = false)
            ) {
                validationPassed = false
                captureListener!!.onError(
                    "1001", "Invalid value for mode_after_capture",
                    pidOpts
                )
            }
        }
    }

    /**
     * Packs a capture result into the container handed to onData. certifExpDate becomes
     * certificateIdentifier, imgData becomes encryptedPid, nmPoints becomes minutiae, and skey
     * becomes sessionKey. Device info is rebuilt for the resolved environment, and a fresh
     * timestamp is added. On the dialog path this runs on a worker thread.
     */
    private fun deliverCaptureResult(
        context: Context,
        pidOpts: PidOptions,
        pidData: PidDataNative?,
        listener: CaptureFinishListener
    ) {
        appContext = context
        val encPidData = EncryptedDataContainer()
        if (pidData != null) {
            encPidData.deviceInfo = buildDeviceInfo(context, environment)
            encPidData.certificateIdentifier = pidData.certifExpDate
            encPidData.encryptedHMAC = pidData.hmac
            encPidData.encryptedPid = pidData.imgData
            encPidData.errorCode = "0"
            encPidData.errorInfo = "Pid generated successfully"
            encPidData.minutiae = pidData.nmPoints
            encPidData.pidTimeStamp = getTimeStamp()
            encPidData.sessionKey = pidData.skey
            encPidData.qScore = pidData.getqScore()
            listener.onData(encPidData)
        } else {
            listener.onError(
                ErrorCodes.ERR_INVALID_VALUE, "Error in Pid generation", pidOpts
            )
        }
    }

    /**
     * Capture errors, cancellation, permission required or denied, and general failures all go
     * through handleCaptureError.
     */
    override fun onRDCaptureError(errors: MorphoSmartErrors.Errors) {
        handleCaptureError(errors)
    }

    override fun onCancelled(errors: MorphoSmartErrors.Errors) {
        handleCaptureError(errors)
    }

    /**
     * Permission, response, lock, unlock and registration callbacks are only printed to standard
     * output and do not reach the listener.
     */
    override fun onPermissionGranted(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onResponse(bytes: ByteArray) {
        println(bytes)
    }

    override fun onUnlocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onLocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onPermissionRequired(errors: MorphoSmartErrors.Errors) {
        handleCaptureError(errors)
    }

    override fun onFailure(errors: MorphoSmartErrors.Errors) {
        handleCaptureError(errors)
    }

    override fun onPermissionDenied(errors: MorphoSmartErrors.Errors) {
        handleCaptureError(errors)
    }

    /**
     * Each quality update is added to qualityScores.
     */
    override fun onQualityResponse(quality: Int) {
        appendQualityScore(quality)
    }

    /**
     * captureListener!! throws if a message arrives before any entry point has stored a listener.
     */
    override fun onMessages(messages: MorphoSmartErrors.Messages) {
        captureListener!!.onMessage(messages.toString())
    }

    override fun onRegistered(response: MorphoSmartErrors.Response) {
        println(response)
    }

    /**
     * Positive values are scaled from 0–255 to 0–100 with integer division. Example: 128 gives
     * 12800 / 255 = 50, added as "50,", and 255 gives "100,". Zero or negative values are added
     * unscaled, for example "-1,".
     */
    private fun appendQualityScore(quality: Int) {
        if (quality > 0) {
            qualityScores += (quality * 100 / 255).toString() + ","
        } else {
            qualityScores += "$quality,"
        }
    }

    /**
     * Handles errors occured during capture and sends appropriate error codes to the caller.
     * @param errors Error code received from the library.
     */
    private fun handleCaptureError(errors: MorphoSmartErrors.Errors) {
        // Errors with no stored listener are dropped. Permission and communication errors map to
        // ERR_USB and timeouts to ERR_TIMEOUT. Finger-quality statuses and ILV_ERROR map to
        // ERR_CAPTURE after logging. Every report carries null options, and the logging branches
        // need appContext to be set.
        if (captureListener != null) {
            if (errors == MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED) {
                captureListener!!.onError(
                    ErrorCodes.ERR_USB, "Give permission to take fingerprint", null
                )

            }
            else if (errors == MorphoSmartErrors.Errors.COMMUNICATION_ERROR) {
                captureListener!!.onError(
                    ErrorCodes.ERR_USB, "Please replugged the fingerprint and try again", null
                )
            } else if (errors == MorphoSmartErrors.Errors.ILV_ERROR_TIMEOUT) {
                captureListener!!.onError(
                    ErrorCodes.ERR_TIMEOUT, "Capture Timed out", null
                )
            } else if (errors == MorphoSmartErrors.Errors.ILVSTS_FFD ||
                errors == MorphoSmartErrors.Errors.ILVSTS_MOIST_FINGER ||
                errors == MorphoSmartErrors.Errors.ILVSTS_MOVED_FINGER ||
                errors == MorphoSmartErrors.Errors.ILVSTS_INVALID_FINGER ||
                errors == MorphoSmartErrors.Errors.ILVSTS_SATURED_FINGER
            ) {
                // The log carries the library's code for the finger-quality status, while the
                // caller gets only the generic "Capture failed." text.
                DallaVanHelper.logMessage(
                    appContext!!,
                    "Capture failed " + ILVManager.getInstance().ffdErrorCode(errors.toString())
                )
                captureListener!!.onError(
                    ErrorCodes.ERR_CAPTURE, "Capture failed.", null
                )
            } else if (errors == MorphoSmartErrors.Errors.ILV_ERROR) {
                DallaVanHelper.logMessage(appContext!!, "Capture failed. Finger not detected")
                captureListener!!.onError(
                    ErrorCodes.ERR_CAPTURE, "Capture failed", null
                )
            } else {
                DallaVanHelper.logMessage(appContext!!, "Capture failed $errors")
                captureListener!!.onError(
                    ErrorCodes.ERR_CAPTURE, "Capture failed", null
                )
            }
        }
    }

    private fun isOldFirmware(context: Context): Boolean {
        ILVManager(context, this)
        // The version must be stored, since !! throws otherwise. Splitting on dots turns "02.01.c"
        // into ["02", "01", "c"].
        val version = DeviceSettings(context).getFirmwareVersion()!!
        val versionSplit = Regex("[.]").split(version, 0).toTypedArray()
        val firmwareType = DeviceSettings(context).getFirmwareType()
        // For firmware type 0, the version is old when its second part is "00" or lower as a
        // string. "05.00.a" is old and "05.01.a" is not, and the version needs at least two parts.
        return if (firmwareType == 0) {
            versionSplit[1] <= "00"
        } else if (firmwareType == 1) {
            // Firmware type 1 is old below "02.02.b", comparing the three parts in turn as strings,
            // so the version needs three dot-separated parts. "01.05.c" and "02.01.c" are old;
            // "02.02.c" and "02.03.a" are not. Any other firmware type is never treated as old.
            versionSplit[0] < "02" || versionSplit[0] == "02" && (versionSplit[1] < "02" || versionSplit[1] == "02" && versionSplit[2] < "b")
        } else false
    }

    /**
     * A device counts as registered only when the registration input has a device code, the
     * device, provider and device-level certificates are present, and the production,
     * pre-production and staging certificates are all present. Any exception gives false. The L1
     * build reads its registration input with getRegistrationInput and other builds with
     * getRegistrationInputL0H.
     */
    fun isDeviceRegistered(context: Context?): Boolean {
        var isDeviceRegistered = false
        try {
            appContext = context
            var deviceCode = ""
            var registrationInput: RegistrationInput? = null
            registrationInput = if (BuildConfig.APPLICATION_ID.equals(
                    "com.dramevik.l1rdservice",
                    true
                )
            ) {
                ILVManager.getInstance().getRegistrationInput(this, context)
            } else {
                ILVManager.getInstance().getRegistrationInputL0H(this, context)
            }
            if (registrationInput != null) {
                deviceCode = if (registrationInput.dc != null) {
                    registrationInput.dc!!
                } else {
                    ""
                }
            }
            // context!! throws for a null context, and the catch below turns that into false.
            val deviceCertificate = getDeviceCertificate(context!!)
            val deviceProviderCertificate = getDeviceProviderCertificate(context)
            val deviceUidaiCertificate = getDeviceUidaiCertificate(context)
            val productionCertificate =
                getUidaiCertificate(context, UIDAICertificateType.Production_UIDAI_Certificate)
            val preProductionCertificate =
                getUidaiCertificate(context, UIDAICertificateType.Preproduction_UIDAI_Certificate)
            val stagingCertificate =
                getUidaiCertificate(context, UIDAICertificateType.Staging_UIDAI_Certificate)
            //if any one missing device need to register
            val hasDeviceCodeAndCertificates: Boolean = if (deviceCode.isNotEmpty() && !(deviceCertificate.isNullOrEmpty())
                && !(deviceProviderCertificate.isNullOrEmpty()) &&
                !(deviceUidaiCertificate.isNullOrEmpty())
            ) true else false

            val hasUidaiCertificates: Boolean =
                if (!(productionCertificate.isNullOrEmpty()) && !(preProductionCertificate.isNullOrEmpty())
                    && !(stagingCertificate.isNullOrEmpty())
                ) true else false

            isDeviceRegistered = hasDeviceCodeAndCertificates && hasUidaiCertificates

        } catch (e: Exception) {
        }
        return isDeviceRegistered
    }

    /**
     * Returns true only when a last error code is stored, is non-empty and is not
     * ILVERR_INVALID_TIMESTAMP. A null or empty stored code gives false, which sends the L1 build
     * to the time-sync path in startCapture.
     */
    fun isTimestampValid(context: Context): Boolean {
        appContext = context
        val settings = DeviceSettings(context)
        var isTsValid = false
        if (settings.getLastErrorCode() != null && settings.getLastErrorCode()!!
                .isNotEmpty() && !settings.getLastErrorCode().equals(
                "ILVERR_INVALID_TIMESTAMP", true
            )
        ) {
            isTsValid = true
        }
        return isTsValid
    }

    /**
     * Builds a message only when at least one of the Pa, Pfa or Pi blocks is present. It sets the
     * language and then adds the Pa, Pi and Pfa parts in that order. valueOf needs the exact enum
     * constant name, and the catch below takes the exception it throws for an unknown name.
     */
    private fun buildDemographics(demographic: Demo?): PersonProto.Bundle2.Builder? {
        var request: PersonProto.Bundle2.Builder? = null
        if (demographic != null) {
            try {
                if (demographic.paDemoOptionInfo != null ||
                    demographic.pfaDemoOptionInfo != null || demographic.piDemoOptionInfo != null
                ) {
                    request = PersonProto.Bundle2.newBuilder()
                    if (demographic.lang != null) {
                        request.setLanguage(PersonProto.Language.valueOf(demographic.lang!!))
                    }
                    addPaDemographics(demographic, request)
                    addPiDemographics(demographic, request)
                    addPfaDemographics(demographic, request)
                }
            } catch (e: Exception) {
                Log.v("", "")
            }
        }
        return request
    }

    /**
     * Copies Pa address fields into the Person message under the field names shown. For example,
     * pc goes to postalCode, vtc to street and subdist to city. Changing either side means keeping
     * these pairs aligned.
     */
    private fun addPaDemographics(
        demographic: Demo,
        request: PersonProto.Bundle2.Builder
    ) {
        val pa = demographic.paDemoOptionInfo ?: return
        val person = PersonProto.Person.newBuilder()
        person.setFirstName(pa.co)
        person.setLandmark(pa.country)
        person.setState(pa.dist)
        person.setMiddleName(pa.house)
        person.setFatherName(pa.lm)
        person.setMotherName(pa.loc)
        person.setCategory(if (pa.ms != null) PersonProto.Category.valueOf(pa.ms!!) else null)
        person.setPostalCode(pa.pc)
        person.setRegion(pa.po)
        person.setCountry(pa.state)
        person.setLastName(pa.street)
        person.setCity(pa.subdist)
        person.setStreet(pa.vtc)
        request.setPerson(person.build())
    }

    /**
     * mv and lmv are set as index and order only when they parse as integers, so non-numeric
     * values are skipped. av and lav become label and body, and ms becomes the type through
     * valueOf.
     */
    private fun addPfaDemographics(
        demographic: Demo,
        request: PersonProto.Bundle2.Builder
    ) {
        val pfa = demographic.pfaDemoOptionInfo ?: return
        val content = PersonProto.TypedContent.newBuilder()
        pfa.mv?.toIntOrNull()?.let { content.setIndex(it) }
        pfa.lmv?.toIntOrNull()?.let { content.setOrder(it) }
        content.setLabel(pfa.av)
        content.setBody(pfa.lav)
        if (pfa.ms != null) {
            content.setType(PersonProto.Category.valueOf(pfa.ms!!))
        }
        request.setTypedContent(content)
    }

    /**
     * Copies the Pi block into a Profile. lmv becomes code and mv becomes rank only when they
     * parse as integers, and gender goes through the Gender enum's valueOf.
     */
    private fun addPiDemographics(
        demographic: Demo,
        request: PersonProto.Bundle2.Builder
    ) {
        val pi = demographic.piDemoOptionInfo ?: return
        val profile = PersonProto.Profile.newBuilder()
        if (pi.ms != null) {
            profile.setCategory(PersonProto.Category.valueOf(pi.ms!!))
        }
        pi.age?.toIntOrNull()?.let { profile.setAge(it) }
        if (pi.dob != null) {
            val dob = pi.dob!!.replace("-", "")
            val date2 = PersonProto.Date2.newBuilder()
            // The length is checked before dashes are removed. "1990-05-17" has length 10 and
            // becomes "19900517", giving year 1990, month 5 and day 17. "1990" gives only the
            // year, and any other length leaves the date empty but still set.
            when (pi.dob!!.length) {
                10 -> {
                    val year = dob.substring(0, 4)
                    date2.setYear(year.toInt())
                    val month = dob.substring(4, 6)
                    date2.setMonth(month.toInt())
                    val day = dob.substring(6, 8)
                    date2.setDay(day.toInt())
                }

                4 -> {
                    date2.setYear(dob.toInt())
                }
            }
            profile.setDob(date2)
        }
        if (pi.email != null) {
            profile.setEmail(pi.email)
        }
        if (pi.gender != null) {
            profile.setGender(PersonProto.Profile.Gender.valueOf(pi.gender!!))
        }
        pi.lmv?.toIntOrNull()?.let { profile.setCode(it) }
        if (pi.lname != null) {
            profile.setLastName(pi.lname)
        }
        pi.mv?.toIntOrNull()?.let { profile.setRank(it) }
        if (pi.name != null) {
            profile.setName(pi.name)
        }
        if (pi.phone != null) {
            profile.setPhone(pi.phone)
        }
        request.setProfile(profile)
    }

    /**
     * Each certificate getter returns the library's bytes as Base64 with NO_WRAP, so the string
     * has no line breaks. A null from the library gives null, which isDeviceRegistered treats as
     * missing.
     */
    private fun getDeviceCertificate(context: Context): String? {
        var certString: String? = null
        val cert = ILVManager.getInstance().getDeviceCertificate(this, context)
        if (cert != null) {
            certString = Base64.encodeToString(cert, Base64.NO_WRAP)
        }
        return certString
    }

    private fun getDeviceProviderCertificate(context: Context): String? {
        var certString: String? = null
        val cert = ILVManager.getInstance().getDeviceProviderCertificate(this, context)
        if (cert != null) {
            certString = Base64.encodeToString(cert, Base64.NO_WRAP)
        }
        return certString
    }

    private fun getDeviceUidaiCertificate(context: Context): String? {
        var certString: String? = null
        val cert = ILVManager.getInstance().getDeviceUIDAICertificate(this, context)
        if (cert != null) {
            certString = Base64.encodeToString(cert, Base64.NO_WRAP)
        }
        return certString
    }

    /**
     * Fetches the certificate for one environment type. isDeviceRegistered calls it for
     * production, pre-production and staging.
     */
    private fun getUidaiCertificate(
        context: Context,
        certificateType: UIDAICertificateType
    ): String? {
        var certString: String? = null
        val cert = ILVManager.getInstance().getUIDAICertificateByType(
            this, context,
            certificateType
        )
        if (cert != null) {
            certString = Base64.encodeToString(cert, Base64.NO_WRAP)
        }
        return certString
    }

    /**
     * Assembles the device info reported with results. The product code comes from settings in the
     * registerdeviceservice build and from the helper otherwise. A null env falls back to the
     * configured environment. Optional fields default to empty strings, and any exception, such as
     * a missing serial or profile, gives null.
     */
    private fun buildDeviceInfo(context: Context, env: String?): DeviceInfo2? {
        var deviceInfo: DeviceInfo2? = null
        try {
            val deviceProfile = DeviceProfile.peekInstance()

            var siteCode = ""
            if (BuildConfig.APPLICATION_ID.equals("com.jalravik.registerdeviceservice",true)) {
                siteCode = DeviceSettings(context).getDeviceProductCode()!!
            } else {
                siteCode = DallaVanHelper.getCbmProductCode(context)
            }
            val serialNumber = DeviceSettings(context).getDeviceSerial()!!
            val serviceId = deviceProfile!!.chipId
            var declaredEnv = env
            if (declaredEnv == null) {
                declaredEnv = DeviceSettings(context).getEnvironment()
            }
            var serviceVersion = ""
            if (declaredEnv == null || declaredEnv.length == 0) {
                serviceVersion = deviceProfile.sdkVersion
            } else if (declaredEnv.equals(
                    "P",
                    true
                )
            ) {
                serviceVersion = deviceProfile.releaseVersion
            } else if (declaredEnv.equals(
                    "PP",
                    true
                )
            ) {
                serviceVersion = deviceProfile.apiVersion
            } else if (declaredEnv.equals("S", true)) {
                serviceVersion = deviceProfile.firmwareVersion
            } else if (declaredEnv.equals("I", true)) {
                serviceVersion = deviceProfile.firmwareVersion
            } else {
                serviceVersion = deviceProfile.releaseVersion
            }
            var secondaryCode = ""
            if (DeviceSettings(context).getSecondaryCode() !== null && (!DeviceSettings(context).getSecondaryCode()!!
                    .isEmpty())
            ) {
                secondaryCode = DeviceSettings(context).getSecondaryCode()!!
            }

            var deviceSubId = ""
            if (DeviceSettings(context).getDeviceNumber() !== null) {
                deviceSubId = DeviceSettings(context).getDeviceNumber()!!
            }

            var model = ""
            if (DeviceSettings(context).getModelInfo() !== null) {
                model = DeviceSettings(context).getModelInfo()!!
            }
            // Arguments go in constructor order: model, service id, service version, device sub
            // id, product code, secondary code and serial number.
            deviceInfo = DeviceInfo2(model, serviceId, serviceVersion, deviceSubId, siteCode, secondaryCode, serialNumber)
        } catch (e: Exception) {
            println(e)
            return null
        }
        return deviceInfo
    }

    /**
     * Finger type 1 needs firmware "04.03.a" or later and type 2 needs "06.04.e" or later,
     * compared as plain strings. This only orders correctly for zero-padded parts of equal width.
     * Example: "06.04.d" is below "06.04.e" and fails. Other or empty types always pass.
     */
    private fun isFirmwareSupported(
        context: Context,
        listener: CaptureFinishListener,
        pidOpts: PidOptions
    ): Boolean {
        // minimum firmware version for fType 1
        val pidOption = pidOpts.pidOption
        if (pidOption.getfType() != null && pidOption.getfType().isNotEmpty() && pidOption.getfType().equals(
                "1",
                true
            )
        ) {
            val checkVersion = "04.03.a"
            val firmwareVersion = DeviceSettings(context).getFirmwareVersion()!!
            if (firmwareVersion < checkVersion) {
                return false
            } else return true
            // minimum firmware version for fType 2
        } else if (pidOption.getfType() != null && pidOption.getfType().isNotEmpty() && pidOption.getfType().equals(
                "2",
                true
            )
        ) {
            val checkVersion = "06.04.e"
            val firmwareVersion = DeviceSettings(context).getFirmwareVersion()!!
            if (firmwareVersion < checkVersion) {
                return false
            } else return true
        }
        return true
    }

    /**
     * Shows the message for Toast.LENGTH_LONG. It must run on a looper thread, which is why
     * buildPidOptions posts it to the main looper.
     */
    private fun showToast(context: Context?, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Formats the current time as yyyy-MM-dd'T'HH:mm:ss in the device's default time zone, with no
     * zone offset and second precision. A new formatter is created for each call.
     */
    private fun getTimeStamp(): String {
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date = Date()
        return dateFormat.format(date)
    }

    companion object
}
