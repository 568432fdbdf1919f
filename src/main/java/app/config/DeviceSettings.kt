/*
 * Keeps the RD service's settings, device identity, server answers and flow flags in one private
 * SharedPreferences file, with one key per value. Typed helpers wrap every read and write, and
 * each write is queued with apply(), so later reads see the new value at once. Call initialize()
 * before relying on the environment, so that a mode is stored. clearConfiguration() and
 * clearDeviceKeys() remove groups of keys in a single edit.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences

/**
 * The RD service's settings and device state, kept in SharedPreferences. One value has one key;
 * the environment (RD mode) defaults to the configured default mode, else "P".
 */
class DeviceSettings(context: Context) {
    /**
     * Every accessor in the class reads and writes this one file, "rd_settings", which is opened
     * through the application context.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("rd_settings", Context.MODE_PRIVATE)

    /**
     * Returns def only when the key is absent. A value is never stored as null, because putString
     * with null removes the key.
     */
    private fun str(key: String, def: String? = null): String? = prefs.getString(key, def)
    /**
     * Passing null removes the key, so the matching getter falls back to its default. For example,
     * setEnvironment(null) makes getEnvironment() return the default mode again.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    /**
     * Each key is read and written as a single type only; reading a key stored as another type
     * would make SharedPreferences throw ClassCastException.
     */
    private fun flag(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    /**
     * Unset integer keys read as 0, so getFirmwareType() and getReminderCount() start at 0.
     */
    private fun int(key: String, def: Int = 0): Int = prefs.getInt(key, def)
    private fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    // Stores the environment once, from the default mode, so that it is never null afterwards
    fun initialize() {
        // Writes only when no environment is stored. For example, with defaultRdMode "S" stored,
        // the environment becomes "S"; with neither key stored, it becomes "P".
        if (str("environment") == null) setEnvironment(str("defaultRdMode") ?: "P")
    }

    // Configuration written from the security configuration and RdModeController
    fun getEnvironment(): String? = str("environment", str("defaultRdMode") ?: "P")
    fun setEnvironment(mode: String?) = put("environment", mode)
    fun setDefaultRdMode(mode: String?) = put("defaultRdMode", mode)
    fun getBaseUrl(): String? = str("baseUrl")
    fun setBaseUrl(url: String?) = put("baseUrl", url)
    fun getServiceUrl(): String? = str("serviceUrl")
    fun setServiceUrl(url: String?) = put("serviceUrl", url)
    fun setPlayBaseUrl(url: String?) = put("playBaseUrl", url)
    fun setHostName(host: String?) = put("hostName", host)
    fun getCertificateFileName(): String? = str("certificatePath")
    fun setCertificatePath(path: String?) = put("certificatePath", path)
    fun setAuthProdKey(key: String?) = put("authProdKey", key)
    fun setAuthStagKey(key: String?) = put("authStagKey", key)
    fun isServerLocked(): Boolean = flag("serverLocked")
    fun setConfigured(value: Boolean) = put("configured", value)
    fun setModeChanged(value: Boolean) = put("modeChanged", value)
    fun setSandboxMode(value: Boolean) = put("sandboxMode", value)
    fun getFfdLevel(): String? = str("ffdLevel")
    fun setFfdLevel(level: String?) = put("ffdLevel", level)
    fun getSecondaryFfdLevel(): String? = str("secondaryFfdLevel")
    fun isInitButtonEnabled(): Boolean = flag("initButtonEnabled")
    fun setInitButtonEnabled(value: Boolean) = put("initButtonEnabled", value)
    fun isInitRdClientEnabled(): Boolean = flag("initRdClientEnabled")
    fun setInitRdClientEnabled(value: Boolean) = put("initRdClientEnabled", value)
    fun isLogEnabled(): Boolean = flag("logEnabled")
    fun setLogEnabled(value: Boolean) = put("logEnabled", value)
    /**
     * Has no key of its own: debug logging follows the same "logEnabled" flag.
     */
    fun isDebugLogEnabled(): Boolean = isLogEnabled()

    // Sets the environment, and the base URL when one is given
    fun applyEnvironmentConfig(baseUrl: String?, mode: String) {
        // A null baseUrl leaves the stored URL in place, while the mode is written every time.
        if (baseUrl != null) setBaseUrl(baseUrl)
        setEnvironment(mode)
    }

    // Drops the stored configuration when the security configuration cannot be loaded
    fun clearConfiguration() {
        // Removes the URLs, host, certificate path and auth keys in one edit and writes
        // configured=false. It keeps environment and defaultRdMode, so getEnvironment() still
        // returns the last mode.
        prefs.edit().remove("baseUrl").remove("serviceUrl").remove("playBaseUrl").remove("hostName")
            .remove("certificatePath").remove("authProdKey").remove("authStagKey")
            .putBoolean("configured", false).apply()
    }

    // Keys and signatures stored per environment
    fun getEncryptedKey(mode: String): String? = str("deviceKey_" + mode.uppercase())
    /**
     * Removes every key with the "deviceKey_" prefix, such as deviceKey_P and deviceKey_S, and
     * leaves the appSignature_ keys alone.
     */
    fun clearDeviceKeys() {
        val editor = prefs.edit()
        // The keys come from a snapshot taken by prefs.all, so removing them through the editor
        // does not disturb the iteration; the single apply() commits all the removals together.
        prefs.all.keys.filter { it.startsWith("deviceKey_") }.forEach { editor.remove(it) }
        editor.apply()
    }
    /**
     * The mode is upper-cased, so "p" and "P" read the same key, appSignature_P, just as
     * getEncryptedKey does for deviceKey_.
     */
    fun getEncryptedAppSignature(mode: String): String? = str("appSignature_" + mode.uppercase())
    fun getAppSignature(): String? = str("appSignature")
    fun getEncryptionKey(): String? = str("encryptionKey")
    fun isSecureKeyEnabled(): Boolean = flag("secureKeyEnabled")
    fun getKeySeed(): String? = str("keySeed")
    fun getTimestamp(): String? = str("timestamp")
    fun setTimestamp(value: String?) = put("timestamp", value)
    fun getProductionPublicKey(): String? = str("productionPublicKey")
    fun getStagingPublicKey(): String? = str("stagingPublicKey")
    fun getStagingMacId(): String? = str("stagingMacId")

    // Device identity, stored by DeviceRegistrar from the sensor
    fun getDeviceCode(): String = str("deviceCode", "")!!
    fun setDeviceCode(code: String?) = put("deviceCode", code)
    /**
     * Never null: a missing or removed key yields "E3", so the !! cannot fail. getDeviceCode()
     * does the same with "".
     */
    fun getDeviceModelType(): String = str("deviceModelType", "E3")!!
    fun setDeviceModelType(type: String?) = put("deviceModelType", type)
    fun getDeviceSerial(): String? = str("deviceSerial")
    fun setDeviceSerial(serial: String?) = put("deviceSerial", serial)
    fun getDevicePartNumber(): String? = str("devicePartNumber")
    fun setDevicePartNumber(number: String?) = put("devicePartNumber", number)
    fun getDeviceProductCode(): String? = str("deviceProductCode")
    fun getFirmwareVersion(): String? = str("firmwareVersion")
    fun setFirmwareVersion(version: String?) = put("firmwareVersion", version)
    fun getFirmwareType(): Int = int("firmwareType")
    fun getFirmwareFilePath(): String? = str("firmwareFilePath")
    // The sensor's firmware ("os") version: the firmware version that loadDeviceIdentifiers stores
    fun getOsVersion(): String? = getFirmwareVersion()
    fun setDeviceName(name: String?) = put("deviceName", name)
    fun setDeviceState(state: Int) = put("deviceState", state)
    fun setLastResponse(response: String?) = put("lastResponse", response)
    fun getLastErrorCode(): String? = str("lastErrorCode")
    /**
     * Numbers are kept as strings; an unset timeout or threshold reads as "0".
     */
    fun getMaxTimeoutSeconds(): String? = str("maxTimeoutSeconds", "0")
    fun getThresholdValue(): String? = str("thresholdValue", "0")
    fun isUartMode(): Boolean = flag("uartMode")
    fun isSecureMode(): Boolean = flag("secureMode")
    /**
     * An unset app version falls back to the fixed literal default.
     */
    fun getAppVersion(): String? = str("appVersion", "1.1.5")
    fun getFwUpdateSource(): String? = str("fwUpdateSource")

    // Flow state flags
    fun isDeviceReady(): Boolean = flag("deviceReady")
    /**
     * Reads the same "deviceReady" key as isDeviceReady(); no earlier state is kept separately.
     */
    fun wasDeviceReady(): Boolean = flag("deviceReady")
    fun setDeviceReady(value: Boolean) = put("deviceReady", value)
    fun isRegisteredWithServer(): Boolean = flag("registered")
    fun setRegistered(value: Boolean) = put("registered", value)
    /**
     * Reports the "upgradeRunning" flag that setUpgradeRunning() writes.
     */
    fun isFirmwareBusy(): Boolean = flag("upgradeRunning")
    fun setUpgradeRunning(value: Boolean) = put("upgradeRunning", value)
    fun setDeviceBusy(value: Boolean) = put("deviceBusy", value)
    fun isFirmwareCheckAllowed(): Boolean = flag("firmwareCheckAllowed")
    fun isFirmwareUpdatePending(): Boolean = flag("firmwareUpdatePending")
    fun isForcedUpdate(): Boolean = flag("forcedUpdate")
    fun setFirmwareUpgradeSkipped(value: Boolean) = put("firmwareUpgradeSkipped", value)
    fun getFirmwareUpgradeOption(): String? = str("firmwareUpgradeOption")
    fun setTimedOut(value: Boolean) = put("timedOut", value)
    fun isUpdatePending(): Boolean = flag("updatePending")
    fun setUpdatePending(value: Boolean) = put("updatePending", value)
    fun isSecurityChecked(): Boolean = flag("securityChecked")
    fun isBtConnected(): Boolean = flag("btConnected")
    fun setBtConnected(value: Boolean) = put("btConnected", value)
    fun setBtMacAddress(address: String?) = put("btMacAddress", address)
    fun setUsbConnected(value: Boolean) = put("usbConnected", value)
    /**
     * Reads "usbConnected", the key that setUsbConnected() writes. isCaptureMode() likewise reads
     * "capturePending".
     */
    fun isNewlyPlugged(): Boolean = flag("usbConnected")
    fun isCaptureMode(): Boolean = flag("capturePending")
    fun setCapturePending(value: Boolean) = put("capturePending", value)
    fun shouldNotifyReady(): Boolean = flag("notifyReady")
    fun setInitPending(value: Boolean) = put("initPending", value)
    fun setInitRequired(value: Boolean) = put("initRequired", value)
    fun setDeviceInitialized(value: Boolean) = put("deviceInitialized", value)
    fun setPermissionRequested(value: Boolean) = put("permissionRequested", value)
    fun setRegisterPending(value: Boolean) = put("registerPending", value)
    fun setRegisterRunning(value: Boolean) = put("registerRunning", value)
    fun setServiceInitialized(value: Boolean) = put("serviceInitialized", value)
    fun setBootCompleted(value: Boolean) = put("bootCompleted", value)

    // Service expiry
    fun getExpiryTime(): Long = prefs.getLong("expiryTime", 0L)
    /**
     * Integer division truncates toward zero. An expiry 2.5 days ahead gives 2, one 0.5 day past
     * gives 0, and an unset expiry (0) gives a large negative number. The result is never null.
     */
    fun getRemainingDays(): Long? = (getExpiryTime() - System.currentTimeMillis()) / 86_400_000L
    fun getReminderCount(): Int = int("reminderCount")
    fun setReminderCount(count: Int) = put("reminderCount", count)
    fun getExpiryMessage(): String? = str("expiryMessage")
    fun setExpiryMessage(message: String?) = put("expiryMessage", message)

    // What the management server answers, kept by DeviceRegistrar and read by the capture's DeviceInfo:
    // the device code (dc), the provider id (dpId) and the device certificate in base64 (mc)
    fun getDeviceNumber(): String? = str("deviceNumber")
    fun setDeviceNumber(number: String?) = put("deviceNumber", number)
    fun getModelInfo(): String? = str("modelInfo")
    fun setModelInfo(info: String?) = put("modelInfo", info)
    fun getSecondaryCode(): String? = str("secondaryCode")
    fun setSecondaryCode(code: String?) = put("secondaryCode", code)
    fun setFwUpdateSource(source: String?) = put("fwUpdateSource", source)
    fun getFirmwareUpdateUrl(): String? = str("firmwareUpdateUrl")
    fun setFirmwareUpdateUrl(url: String?) = put("firmwareUpdateUrl", url)
    fun setFirmwareFilePath(path: String?) = put("firmwareFilePath", path)
    fun setFirmwareUpdatePending(value: Boolean) = put("firmwareUpdatePending", value)

    // The capture screen's state, read by UsbPermissionManager
    fun isCaptureScreenOpen(): Boolean = flag("captureScreenOpen")
    fun setCaptureScreenOpen(value: Boolean) = put("captureScreenOpen", value)
    fun isCapturing(): Boolean = flag("capturing")
    fun setCapturing(value: Boolean) = put("capturing", value)

    // The last device status and the service expiry, left by the time sync with the server; read by the capture
    fun setLastErrorCode(code: String?) = put("lastErrorCode", code)
    /**
     * Stored as milliseconds since the epoch, which is the scale that getRemainingDays() compares
     * against System.currentTimeMillis().
     */
    fun setExpiryTime(time: Long) = prefs.edit().putLong("expiryTime", time).apply()
}
