package app.registration

import android.app.Activity
import android.content.Context
import android.util.Log
import app.config.DeviceSettings
import app.config.FirmwareUtils
import com.jalravik.cbmIlvManager.ILVManager
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.TimerTask

class DeviceRegistrar(context: Context) {
        private val settings = DeviceSettings(context)
        private var listener: RegistrationListener? = null

        fun setListener(listener: RegistrationListener?) {
            this.listener = listener
        }

        fun getListener(): RegistrationListener? = listener

        fun getSettings(): DeviceSettings? = settings

        /**
         * Handle "Cancel" from RDUpgradeDialog dialog.
         */
        fun RdUpgradeDialogCancel(activity: Activity) {
            try {
                // Mark the firmware upgrade as skipped, then restart registration
                DeviceSettings(activity).setFirmwareUpgradeSkipped(true)
                registerDevice(activity)
            } catch (e: Exception) {
                // Failures are logged under the dialog's own tag and not rethrown, so a failed
                // cancel never reaches the caller.
                Log.e("RDUpgradeDialog", "Cancel failed", e)
            }
        }

        /**
         * Handle "Cancel" from FirmwarePopup dialog.
         */
        fun FirmwarePopupCancel(activity: Activity) {
            try {
                // Mark the firmware upgrade as skipped, then restart registration
                DeviceSettings(activity).setFirmwareUpgradeSkipped(true)
                registerDevice(activity)
            } catch (e: Exception) {
                Log.e("FirmwarePopup", "Cancel failed", e)
            }
        }

        /**
         * Handle "Cancel" from FirmwareDialog dialog.
         */
        fun FirmwareDialogCancel(activity: Activity) {
            try {
                // Mark the firmware upgrade as skipped, then restart registration
                DeviceSettings(activity).setFirmwareUpgradeSkipped(true)
                registerDevice(activity)
            } catch (e: Exception) {
                Log.e("FirmwareDialog", "Cancel failed", e)
            }
        }

        /**
         * TimerTask runs on the Timer's background thread, not the main thread.
         */
        private inner class CancelTimerTask(private val activity: Activity) : TimerTask() {
            override fun run() {
                // The timed-out flag is written before registration restarts, so the restarted
                // flow can see it.
                DeviceSettings(activity).setTimedOut(true)
                registerDevice(activity)
            }
        }

        // ============================================================================
        // Firmware Upgrade Handler
        // Only applies when the device name contains "firmware_upgrade":
        // - Option "M": let the listener continue on the main thread
        // - Option "O": mark the upgrade as skipped and restart registration
        // - Otherwise: let the listener continue on the main thread
        // ============================================================================

        suspend fun FirmwareUpgradeRouter(deviceName: String, activity: Activity) {
            // Names without "firmware_upgrade" never read the upgrade option and always proceed on
            // the main thread.
            if(deviceName.contains("firmware_upgrade")){
                val Stngs = getSettings()
                // If getSettings() returns null, this comparison is false and control falls to the
                // "O" check, which is also false, so the listener proceeds.
                if(Stngs?.getFirmwareUpgradeOption() == "M"){
                    // The listener is called on Dispatchers.Main because this suspend function may
                    // run on a background dispatcher.
                    withContext(Dispatchers.Main) {
                        getListener()?.proceed()

                    }
                }else{
                    if (deviceName.contains("firmware_upgrade")) {
                        if (getSettings()?.getFirmwareUpgradeOption() == "O") {
                            // The skip flag is set before registerDevice so the restarted
                            // registration sees the upgrade as skipped.
                            DeviceSettings(activity).setFirmwareUpgradeSkipped(true);
                            registerDevice(activity);
                        }else {
                            withContext(Dispatchers.Main) {
                                getListener()?.proceed()
                            }                    }
                    } else {
                        withContext(Dispatchers.Main) {
                            getListener()?.proceed()
                        }
                    }
                }
            }else{
                withContext(Dispatchers.Main) {
                    getListener()?.proceed()
                }
            }

        }

        private inner class DelayedActionTask internal constructor(private val activity: Activity, private val action: Int, private val force: Boolean) :
            TimerTask() {
            override fun run() {
                // The timed-out flag is set for every action code before dispatching.
                DeviceSettings(activity).setTimedOut(true)
                // Codes without a branch, such as 2, only set the timed-out flag and start
                // nothing.
                when (action) {
                    0 -> performRegistration(activity, force)
                    1 -> updateCertificates(activity, force)
                    3 -> downloadFirmware(activity, force)
                    4 -> downloadDeviceCertificate(activity, force,0)
                    5 -> registerDevice(activity)
                    6 -> exportSpecData(activity, force)
                    7 -> checkSoftwareVersion(activity, force)
                }
            }
        }

