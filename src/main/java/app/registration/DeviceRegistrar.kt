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
import android.util.Base64
import com.jalravik.cbmIlvManager.model.PKCS7E4
import com.jalravik.cbmIlvManager.model.RegistrationInput
import com.jalravik.cbmIlvManager.utilities.ByteUtility
import com.jalravik.registerdeviceservice.requestandresponse.*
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
        fun onRdUpgradeDialogCancel(activity: Activity) {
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
        fun onFirmwarePopupCancel(activity: Activity) {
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
        fun onFirmwareDialogCancel(activity: Activity) {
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

        suspend fun routeFirmwareUpgrade(deviceName: String, activity: Activity) {
            // Names without "firmware_upgrade" never read the upgrade option and always proceed on
            // the main thread.
            if(deviceName.contains("firmware_upgrade")){
                val currentSettings = getSettings()
                // If getSettings() returns null, this comparison is false and control falls to the
                // "O" check, which is also false, so the listener proceeds.
                if(currentSettings?.getFirmwareUpgradeOption() == "M"){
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
        fun readDeviceVersion(context: Context): String {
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

        // Server side: each request goes as JSON to the url it carries, under the base URL setting, over TLS pinned to
        // the certificate asset the settings name; the reply is read into the request's response type
        private val mapper = com.fasterxml.jackson.databind.ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        private fun url(name: String) = settings.getBaseUrl() + name

        private fun deviceId() = settings.getDeviceSerial() ?: ""

        private fun <T> post(context: Context, url: String, request: Any, type: Class<T>): T? = try {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            if (connection is javax.net.ssl.HttpsURLConnection) {
                FirmwareUtils.createSslContext(context)?.let { connection.sslSocketFactory = it.socketFactory }
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(mapper.writeValueAsBytes(request)) }
            mapper.readValue(FirmwareUtils.readStreamAsString(connection.inputStream), type)
        } catch (e: Exception) {
            FirmwareUtils.logMessage(context, "Server call failed: " + e.message)
            report(context, ManagementClientErrorCodes.SERVER_MS_COMM_FAILED.errorDescription)
            null
        }

        // A reply with an error code other than 0 shows its message (or the code's description) and stops the flow
        private fun failed(context: Context, error: String?, message: String?): Boolean {
            if (error.isNullOrEmpty() || error == "0") return false
            report(context, message ?: FirmwareUtils.getErrorDescription(error))
            return true
        }

        private fun report(context: Context, message: String?) {
            FirmwareUtils.logMessage(context, message)
            if (context is Activity) {
                FirmwareUtils.dismissProgressOnUi(context)
                FirmwareUtils.showErrorDialogOnUi(context, "Error", message)
            }
        }

        // Register (action 0): the server gives the device a device code and provider id, and the status is read back
        fun fetchDeviceInfo(context: Context, force: Boolean) {
            if (registerDevice(context)) getDeviceStatus(context)
        }

        // Re-register (action 3): the whole registration again
        fun reregisterDevice(context: Context, force: Boolean) {
            settings.setDeviceReady(false)
            performRegistration(context, force)
        }

        // Renew certificate (action 4): a new key pair and device certificate
        fun renewCertificate(context: Context, force: Boolean, type: Int) {
            downloadDeviceCertificate(context, force, type)
        }

        // Update service (action 6): the software versions the server offers
        fun updateService(context: Context, force: Boolean) {
            checkSoftwareVersion(context, force)
        }

        // Update (action 7): the server forgets the device, and the sensor's keys are deleted
        fun deregisterDevice(context: Context) {
            val request = GetDeviceStatusRequest(url("deregisterDevice"), deviceId(), settings.getDeviceNumber())
            val response = post(context, request.url, request, DeviceStatusResponse::class.java) ?: return
            if (failed(context, response.error, response.errorMessage)) return
            ILVManager.getInstance().deleteDeviceKeys(callback(context), context)
            settings.clearDeviceKeys()
            settings.setRegistered(false)
            settings.setDeviceReady(false)
            FirmwareUtils.logMessage(context, "Device deregistered")
        }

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
                if (result == 0) "Firmware updated to " + readDeviceVersion(activity) else "Firmware update failed ($result)")
        }
        // Time sync (action 9): a new key pair and certificate, then the server's time and the service expiry
        fun rotateKey(context: Context, force: Boolean) {
            if (!downloadDeviceCertificate(context, force, 0)) return
            val request = TimeSyncRequest(url("timeSync"), deviceId())
            val response = post(context, request.url, request, TimeSyncResponse::class.java) ?: return
            if (failed(context, response.error, response.errorMessage)) return
            response.expiryDate?.toLongOrNull()?.let { settings.setExpiryTime(it) }
            settings.setLastErrorCode("0")
            FirmwareUtils.refreshTimestamp(context)
            FirmwareUtils.logMessage(context, "Time synced with server: " + response.timeStamp)
        }

        // Init on a device that is not ready: the whole registration
        fun startRegistration(context: Context) {
            performRegistration(context, false)
        }

        // Registers the sensor's id; the device code (dc) and provider id (dpId) the server gives are kept
        fun registerDevice(context: Context): Boolean {
            val request = RegisterDeviceRequest(url("registerDevice"), deviceId(), FirmwareUtils.getDeviceUniqueId(context))
            val response = post(context, request.url, request, RegisterDeviceResponse::class.java) ?: return false
            if (failed(context, response.error, response.errorMessage)) return false
            settings.setDeviceNumber(response.deviceCode)
            settings.setModelInfo(response.deviceProviderId)
            settings.setRegistered(true)
            return true
        }

        // Registration, device certificate and UIDAI certificates; then the device is ready
        fun performRegistration(context: Context, force: Boolean) {
            if (context is Activity) FirmwareUtils.showProgressOnUi(context, "Registration", "Please wait")
            if (!registerDevice(context) || !downloadDeviceCertificate(context, force, 0) || !updateCertificates(context, force)) return
            settings.setDeviceReady(true)
            FirmwareUtils.logMessage(context, "Device registered and ready")
            if (context is Activity) {
                FirmwareUtils.dismissProgressOnUi(context)
                FirmwareUtils.showToastOnUi(context, context.getString(StringIds.deviceReady))
            }
            listener?.onDeviceReady()
        }

        // The UIDAI certificate of the current environment, stored on the sensor
        fun updateCertificates(context: Context, force: Boolean): Boolean {
            val deviceCertificate = ILVManager.getInstance().getDeviceCertificate(callback(context), context) ?: ByteArray(0)
            val request = DeviceCertificateUpdateRequest(url("deviceCertificateUpdate"), deviceId(),
                Base64.encodeToString(deviceCertificate, Base64.NO_WRAP), settings.getModelInfo() ?: "")
            val response = post(context, request.url, request, DeviceCertificateDownloadResponse::class.java) ?: return false
            if (failed(context, response.error, response.errorMessage)) return false
            return ILVManager.getInstance().setUIDAICertificate(callback(context), context, settings.getEnvironment()!!,
                Base64.decode(response.certificate, Base64.NO_WRAP))
        }

        // The firmware file the server offers, downloaded and left pending for the next capture run
        fun downloadFirmware(context: Context, force: Boolean) {
            val link = settings.getFirmwareUpdateUrl() ?: return
            val download = DownloadFirmwareTask(context)
                .execute(DownloadSoftwareRequest(link, link.substringAfterLast('/'), "FW")).get()
            if (download == null || failed(context, download.errorCode, download.errorMessage)) return
            settings.setFirmwareFilePath(download.filePath)
            settings.setFirmwareUpdatePending(true)
        }

        // A key pair made on the sensor; the server certifies its public key, and the certificates and the
        // registration input (provider id, device code, end of validity, signature, certificate) go to the sensor
        fun downloadDeviceCertificate(context: Context, force: Boolean, type: Int): Boolean {
            val ilv = ILVManager.getInstance()
            val publicKey = ilv.generateDeviceKeys(callback(context), context, 10000) ?: return false
            val request = DeviceCertificateDownloadRequest(url("deviceCertificateDownload"), deviceId(),
                Base64.encodeToString(publicKey, Base64.NO_WRAP))
            val response = post(context, request.url, request, DeviceCertificateDownloadResponse::class.java) ?: return false
            if (failed(context, response.error, response.errorMessage)) return false
            val container = Base64.decode(response.p7Container, Base64.NO_WRAP)
            val certificate = Base64.decode(response.certificate, Base64.NO_WRAP)
            ilv.writePKCS7(callback(context), context, PKCS7E4(ByteUtility.byteArrayToHexString(container)))
            // The device certificate that the container brought, kept in base64 as the device info's mc
            ilv.getDeviceCertificate(callback(context), context)?.let { settings.setSecondaryCode(Base64.encodeToString(it, Base64.NO_WRAP)) }
            val input = RegistrationInput()
            input.setDpId(settings.getModelInfo())
            input.setDc(settings.getDeviceNumber())
            input.setEot(FirmwareUtils.getCertificateExpiry(certificate))
            input.setSignature(response.signature)
            input.setCertificate(response.certificate)
            return ilv.setRegistrationInput(callback(context), context, input) == true
        }

        // The sensor's uniformity data, sent to the server
        fun exportSpecData(context: Context, force: Boolean) {
            val data = ILVManager.getInstance().readUnifData(callback(context), context) ?: return
            val request = ExportSpecDataRequest(url("exportSpecData"), deviceId(), Base64.encodeToString(data, Base64.NO_WRAP))
            val response = post(context, request.url, request, ExportSpecDataResponse::class.java) ?: return
            failed(context, response.error, null)
        }

        // The versions the server offers: the firmware version and its update source are kept
        fun checkSoftwareVersion(context: Context, force: Boolean) {
            val request = SoftwareVersionV2Request(url("softwareVersionV2"), deviceId(), FirmwareUtils.getAndroidVersion(), "Y",
                FirmwareUtils.getDallaVanVersion(context), readDeviceVersion(context), "", settings.getAppVersion() ?: "",
                settings.getModelInfo() ?: "", "")
            val response = post(context, request.url, request, SoftwareVersionV2Response::class.java) ?: return
            if (failed(context, response.error, response.errorMessage)) return
            settings.setFwUpdateSource(response.upgradeFWFromRDMC)
            settings.setFirmwareUpdateUrl(response.firmwareUpdateUrl)
        }

        // The registered state the server holds
        private fun getDeviceStatus(context: Context) {
            val request = GetDeviceStatusRequest(url("getDeviceStatus"), deviceId(), settings.getDeviceNumber())
            val response = post(context, request.url, request, DeviceStatusResponse::class.java) ?: return
            if (failed(context, response.error, response.errorMessage)) return
            settings.setRegistered(response.deviceCode.isNotEmpty())
        }
    }
