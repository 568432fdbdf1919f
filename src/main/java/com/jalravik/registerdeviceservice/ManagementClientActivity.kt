/*
 * Runs the management screen for a USB fingerprint sensor: it checks the environment at startup,
 * stores server settings, and routes the launch intent's action into a USB scan that ends in a
 * capture. Buttons and menu items each set pendingAction and call scanUsbDevices. For every device
 * with a supported vendor id, that scan either registers the device when USB permission is held or
 * asks for permission. Permission answers come back as broadcasts to usbReceiver, which reruns
 * startSecurityCheck, so configuration and intent dispatch happen again. State is shared through
 * DeviceSettings flags (busy, pending, connected) and the fields pendingAction, usbDevice and
 * alertDialog. onCreate must set settings, versionInfo and the views before any listener or
 * security check runs.
 */
package com.jalravik.registerdeviceservice

import android.app.Activity
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.callback.ScanCallback
import com.dramevik.android.nemo.usb.USBManagerNemo
import com.jalravik.cbmIlvManager.ILVManager
import com.jalravik.cbmIlvManager.enums.CommType
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback
import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfo
import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfoL1
import app.config.DeviceSettings
import app.config.RdModeController
import app.config.FirmwareUtils
import app.lantanor.ApkSignatureChecker
import app.lantanor.DeviceProfile
import app.lantanor.DallaVanConfigLoader
import app.registration.DeviceRegistrar
import app.registration.LayoutResource
import app.registration.MenuResource
import app.registration.ResourceId
import app.registration.StringIds
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Serves as its own MorphoSmartLiteCallback and ScanCallback. Most callback overrides below only
 * print what they receive, while showInitButton and hideInitButton change the init button's
 * visibility.
 */