        // Device side: read through ILVManager; the context is the sensor callback when it is one
        private fun callback(context: Context): MorphoSmartLiteCallback? = context as? MorphoSmartLiteCallback

        // The sensor's firmware version, stored in the settings
        fun getDeviceVersion2(context: Context): String {
            val version = ILVManager.getInstance().getDeviceVersion(callback(context), context) ?: ""
            settings.setFirmwareVersion(version)
            return version
        }

        // A sensor with another OEM serial than the stored one drops the stored keys and registration
        fun checkDeviceChange(context: Context) {
            val serial = ILVManager.getInstance().getDeviceOemSn(callback(context), context) ?: return
            val stored = settings.getDeviceSerial()
            if (stored != null && stored != serial) {
                FirmwareUtils.logMessage(context, "Device changed: $stored -> $serial")
                settings.clearDeviceKeys()
                settings.setRegistered(false)
            }
            settings.setDeviceSerial(serial)
        }

        // Stores the sensor's serial, part number, model code and firmware version
        fun loadDeviceIdentifiers(context: Context) {
            val ilv = ILVManager.getInstance()
            settings.setDeviceSerial(ilv.getDeviceOemSn(callback(context), context))
            settings.setDevicePartNumber(ilv.getDeviceOemProductNumber(callback(context), context))
            settings.setDeviceCode(ilv.getDeviceModelNumber(callback(context), context))
            settings.setFirmwareVersion(ilv.getDeviceVersion(callback(context), context))
        }

        // Server side: comes with the registration client (next issue); until then each only logs
        private fun serverPending(context: Context, name: String) =
            FirmwareUtils.logMessage(context, "$name: registration client not in this build")

        fun fetchDeviceInfo(context: Context, force: Boolean) = serverPending(context, "fetchDeviceInfo")
        fun reregisterDevice(context: Context, force: Boolean) = serverPending(context, "reregisterDevice")
        fun renewCertificate(context: Context, force: Boolean, type: Int) = serverPending(context, "renewCertificate")
        fun updateService(context: Context, force: Boolean) = serverPending(context, "updateService")
        fun deregisterDevice(context: Context) = serverPending(context, "deregisterDevice")
        fun updateFirmware(context: Context, path: String?, force: Boolean) = loadFirmware(context as Activity, path)

        // Loads the firmware file into the sensor through the quick-loader; the loader's progress and then the
        // result (with the version the sensor reports afterwards) show on the screen
        private fun loadFirmware(activity: Activity, path: String?) {
            val usbManager = com.dramevik.android.nemo.usb.USBManagerNemo.getInstance()
            usbManager.initialize(activity, com.dramevik.android.nemo.usb.USBManagerNemo.ACTION_USB_PERMISSION)
            usbManager.enumerate()
            val serial = usbManager.getDevice(0)?.serialNumberString
            val quickLoader = com.dramevik.quickloader.nemo.QuickLoaderNemo.getInstance()
            val progress = java.util.Observer { _, data ->
                val report = loader.progress.QuickLoaderCallbackData(data as com.dramevik.quickloader.nemo.IQuickLoaderNemo.QlCallbackData)
                FirmwareUtils.showProgressOnUi(activity, "Firmware Update", report.msg + " " + report.progressVal + "/" + report.maxVal)
            }
            settings.setUpgradeRunning(true)
            quickLoader.addObserver(progress)
            val result = if (path.isNullOrEmpty() || serial == null) -1 else quickLoader.startUpgrade(path, serial)
            quickLoader.deleteObserver(progress)
            settings.setUpgradeRunning(false)
            FirmwareUtils.showErrorDialogOnUi(activity, "Firmware Update",
                if (result == 0) "Firmware updated to " + getDeviceVersion2(activity) else "Firmware update failed ($result)")
        }
        fun rotateKey(context: Context, force: Boolean) = serverPending(context, "rotateKey")
        fun startRegistration(context: Context) = serverPending(context, "startRegistration")
        fun registerDevice(context: Context) = serverPending(context, "registerDevice")
        fun performRegistration(context: Context, force: Boolean) = serverPending(context, "performRegistration")
        fun updateCertificates(context: Context, force: Boolean) = serverPending(context, "updateCertificates")
        fun downloadFirmware(context: Context, force: Boolean) = serverPending(context, "downloadFirmware")
        fun downloadDeviceCertificate(context: Context, force: Boolean, type: Int) = serverPending(context, "downloadDeviceCertificate")
        fun exportSpecData(context: Context, force: Boolean) = serverPending(context, "exportSpecData")
        fun checkSoftwareVersion(context: Context, force: Boolean) = serverPending(context, "checkSoftwareVersion")
    }