class ManagementClientActivity : AppCompatActivity(), MorphoSmartLiteCallback, ScanCallback {
    private lateinit var securityChecker: ApkSignatureChecker
    private lateinit var settings: DeviceSettings
    private lateinit var hostActivity: Activity
    private lateinit var registerButton: Button
    private lateinit var initButton: Button
    private lateinit var updateButton: Button
    private lateinit var checkButton: Button
    private lateinit var versionToggleButton: Button
    private lateinit var versionText: TextView
    private lateinit var firmwareCheckButton: Button
    private lateinit var upImage: ImageView
    private lateinit var downImage: ImageView
    private lateinit var logoImage: ImageView
    private lateinit var deviceController: RdModeController
    /**
     * Guards registering and unregistering usbReceiver, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
    private var progressDialog: ProgressDialog? = null
    private var versionInfo: DeviceProfile? = null
    private var firmwarePath: String? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Starts true, so the first tap on versionToggleButton sets firmware version 1.0.2, the second
     * sets 1.0.1, and taps alternate from then on.
     */
    private var toggleState = true
    /**
     * Set only by isUsbDeviceAttached, to the first device with a supported vendor id.
     * sendDeviceInfo reads it and does nothing while it is null.
     */
    private var usbDevice: UsbDevice? = null
    private lateinit var syncMenuItem: MenuItem
    private lateinit var updateMenuItem: MenuItem
    /**
     * Action of the broadcast that UsbManager fires after a permission request;
     * requestUsbPermission's intent and the receiver filter must both use this exact string.
     */
    private val usbPermissionAction = "com.jalravik.registerdeviceservice.USB_PERMISSION"
    /**
     * Passed when READ_PHONE_STATE is requested. A grant under this code continues to
     * requestStoragePermission, and a denial or an empty result closes the alert and finishes.
     */
    private val phoneStateRequestCode = 11
    /**
     * Passed when the storage permissions are requested. Any result under this code moves on to
     * requestPhoneStatePermission.
     */
    private val storageRequestCode = 13
    private val storagePermissions =
        arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    /**
     * The only request code that onActivityResult checks.
     */
    private val pidRequestCode = 1
    /**
     * -1 means no action. The start methods set it to 0, 1, 7, 8 or 9 before scanUsbDevices, and
     * registerDevice hands it to FirmwareUtils.startCapture. openSettingsOrUninstall reads it
     * again when the alert's OK is pressed.
     */
    private var pendingAction = -1
    private var pendingRefresh = false
    private val sessionRequestCode = 34
    private val sdkServiceConnection: ServiceConnection = SdkServiceConnection()
    /**
     * Each action matches at most one branch. ACTION_USB_DEVICE_ATTACHED is delivered only if
     * registerUsbReceiver was called with true.
     */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                requestUsbPermission(this@ManagementClientActivity)
            }
            if (usbPermissionAction == action) {
                handlePermissionResult(context, intent)
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                handleUsbDetach(context)
            }
        }
    }

    // Launched from the launcher: warns about a non-production build in "P" mode, else scans for the device
    private fun startRegistrationFromMain() {
        // Returns silently when no supported device is attached, unlike the USB-attach path, which
        // shows a dialog.
        if (isUsbDeviceAttached(hostActivity)) {
            val rdMode = settings.getEnvironment()
            // Only mode P, matched ignoring case, with release 0.0.1 stops here; PP and every
            // other mode go straight to the scan. The alert hides Cancel, so OK, which calls
            // openSettingsOrUninstall, is the only way out.
            if (rdMode.equals("P", ignoreCase = true)) {
                val verInfo = versionInfo!!.getReleaseVersion()
                if (verInfo.equals("0.0.1", ignoreCase = true)) {
                    val header = "Warning!!"
                    val message =
                        "Current Acme RD Service not for Production. Please download it from Play Store if you want to use for Production"
                    val hideCancel = 1
                    showAlert(header, message, hideCancel)
                    return
                }
            }
            // pendingAction is not set here, so the capture gets whatever value the field already
            // holds, which is -1 on a fresh start.
            scanUsbDevices(hostActivity)
        }
    }

    // Launched by a time sync intent: same production check, then scans with pending action 9
    private fun startTimeSyncRegistration() {
        if (isUsbDeviceAttached(hostActivity)) {
            val rdMode = settings.getEnvironment()
            if (rdMode.equals("P", ignoreCase = true)) {
                val verInfo = versionInfo!!.getReleaseVersion()
                if (verInfo.equals("0.0.1", ignoreCase = true)) {
                    val header = "Warning!!"
                    val message = getString(StringIds.production_warning)
                    val hideCancel = 1
                    showAlert(header, message, hideCancel)
                    return
                }
            }
            // Value 9 travels through scanUsbDevices and registerDevice into
            // FirmwareUtils.startCapture.
            pendingAction = 9
            scanUsbDevices(hostActivity)
        }
    }

    // Launched by a USB attach intent: marks the sensor connected and starts registration
    private fun startUsbAttachedRegistration() {
        // Marked connected before the attach check, so the flag is true even when no supported
        // device is found and the dialog below is shown.
        settings.setUsbConnected(true)
        if (isUsbDeviceAttached(hostActivity)) {
            val rdMode = settings.getEnvironment()
            if (rdMode.equals("P", ignoreCase = true)) {
                val verInfo = versionInfo!!.getReleaseVersion()
                if (verInfo.equals("0.0.1", ignoreCase = true)) {
                    val header = "Warning!!!"
                    val message =
                        "Current Acme RD Service not for Production. Please download it from Play Store if you want to use for Production"
                    val hideCancel = 1
                    showAlert(header, message, hideCancel)
                    return
                }
            }
            scanUsbDevices(hostActivity)
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Fingerprint Sensor",
                "Fingerprint Sensor not connected",
                false
            )
        }
    }

    // Binds the click listeners of the images and buttons
    private fun bindClickListeners() {
        // Image taps go straight to deviceController, which onCreate builds before this method
        // runs.
        upImage.setOnClickListener { deviceController.inputZero() }
        downImage.setOnClickListener { deviceController.inputOne() }
        registerButton.setOnClickListener { startRegistration() }
        initButton.setOnClickListener { initDevice() }
        updateButton.setOnClickListener { startDeviceCommand() }
        checkButton.setOnClickListener { startDeviceCheck() }
        // The app id is the L1 one, so this listener is always installed.
        if (BuildConfig.APPLICATION_ID.equals("com.dramevik.l1rdservice", ignoreCase = true)) {
            versionToggleButton.setOnClickListener {
                if (isUsbDeviceAttached(hostActivity)) {
                    if (toggleState) {
                        toggleState = false
                        versionInfo!!.setFirmwareVersion("1.0.2")
                        showToastAsync("1.0.2")
                    } else {
                        toggleState = true
                        versionInfo!!.setFirmwareVersion("1.0.1")
                        showToastAsync("1.0.1")
                    }
                } else {
                    FirmwareUtils.showMessageDialog(
                        hostActivity,
                        "Connectivity Error",
                        "Fingerprint Device not attached. Please try again",
                        false
                    )
                }
            }
        }
        firmwareCheckButton.setOnClickListener { checkFirmwareVersion() }
    }

    // Scans for the device with pending action 1
    private fun startDeviceCheck() {
        if (isUsbDeviceAttached(hostActivity)) {
            pendingAction = 1
            scanUsbDevices(hostActivity)
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    // Unregisters the USB broadcast receiver if it was registered
    private fun unregisterUsbReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(usbReceiver)
        }
        // Reset even when nothing was registered, so the next registerUsbReceiver call registers
        // afresh.
        receiverRegistered = false
    }

    // Deletes the device keys when the stored key for the current mode can no longer be decrypted
    private fun deleteStaleDeviceKeys() {
        // Requires a stored RD mode, because the !! on the next line throws on null.
        val rdMode = settings.getEnvironment()
        val key = settings.getEncryptedKey(rdMode!!)
        // With no stored key for the mode there is nothing to check, and the keys are kept.
        if (key != null) {
            val decrypted = DallaVanConfigLoader(this).decryptText(key)
            // A key that exists but decrypts to null counts as stale. Init is flagged pending and
            // the settings keys are cleared before the device call, so those flags stay set even
            // when deleteDeviceKeys throws IOException, which is only logged.
            if (decrypted == null) {
                settings.setInitPending(true)
                settings.clearDeviceKeys()
                try {
                    ILVManager.getInstance().deleteDeviceKeys(this, hostActivity)
                    FirmwareUtils.logMessage(this, "Check + not decrypted, key deleted")
                } catch (e: IOException) {
                    FirmwareUtils.logMessage(this, "Key not deleted" + e.message)
                }
            }
        }
    }

    // Registers the device if USB permission is granted, otherwise requests it
    private fun handleUsbDevice(
        usbDevice: UsbDevice,
        usbManager: UsbManager,
        context: Context
    ) {
        // With permission held, the link is switched to USB before registration. Without it,
        // requestUsbPermission asks for the first supported device in the list, which need not be
        // this usbDevice when several are attached.
        if (usbManager.hasPermission(usbDevice)) {
            ILVManager.getInstance().setCommType(CommType.USB)
            registerDevice(context)
        } else {
            requestUsbPermission(this)
        }
    }

    // Requests USB permission for the first attached device with a supported vendor id
    private fun requestUsbPermission(context: Context) {
        val usbManager = context.getSystemService(USB_SERVICE) as UsbManager
        val usbDevices = usbManager.deviceList
        // An empty device list makes this a no-op.
        if (!usbDevices.isEmpty()) {
            var keep = true
            for ((_, value) in usbDevices) {
                val deviceVendorId = value.vendorId
                // Only the first device with a supported vendor id is asked for, because keep
                // turns false after it and the loop breaks.
                if (deviceVendorId == 1947 || deviceVendorId == 8797) {
                    // The answer arrives later as a usbPermissionAction broadcast to usbReceiver,
                    // which calls handlePermissionResult.
                    settings.setPermissionRequested(false)
                    val usbIntent = Intent(usbPermissionAction)
                    // Setting the package makes the broadcast explicit, so it reaches only this
                    // app's receiver.
                    usbIntent.setPackage(context.packageName)
                    var permissionIntent: PendingIntent
                    // From Android 12 a PendingIntent must state its mutability. It is mutable so
                    // that UsbManager can add EXTRA_PERMISSION_GRANTED to the intent it sends
                    // back.
                    permissionIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.getBroadcast(context, 0, usbIntent, PendingIntent.FLAG_MUTABLE)
                    } else {
                        PendingIntent.getBroadcast(context, 0, usbIntent, 0)
                    }
                    usbManager.requestPermission(value, permissionIntent)
                    // The link type is set right after the request, before the user has answered.
                    ILVManager.getInstance().setCommType(CommType.USB)
                    keep = false
                }
                if (!keep) {
                    break
                }
            }
        }
    }

    // Alert OK: uninstalls the old management client (action 0) or opens date settings (action 2), then finishes
    private fun openSettingsOrUninstall() {
        try {
            // The action depends on pendingAction at click time, not on which method showed the
            // alert; any value other than 0 or 2 just dismisses and finishes.
            when (pendingAction) {
                0 -> {
                    val intent = Intent(Intent.ACTION_DELETE)
                    intent.data = Uri.parse("package:" + FirmwareUtils.myPackageName)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    hostActivity.startActivity(intent)
                }

                2 -> {
                    val dateSettings = Intent(Settings.ACTION_DATE_SETTINGS)
                    hostActivity.startActivity(dateSettings)
                }
            }
            if (alertDialog != null) {
                if (alertDialog!!.isShowing) {
                    alertDialog!!.dismiss()
                }
            }
            // An exception from startActivity jumps to the catch, which only prints it, so the
            // dismiss and finish are skipped.
            finish()
        } catch (e: Exception) {
            println(e)
        }
    }

    // Firmware update menu: compares the device firmware with the expected one and starts the update if older
    private fun onFirmwareUpdateMenuClick() {
        // Reads a fresh DeviceSettings instead of the settings field.
        val tempSettings = DeviceSettings(hostActivity)
        if (isUsbDeviceAttached(hostActivity)) {
            // Device codes containing E4 expect 03.00.b_ALPHA1, and all others expect 06.04.e.
            val newVersion = if (tempSettings.getDeviceCode().contains("E4")) "03.00.b_ALPHA1"
            else "06.04.e"
            val registrar = DeviceRegistrar(hostActivity)
            val currentVersion = registrar.readDeviceVersion(hostActivity)
            // The equality test ignores case, but the ordering below uses case-sensitive
            // String.compareTo. For example, 06.04.d against 06.04.e is negative and starts an
            // update, while 06.05.a is positive and shows the downgrade toast.
            if (currentVersion.equals(newVersion, ignoreCase = true)) {
                showToastAsync("Your device has latest firmware.")
            } else {
                // Reads the version from the device a second time for the comparison.
                val compResult = DeviceRegistrar(hostActivity).readDeviceVersion(hostActivity)
                    .compareTo(newVersion)
                if (compResult < 0) {
                    // Only source Yes starts an update: the firmware for the RD mode is extracted
                    // into firmwarePath and a scan runs with pending action 8. URL is only logged,
                    // and null or any other value shows a toast.
                    if (tempSettings.getFwUpdateSource() != null && tempSettings.getFwUpdateSource() == "Yes") {
                        val mode = tempSettings.getEnvironment()
                        firmwarePath = FirmwareUtils.extractFirmware(hostActivity, mode!!)
                        pendingAction = 8
                        scanUsbDevices(hostActivity)
                    } else if (tempSettings.getFwUpdateSource() != null && tempSettings.getFwUpdateSource() == "URL") {
                        FirmwareUtils.logMessage(hostActivity, "FW update source is URL, which is not supported")
                    } else {
                        showToastAsync("FW update source reference not mentioned from server")
                    }
                } else {
                    showToastAsync("Firmware downgrading is not allowed.")
                }
            }
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    // Stores base URLs, host name and certificate path for the current RD mode
    private fun configureServer(currentInfo: SecurityConfigurationInfo?) {
        // A null configuration does nothing, including never reaching intent dispatch.
        if (currentInfo != null) {
            // When the server is locked, the base URLs and default mode stay untouched, and only
            // the production host and its certificate are set.
            if (!settings.isServerLocked()) {
                settings.setPlayBaseUrl(currentInfo.getPlayBaseUrl())
                settings.setBaseUrl(currentInfo.getDefaultBaseUrl())
                settings.setDefaultRdMode(currentInfo.getDefaultRDMode())
                // Kotlin's nullable String.equals returns false for a null mode, so a null or
                // unknown mode falls to else and gets the production host and certificate, the
                // same as P or PP.
                when {
                    settings.getEnvironment().equals("P", ignoreCase = true) ||
                            settings.getEnvironment().equals("PP", ignoreCase = true) -> {
                        settings.setHostName(currentInfo.getProductionHostName())
                        settings.setCertificatePath("certs/rdmscoin.crt")
                    }
                    settings.getEnvironment().equals("S", ignoreCase = true) ||
                            settings.getEnvironment().equals("I", ignoreCase = true) -> {
                        settings.setHostName(currentInfo.getStagingHostName())
                        settings.setCertificatePath("certs/web-smartchiponlinecom.crt")
                    }
                    else -> {
                        settings.setCertificatePath("certs/rdmscoin.crt")
                        settings.setHostName(currentInfo.getProductionHostName())
                    }
                }
                settings.setConfigured(true)
            } else {
                settings.setCertificatePath("certs/rdmscoin.crt")
                settings.setHostName(currentInfo.getProductionHostName())
            }
            // Dispatch continues only when a supported device is attached; otherwise the flow
            // stops after storing the configuration.
            if (isUsbDeviceAttached(hostActivity)) {
                proceedAfterPermissions()
            }
        }
    }

    // Stores auth keys, base URL and certificate path for the current RD mode
    private fun configureServerL1(currentInfo: SecurityConfigurationInfoL1?) {
        if (currentInfo != null) {
            // Auth keys are stored whether or not the server is locked.
            settings.setAuthStagKey(currentInfo.getAuthParamStagKey())
            settings.setAuthProdKey(currentInfo.getAuthParamProdKey())
            if (!settings.isServerLocked()) {
                settings.setBaseUrl(currentInfo.getDefaultBaseUrl())
                settings.setDefaultRdMode(currentInfo.getDefaultRDMode())
                when {
                    settings.getEnvironment().equals("P", ignoreCase = true) ||
                            settings.getEnvironment().equals("PP", ignoreCase = true) -> {
                        settings.setCertificatePath("certs/rdmscoin.crt")
                    }
                    settings.getEnvironment().equals("S", ignoreCase = true) ||
                            settings.getEnvironment().equals("I", ignoreCase = true) -> {
                        settings.setCertificatePath("certs/rdbusinessapplication.der")
                    }
                    else -> {
                        settings.setCertificatePath("certs/rdmscoin.crt")
                    }
                }
                settings.setConfigured(true)
            }
            // Proceeds even without an attached device, unlike configureServer.
            proceedAfterPermissions()
        }
    }

    // Scans for the device with pending action 7
    private fun startDeviceCommand() {
        if (isUsbDeviceAttached(hostActivity)) {
            pendingAction = 7
            scanUsbDevices(hostActivity)
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    // Scans for the device with pending action 0
    private fun startRegistration() {
        if (isUsbDeviceAttached(hostActivity)) {
            pendingAction = 0
            scanUsbDevices(hostActivity)
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    // Registers the USB receiver once; attach events only when requested
    private fun registerUsbReceiver(shouldRegister: Boolean) {
        // The guard prevents double registration when onCreate and onResume both call this. With
        // shouldRegister false, only permission and detach broadcasts are received.
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.addAction(usbPermissionAction)
            if (shouldRegister) {
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            }
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            ContextCompat.registerReceiver(hostActivity, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        receiverRegistered = true
    }

    // Shows a non-cancelable alert on the UI thread; hideCancel == 1 hides the cancel button
    private fun showAlert(header: String, message: String, hideCancel: Int) {
        // Posted to the UI thread so callers on any thread can use it.
        runOnUiThread {
            val builder = AlertDialog.Builder(hostActivity)
            val view: View =
                LayoutInflater.from(hostActivity).inflate(LayoutResource.dialog_alert, null)
            val dialogHeaderView = view.findViewById<TextView>(
                ResourceId.dialog_title
            )
            val dialogMessageView = view.findViewById<TextView>(
                ResourceId.dialog_message
            )
            val dialogCancelButton = view.findViewById<Button>(
                ResourceId.dialog_cancel
            )
            val dialogAcceptButton = view.findViewById<Button>(
                ResourceId.dialog_ok
            )
            // INVISIBLE keeps the cancel button's space in the layout, so the OK button does not
            // shift.
            if (hideCancel == 1) {
                dialogCancelButton.visibility = View.INVISIBLE
            }
            dialogHeaderView.text = header
            dialogMessageView.text = message
            builder.setView(view)
            // Kept in alertDialog so that onDestroy, handleUsbDetach and the permission result
            // handler can dismiss it. Back presses and outside taps cannot close it; only its two
            // buttons can.
            alertDialog = builder.create()
            alertDialog!!.setCancelable(false)
            alertDialog!!.setCanceledOnTouchOutside(false)
            alertDialog!!.show()

            // What OK does depends on pendingAction; see openSettingsOrUninstall.
            dialogAcceptButton.setOnClickListener { openSettingsOrUninstall() }

            // Dismisses the alert and finishes the activity
            dialogCancelButton.setOnClickListener {
                if (alertDialog != null) {
                    if (alertDialog!!.isShowing) {
                        alertDialog!!.dismiss()
                    }
                }
                finish()
            }
        }
    }

    // Checks the device type against this app, resets registration flags and starts the capture
    fun registerDevice(ctx: Context) {
        val registrar = DeviceRegistrar(this)
        // A null device type ends the method without registering or capturing.
        val deviceType = FirmwareUtils.detectDeviceType(this, this, this)
        if (deviceType != null) {
            // A device type not valid for this app id shows the device type dialog and returns
            // before any flag changes.
            if (!FirmwareUtils.isAppIdValidForDevice(deviceType, BuildConfig.APPLICATION_ID)) {
                FirmwareUtils.showDeviceTypeDialog(ctx, this, deviceType)
                return
            }
            registrar.checkDeviceChange(hostActivity)
            registrar.loadDeviceIdentifiers(ctx)
            // Registration, permission and Bluetooth flags are cleared before capture starts, and
            // pendingAction is passed as startCapture's last argument.
            settings.setRegisterPending(false)
            settings.setPermissionRequested(false)
            settings.setRegisterRunning(false)
            settings.setBtConnected(false)
            FirmwareUtils.startCapture(this, this, null, pendingAction)
        }
    }

    /**
     * initDevice calls this before its scan, so the capture gets -1.
     */
    fun resetPendingAction() {
        pendingAction = -1
    }

    // Starts the firmware update only when the device firmware is older than the expected one
    private fun startFirmwareUpdate() {
        // Reached from checkFirmwareVersion only after the versions differ. A version not ordered
        // below the target, such as 06.05.a against 06.04.e, is refused as a downgrade.
        val newVersion =
            if (settings.getDeviceCode().contains("E4")) "03.00.b_ALPHA1" else "06.04.e"
        val registrar = DeviceRegistrar(hostActivity)
        if (registrar.readDeviceVersion(hostActivity).compareTo(newVersion) < 0) {
            if (settings.getFwUpdateSource() != null && settings.getFwUpdateSource() == "Yes") {
                val rdMode = settings.getEnvironment()
                firmwarePath = FirmwareUtils.extractFirmware(hostActivity, rdMode!!)
                pendingAction = 8
                scanUsbDevices(hostActivity)
            } else if (settings.getFwUpdateSource() != null && settings.getFwUpdateSource() == "URL") {
                FirmwareUtils.logMessage(hostActivity, "FW update source is URL, which is not supported")
            } else {
                showToastAsync("FW update source reference not mentioned from server")
            }
        } else {
            showToastAsync("Firmware downgrading is not allowed.")
        }
    }

    // Asks to uninstall the old management client if it is installed, otherwise handles the intent
    private fun dispatchIntent(intent: Intent?) {
        // When versionInfo is enabled and the old management client is installed, the alert is
        // shown and the intent is left unhandled. Cancel stays visible (hideCancel 0), so the
        // user can decline, which finishes the activity.
        if (versionInfo!!.isEnabled()) {
            val packageName = FirmwareUtils.myPackageName
            val isInstalled = FirmwareUtils.isPackageInstalled(hostActivity, packageName)
            if (isInstalled) {
                val header = "Warning!!!"
                val message =
                    "You are using Old AcmeManagementClient application. Please uninstalled it first then register your fingerprint device. Do you want to uninstall."
                val hideCancel = 0
                showAlert(header, message, hideCancel)
            } else {
                handleLaunchIntent(intent)
            }
        } else {
            handleLaunchIntent(intent)
        }
    }

    // Rejects the handset if the security check fails, otherwise applies the stored security configuration
    private fun startSecurityCheck() {
        // Every path into registration passes through here: onCreate, onNewIntent, a granted
        // phone-state permission and a granted USB permission all call this method.
        if (securityChecker.isValid()) {
            settings.clearConfiguration()
            FirmwareUtils.showMessageDialog(
                this,
                "Failed",
                "Your Smart phone does not meet minimum security requirement of UIDAI. Please try some other handset.",
                false
            )
        } else {
            val loadStatus = DallaVanConfigLoader(this)
            val security = loadStatus.getSecurityStatus()
            val ec = security.getErrorCode()
            val em = security.getErrorMessage()
            val currentInfo = security.getSecurityConfigurationInfo()
            val currentInfoL1 = security.getSecurityConfigurationInfoL1()
            // Error code 0 applies the configuration; any other code resets state and shows the
            // message em.
            if (ec.equals("0", ignoreCase = true)) {
                // The two literals are equal, so configureServerL1 is the branch taken.
                if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                    configureServerL1(currentInfoL1)
                } else {
                    configureServer(currentInfo)
                }
            } else {
                settings.clearConfiguration()
                FirmwareUtils.showMessageDialog(hostActivity, "Error", em, false)
            }
        }
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    // Reports when the firmware is current, otherwise starts the update
    private fun checkFirmwareVersion() {
        val tempSettings = DeviceSettings(hostActivity)
        if (isUsbDeviceAttached(hostActivity)) {

            val newVersion =
                if (tempSettings.getDeviceCode().contains("E4")) "03.00.b_ALPHA1" else "06.04.e"
            val registrar = DeviceRegistrar(hostActivity)
            val currentVersion = registrar.readDeviceVersion(hostActivity)
            if (currentVersion.equals(newVersion, ignoreCase = true)) {
                showToastAsync("Your device has latest firmware.")
            } else {
                startFirmwareUpdate()
            }
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    // Collects USB and sensor details and shows them in a dialog
    private fun sendDeviceInfo() {
        // Depends on isUsbDeviceAttached having stored usbDevice; onOptionsItemSelected calls it
        // first.
        if (usbDevice != null) {
            val deviceName = FirmwareUtils.getDeviceNameFromUsb(usbDevice!!)
            // Sensor details are read through ILVManager and are forced non-null with !! when
            // passed to the dialog.
            val deviceSN = ILVManager.getInstance().getDeviceOemSn(this, hostActivity)
            val deviceProductNumber =
                ILVManager.getInstance().getDeviceOemProductNumber(this, hostActivity)
            val deviceVersion = ILVManager.getInstance().getDeviceVersion(this, hostActivity)
            val serialNumber = usbDevice!!.serialNumber
            if (serialNumber != null) {
                // The USB serial is split at each dash: the first part becomes partNumber and the
                // second the suffix, so A12-B34-C56 gives A12 and B34; without a dash the suffix is empty.
                val partNumber = serialNumber.split("-")[0]
                val serialSuffix = serialNumber.split("-").getOrElse(1) { "" }
                FirmwareUtils.showDeviceInfoDialog(
                    this,
                    deviceName,
                    serialSuffix,
                    partNumber,
                    deviceSN!!,
                    deviceProductNumber!!,
                    deviceVersion!!
                )
            }
        }
    }

    // Starts the registration flow that matches the launch intent's action
    private fun handleLaunchIntent(intent: Intent?) {
        if (BuildConfig.APPLICATION_ID.equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
            resetPendingAction()
        }
        // A null intent or action, or any action other than the three below, starts nothing.
        val action = intent?.action

        if (intent != null) {
            if (action != null) {
                when {
                    // Actions are compared ignoring case; TIME_SYNC is a custom action string.
                    action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED, ignoreCase = true) -> {
                        startUsbAttachedRegistration()
                    }
                    action.equals(Intent.ACTION_MAIN, ignoreCase = true) -> {
                        startRegistrationFromMain()
                    }
                    action.equals("android.intent.action.TIME_SYNC", ignoreCase = true) -> {
                        startTimeSyncRegistration()
                    }
                }
            }
        }
    }

    // Handles every attached device with a supported vendor id; toasts when no USB device is present
    private fun scanUsbDevices(context: Context?) {
        // Unlike requestUsbPermission, this does not stop at the first match, so every attached
        // supported device goes through handleUsbDevice. An empty list only shows a toast on the
        // UI thread.
        val usbManager = context!!.getSystemService(USB_SERVICE) as UsbManager
        val usbDevices = usbManager.deviceList
        if (usbDevices != null && !usbDevices.isEmpty()) {
            for ((_, value) in usbDevices) {
                val deviceVendorId = value.vendorId
                if (deviceVendorId == 1947 || deviceVendorId == 8797) {
                    handleUsbDevice(value, usbManager, context)
                }
            }
        } else {
            runOnUiThread { Toast.makeText(context, "Unable to find device", Toast.LENGTH_SHORT).show() }
        }
    }

    // Marks the device for initialization and scans for it
    private fun initDevice() {
        // Init is marked pending and no longer required, and pendingAction is reset to -1 so the
        // capture carries no earlier action.
        if (isUsbDeviceAttached(hostActivity)) {
            FirmwareUtils.logMessage(hostActivity, "Pressed init button")
            settings.setInitRequired(false)
            settings.setInitPending(true)
            resetPendingAction()
            scanUsbDevices(hostActivity)
        } else {
            FirmwareUtils.showMessageDialog(
                hostActivity,
                "Connectivity Error",
                "Fingerprint Device not attached. Please try again",
                false
            )
        }
    }

    private fun bindViews() {
        // Must run after setContentView and after settings exists, because it reads settings flags
        // for the firmware check and init buttons.
        versionText = findViewById<TextView>(ResourceId.version_text)
        upImage =  findViewById<ImageView>(ResourceId.up_image)
        downImage = findViewById<ImageView>(ResourceId.down_image)
        registerButton = findViewById<Button>(ResourceId.register_button)
        initButton =findViewById<Button>(ResourceId.init_button)
        updateButton = findViewById<Button>(ResourceId.update_button)
        checkButton = findViewById<Button>(ResourceId.check_button)
        firmwareCheckButton = findViewById<Button>(ResourceId.firmware_check_button)
        versionToggleButton = findViewById<Button>(ResourceId.version_toggle_button)
        logoImage =findViewById<ImageView>(ResourceId.logo_image)
        if (settings.isFirmwareCheckAllowed()) {
            enableFirmwareCheckButton()
        }
        if (settings.isInitButtonEnabled()) {
            initButton.visibility = View.VISIBLE
        }
        versionText.text = "Version 1.1.5"
    }

    // Runs the pending update check once
    private fun checkPostResumeUpdate() {
        // The flag is cleared before the check, so the dialog appears at most once per pending
        // update.
        if (settings.isUpdatePending()) {
            settings.setUpdatePending(false)
            checkUpdateComplete()
        }
    }

    /**
     * Returns the intent last passed to setIntent, which onNewIntent updates.
     */
    val currentIntent: Intent
        get() = intent

    // Reports an incomplete update when the stored app version is newer than this one
    fun checkUpdateComplete() {
        val oldVersion = settings.getAppVersion()
        if (FirmwareUtils.compareVersions("1.1.5", oldVersion!!) < 0) {
            FirmwareUtils.showErrorDialogOnUi(
                this,
                "Update Incomplete",
                getString(StringIds.update_incomplete_message)
            )
            FirmwareUtils.logMessage(this, "Update Incomplete...")
        }
    }

    override fun showInitButton() {
        initButton.visibility = View.VISIBLE
    }

    // Reads the PID data returned by a capture request
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pidRequestCode) {
            if (resultCode == RESULT_OK) {
                data!!.extras?.getString("PID_DATA")
            }
        }
    }

    override fun onCancelled(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    /**
     * Settings are initialized first because every later step reads them. On an emulator, startup
     * stops after the error dialog, so the receiver, views and stale-key check are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResource.activity_management_client)
        hostActivity = this
        settings = DeviceSettings(this)
        settings.initialize()
        try {
            val isEmulator = FirmwareUtils.isEmulator(hostActivity)
            if (isEmulator) {
                FirmwareUtils.logMessage(hostActivity, "Virtual device detected")
                FirmwareUtils.showErrorDialogOnUi(
                    this,
                    "Virtual device detected",
                    "Failed to load app"
                )
                return
            }
            FirmwareUtils.logMessage(hostActivity, "App is running...")
        } catch (e: Exception) {
            FirmwareUtils.logMessage(hostActivity, "App is running...")
        }
        FirmwareUtils.writeLogFile(hostActivity, "5.1.0.6")
        // When the separate firmware update package is installed, only an alert is shown, and no
        // views, listeners or receiver are set up.
        if (!FirmwareUtils.isPackageInstalled(
                this,
                "com.jalravik.idemiardfwupdate"
            )
        ) {
            // versionInfo, securityChecker and deviceController must exist before the listeners
            // and startSecurityCheck dereference them.
            versionInfo = DeviceProfile.peekInstance()
            securityChecker = ApkSignatureChecker.createFor(hostActivity)
            deviceController = RdModeController(hostActivity, this)
            registerUsbReceiver(false)
            bindViews()
            bindClickListeners()
            startSecurityCheck()
            bindSdkService()
            // The device check every 10 hours (MyWorker), enqueued once
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(MyWorker::class.java, 10, TimeUnit.HOURS).build())
            // A firmware-busy flag left from an earlier run is answered by clearing the
            // device-busy and upgrade-running flags.
            if (settings.isFirmwareBusy()) {
                FirmwareUtils.logMessage(this, "device firmware busy... in management client.. if")
                settings.setDeviceBusy(false)
                settings.setUpgradeRunning(false)
            }
        } else {
            FirmwareUtils.showErrorDialogOnUi(
                this,
                "Alert",
                "Please uninstall the Acme FW update APK (AcmeRDFWUpdate), to use Acme RD service"
            )
        }
        // permitAll lets the main thread do disk and network work without StrictMode penalties.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        // Runs after both branches above, but not after the emulator return.
        deleteStaleDeviceKeys()
    }

    private fun bindSdkService() {
        // Bind failures are printed. On success, SdkServiceConnection receives the binder, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        try {
            val intent = Intent()
            intent.action = "com.evolute.service.SDKService"
            intent.setPackage("com.evolute.sdkservice")
            bindService(intent, sdkServiceConnection, BIND_AUTO_CREATE)
        } catch (e: Exception) {
            System.out.println(e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuResource.management_menu, menu)
        // Items are taken by position, so the menu resource must list sync first and update
        // second. onPrepareOptionsMenu relies on updateMenuItem being set here.
        syncMenuItem = menu.getItem(0)
        updateMenuItem = menu.getItem(1)
        return super.onCreateOptionsMenu(menu)
    }

    // Dismisses the alert, clears busy flags, disconnects Bluetooth if connected, unregisters the receiver and
    // unbinds the SDK service
    override fun onDestroy() {
        // Dismissing the alert before destruction avoids leaking its window.
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
        // Busy and upgrade flags are cleared so a later launch does not see a stale operation.
        settings.setUpgradeRunning(false)
        settings.setDeviceBusy(false)
        USBManagerNemo.getInstance().unInitialize()
        if (settings.isBtConnected()) {
            // A failed Bluetooth disconnect is only logged; the stored MAC becomes NA and the
            // connected flag false either way.
            try {
                ILVManager.getInstance().disconnectBT()
            } catch (e: Exception) {
                FirmwareUtils.logMessage(hostActivity, "Exception occurs")
            }
            settings.setBtMacAddress("NA")
            settings.setBtConnected(false)
        }
        // Goes through the flag, so a receiver that was never registered is left alone.
        unregisterUsbReceiver()
        try {
            unbindService(sdkServiceConnection)
        } catch (e: Exception) {
            System.out.println(e)
        }
        super.onDestroy()
    }

    override fun onFailure(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onLocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onMessages(messages: MorphoSmartErrors.Messages) {
        println(messages)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes currentIntent return the new intent, so the security check chain
        // dispatches on the new action.
        setIntent(intent)
        startSecurityCheck()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Device info needs an attached device, which also stores usbDevice, and no running
        // firmware operation. The item is consumed even when nothing is shown.
        if (itemId == ResourceId.menu_device_info) {
            if (isUsbDeviceAttached(hostActivity)) {
                if (!settings.isFirmwareBusy()) {
                    sendDeviceInfo()
                }
            }
            return true
        } else if (itemId == ResourceId.menu_firmware_update) {
            onFirmwareUpdateMenuClick()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPermissionDenied(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onPermissionGranted(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun onPermissionRequired(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onPostResume() {
        super.onPostResume()
        pendingRefresh = false
        checkPostResumeUpdate()
    }

    // Enables the update menu item only when the firmware check is allowed
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Read on every menu preparation, so the item tracks the current setting.
        val firmwareCheckAllowed = settings.isFirmwareCheckAllowed()
        updateMenuItem.isEnabled = firmwareCheckAllowed
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onQualityResponse(quality: Int) {
        println(quality)
    }

    override fun onRDCaptureError(errors: MorphoSmartErrors.Errors) {
        println(errors)
    }

    override fun onRegistered(response: MorphoSmartErrors.Response) {
        println(response)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Phone state is requested under phoneStateRequestCode and storage under
        // storageRequestCode. A granted phone state leads to requestStoragePermission, which
        // leads back to requestPhoneStatePermission and, once that permission is held, to
        // startSecurityCheck.
        when (requestCode) {
            phoneStateRequestCode -> {
                // An empty result, as when the request is interrupted, counts as a denial and
                // finishes the activity.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission()
                } else {
                    if (alertDialog != null) {
                        if (alertDialog!!.isShowing) {
                            alertDialog!!.dismiss()
                        }
                    }
                    finish()
                }
            }
            storageRequestCode -> requestPhoneStatePermission()
        }
    }

    override fun onResponse(bytes: ByteArray) {
        println(bytes)
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, but registers only once because of the receiverRegistered guard.
        registerUsbReceiver(false)
        U()
    }

    override fun onUnlocked(response: MorphoSmartErrors.Response) {
        println(response)
    }

    override fun hideInitButton() {
        initButton.visibility = View.GONE
    }

    fun enableFirmwareCheckButton() {
        firmwareCheckButton.isEnabled = true
    }

    fun showToastAsync(message: String?) {
        runOnUiThread { Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show() }
    }

    // Updates the showing progress dialog, or creates and shows a new non-cancelable one
    fun showProgressAsync(title: String?, message: String?) {
        runOnUiThread {
            // A dialog that is already showing is retitled instead of stacking a second one.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.setTitle(title)
                progressDialog!!.setMessage(message)
            } else {
                progressDialog = ProgressDialog(this@ManagementClientActivity)
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog!!.setTitle(title)
                progressDialog!!.setMessage(message)
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
                // Not shown while the activity is finishing.
                if (this::hostActivity.isInitialized && !isFinishing) progressDialog!!.show()
            }
        }
    }

    /**
     * Dismisses the progress dialog on the UI thread if it is showing.
     */
    fun dismissProgressAsync() {
        runOnUiThread { dismissProgressDialog() }
    }

    /**
     * Checks if a USB device with a supported vendor id is attached and remembers it.
     *
     * @param context The context to access system services.
     * @return `true` if such a device is found, otherwise `false`.
     */
    fun isUsbDeviceAttached(context: Context?): Boolean {
        // Returns at the first supported vendor id and stores that device in usbDevice as a side
        // effect.
        val usbManager = context!!.getSystemService(USB_SERVICE) as UsbManager
        val usbDevices = usbManager.deviceList
        if (!usbDevices.isEmpty()) {
            for ((_, value) in usbDevices) {
                val deviceVendorId = value.vendorId
                if (deviceVendorId == 1947 || deviceVendorId == 8797) {
                    usbDevice = value
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shows the Play Integrity progress from a background thread when the network is available,
     * otherwise shows a connectivity error.
     */
    private fun startPlayIntegrityCheck() {
        // The network check runs off the main thread, and showProgressAsync posts the dialog back
        // to the UI thread.
        Thread {
            if (FirmwareUtils.isNetworkConnected(hostActivity)) {
                showProgressAsync("Play Integrity", "Check your smartphone compatibility. Please wait...")
            } else {
                FirmwareUtils.showMessageDialog(hostActivity, "Connectivity Error", "Please check your Internet connectivity", false)
            }
        }.start()
    }

    /**
     * Requests the storage permissions if WRITE_EXTERNAL_STORAGE is not granted,
     * otherwise proceeds to the phone state permission.
     */
    private fun requestStoragePermission() {
        if ((ContextCompat.checkSelfPermission(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            // Requested under storageRequestCode, so the result handler calls
            // requestPhoneStatePermission whatever the outcome.
            ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode)
        } else {
            requestPhoneStatePermission()
        }
    }

    /**
     * Requests the READ_PHONE_STATE permission if it hasn't already been granted.
     * If permission is granted, it proceeds to the security check.
     */
    fun requestPhoneStatePermission() {
        if ((ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                    != PackageManager.PERMISSION_GRANTED)) {
            // Requested under phoneStateRequestCode, so a grant continues to requestStoragePermission
            // and a denial finishes the activity.
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_PHONE_STATE"), phoneStateRequestCode)
        } else {
            startSecurityCheck()
        }
    }

    /**
     * Dispatches the current intent. For device type 2 this only happens when the app is the
     * L1 service or already registered with the server; otherwise the Play Integrity check starts.
     */
    fun proceedAfterPermissions() {
        // Only device type 2 passes through the extra gate below; every other type dispatches
        // directly.
        if (versionInfo!!.getDeviceType() == 2) {
            // The literals are equal, so isService is true and the || skips
            // isRegisteredWithServer().
            val isService = "com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true) || settings.isRegisteredWithServer()
            if (isService) {
                val intent = currentIntent
                dispatchIntent(intent)
            } else {
                startPlayIntegrityCheck()
            }
        } else {
            val intent = currentIntent
            dispatchIntent(intent)
        }
    }

    // Runs the security check once USB permission is granted; retries the request while firmware is busy
    private fun handlePermissionResult(context: Context, intent: Intent) {
        val extras = intent.extras
        // getBoolean returns false when EXTRA_PERMISSION_GRANTED is absent.
        val permissionGranted = extras!!.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)
        if (permissionGranted) {
            // A granted permission reruns the security check only while it is not yet marked as
            // checked; otherwise nothing further happens.
            if (!settings.isSecurityChecked()) {
                startSecurityCheck()
            }
        } else {
            showToastAsync("Permission deny")
            // While firmware is busy, a denial triggers a new request, so the user is asked again.
            if (settings.isFirmwareBusy()) {
                requestUsbPermission(context)
            }
        }
    }

    // On detach: resets and finishes unless a firmware operation is running
    private fun handleUsbDetach(context: Context) {
        settings.setUsbConnected(false)
        // During a firmware operation the activity stays alive and only the progress dialog
        // closes. Otherwise preferences are reset, the alert is closed and the activity finishes.
        if (!settings.isFirmwareBusy()) {
            FirmwareUtils.resetDeviceSettings(context)
            if (alertDialog != null) {
                if (alertDialog!!.isShowing) {
                    alertDialog!!.dismiss()
                }
            }
            finish()
        } else {
            dismissProgressAsync()
        }
    }

    companion object {
    }
}
