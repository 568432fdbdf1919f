/*
 * Collects the helpers of a biometric device service in one object: certificate checks, key
 * derivation with AES-GCM decryption and RSA-OAEP encryption, firmware asset extraction,
 * PID-options XML parsing, dialogs, and daily rotating log files. startCapture checks automatic
 * time and then runs performCapture on a new thread. That method either dispatches one registrar
 * operation or calls fetchCertificates and reads the four certificate flags it leaves behind, so
 * the flags must be filled by that call before they are read. The AES key and IV come from
 * buildCaptureKey, getFullKey, buildSeedFromString, buildKeyFromFileName and deriveKey, all fed
 * from DeviceSettings values, including the timestamp that refreshTimestamp stores. Logging goes
 * through logMessage to writeLogFileIfEnabled, which names files through getLogFileName and prunes
 * old ones with deleteOldLogs, while the dialog and toast helpers must run on the UI thread and
 * the OnUi wrappers post them there from worker code.
 */
package app.config

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.lantanor.DallaVanConfigLoader
import app.registration.DeviceRegistrar
import app.registration.LayoutResource
import app.registration.RegistrationListener
import app.registration.ResourceId
import app.registration.StringIds
import com.jalravik.cbmIlvManager.ILVManager
import com.jalravik.cbmIlvManager.enums.DeviceType
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback
import com.jalravik.registerdeviceservice.ManagementClientActivity
import com.jalravik.registerdeviceservice.models.MSODeviceType
import com.jalravik.registerdeviceservice.requestandresponse.ManagementClientErrorCodes
import org.w3c.dom.Element
import org.w3c.dom.Node
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Scanner
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

object FirmwareUtils {
    /**
     * Assigned only by showDeviceTypeDialog and cancelled by dismissDialogOnClick; reading it
     * before the first showDeviceTypeDialog throws UninitializedPropertyAccessException, and each
     * new device-type dialog replaces the reference to the previous one.
     */
    private lateinit var dialog: androidx.appcompat.app.AlertDialog

    /**
     * The single spinner shared by showProgressDialog and dismissProgressDialog. It is never set
     * back to null, so after a dismiss the old instance stays here until showProgressDialog sees
     * it is not showing and builds a fresh one.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Results of the last fetchCertificates run, one per certificate in the chain checked there:
     * device, device provider, DeviceUIDAICertificate and the environment's UIDAI certificate.
     * performCapture treats the device as ready only when all four are true. They live in the
     * object, so they are shared by every caller on any thread.
     */
    private var isDeviceCertValid = false

    private var isDeviceProviderCertValid = false

    private var isDeviceUIDAICertValid = false

    private var isUIDAICertValid = false

    @JvmField
    var myPackageName = "uidai.gov.in.managementclient"

    @JvmField
    var rdsPkgName = "com.jalravik.registerdeviceservice"

    private const val PREFERENCE_NAME = "morphoL0hPreference"

    private const val LOG_ENABLED_KEY = "IslogEnabled"

    private const val ACTION_USB_PERMISSION = "com.jalravik.registerdeviceservice.USB_PERMISSION"

    /**
     * Label prefix for the RDS version line in showDeviceInfoDialog, which yields text such as RDS
     * Version 1.1.5.
     */
    private const val RDS_VERSION = "RDS Version "

    /**
     * Pattern of the date part of log file names and of the date that deleteOldLogs parses back
     * out of them; both sides must keep the same eight-digit year, month, day layout.
     */
    private var logDateFormat = SimpleDateFormat("yyyyMMdd")

    /**
     * Computed once, when the object is first used, not on each call, so log names and the date
     * filter in isLogFileOfType keep this value for the life of the process.
     */
    private var todayDate: String = logDateFormat.format(Date())

    @JvmStatic
    fun readStreamAsString(`in`: InputStream?): String {
        // The \A delimiter matches only at the start of input, so the whole stream becomes a
        // single token; an empty stream has no token and yields an empty string. A null stream
        // makes the Scanner constructor throw.
        val s: Scanner = java.util.Scanner(`in`).useDelimiter("\\A")
        return if (s.hasNext()) s.next() else ""
    }

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Looks only at the active network; with none, getActiveNetworkInfo returns null and the
        // result is false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.getActiveNetworkInfo()
        return networkInfo != null && networkInfo.isConnected()
    }

    /**
     * Checks one Base64 certificate for fetchCertificates: decodes cert, parses it as X.509, logs
     * its notBefore and notAfter under the label certi, then checks validity against the current
     * clock. Bad Base64, an unparsable certificate, an expired one or one not yet valid all end in
     * the catch, are logged and give false. A null cert fails at the !! before the try, so that
     * NullPointerException reaches the caller.
     */
    private fun validate(context: Context, certi: String, cert: String?): Boolean {
        var format = false
        val dis: InputStream = ByteArrayInputStream(cert!!.toByteArray())
        val list = cert.toByteArray(Charset.forName("UTF-8"))
        val value = Base64.decode(list, Base64.NO_WRAP)
        try {
            val cf = CertificateFactory.getInstance("X509")
            val c = cf.generateCertificate(ByteArrayInputStream(value)) as X509Certificate
            val NotBefore = c.notBefore
            val NotAfter = c.notAfter
            logMessage(context, "\n" + certi + " " + NotBefore + "," + NotAfter)
            c.checkValidity()
            val today = Date(System.currentTimeMillis())
            c.checkValidity(today)
            format = true
        } catch (e: Exception) {
            logMessage(context, "Exception raised "+e.message)
        }
        return format
    }

    fun isAutoTimeEnabled(context: Context): Boolean {
        // AUTO_TIME reads 1 when the clock is set automatically; a missing setting reads as 0 and
        // counts as off. startCapture refuses to start when this is false, and the certificate
        // checks it leads to compare against the device clock.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    @JvmStatic
    fun isSupportedLanguage(code: String): Boolean {
        // Keys are two-digit strings and the match is exact: "06" is supported while "6" or "03"
        // is not. The map is rebuilt on every call and its values are only labels; key presence
        // alone decides the result.
        val supportedLangs: MutableMap<String?, String?> = HashMap()
        supportedLangs.put("01", "Assamese")
        supportedLangs.put("02", "Bengali")
        supportedLangs.put("05", "Gujarati")
        supportedLangs.put("06", "Hindi")
        supportedLangs.put("07", "Kannada")
        supportedLangs.put("11", "Malayalam")
        supportedLangs.put("12", "Manipuri")
        supportedLangs.put("13", "Marathi")
        supportedLangs.put("15", "Oriya")
        supportedLangs.put("16", "Punjabi")
        supportedLangs.put("20", "Tamil")
        supportedLangs.put("21", "Telugu")
        supportedLangs.put("22", "Urdu")
        return if (supportedLangs.get(code) != null) true else false
    }

    private fun isLogFile(file: File): Boolean {
        // Filter used by deleteOldLogs; it matches logs of the current prefix from any date and
        // either mode, unlike isLogFileOfType.
        return isValidLogFile(file)
    }

    @JvmStatic
    fun openPlayStore(context: Context, packageName: String) {
        // getPackageInfo throws NameNotFoundException when the store app is absent, and that
        // exception alone switches the link from the market scheme to the web details page for the
        // same package id.
        var playStoreLink = ""
        try {
            context.packageManager.getPackageInfo("com.android.vending", 0)
            playStoreLink = "market://details?id=$packageName"
            FirmwareUtils.logMessage(context, "Play store installed,  URL : "+playStoreLink)
            // this makes sure that the Google Play opens to the right app
        } catch (e: Exception) {
            // Google Play isn't installed, we'll open the web store page instead
            playStoreLink = "https://play.google.com/store/apps/details?id=$packageName"
            FirmwareUtils.logMessage(context, "Play store not installed on phone, then app URL : "+playStoreLink)
        }
        val googlePlayIntent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink))
        // NEW_TASK lets this start from a context that is not an Activity. If no app handles the
        // link, startActivity throws ActivityNotFoundException, which is not caught here.
        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(googlePlayIntent)
    }

    private fun dismissProgressDialog(activity: Activity) {
        if (progressDialog != null) {
            // Dismisses only a showing spinner whose activity is still alive; otherwise the call
            // does nothing and the field keeps the old instance.
            if (progressDialog!!.isShowing && !activity.isDestroyed && !activity.isFinishing()) {
                progressDialog!!.dismiss()
            }
        }
    }

    @JvmStatic
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Decrypts Base64 AES-GCM text with a key and IV rebuilt from device settings, so the same
     * text decrypts only while the part number, key seed, timestamp and secure-key flag stay
     * unchanged. Without the secure key, both come from buildCaptureKey: deriveKey gives a 32-byte
     * PBKDF2 key and buildSeedFromString the IV text. With it, the key is the stored Base64 value
     * and the IV is buildKeyFromFileName over getFullKey, sixteen hex characters. A tag mismatch
     * surfaces from doFinal as AEADBadTagException, a BadPaddingException subclass.
     */
    fun decryptWithAes(encryptedText: String, context: Context): String {
        val settingsManager = DeviceSettings(context)
        val captureKey = FirmwareUtils.buildCaptureKey(context)
        val decodedKey =
            if (!settingsManager.isSecureKeyEnabled()) FirmwareUtils.deriveKey(
                captureKey, context
            ) else Base64.decode(settingsManager.getEncryptionKey(), Base64.NO_WRAP)
        // Both IV sources yield ASCII text, one byte per character, so a 16-character string gives
        // the 16 bytes the check below demands; a shorter seed from buildSeedFromString fails that
        // check with IllegalArgumentException before any cipher work.
        val iv =
            if (!settingsManager.isSecureKeyEnabled()) FirmwareUtils.buildSeedFromString(captureKey)
                .toByteArray() else FirmwareUtils.buildKeyFromFileName(
                context,
                FirmwareUtils.getFullKey(context)
            ).toByteArray()

        // Ensure IV is 16 bytes
        require(iv.size == 16) { "IV must be 16 bytes long." }

        val secretKeySpec =
            SecretKeySpec(decodedKey, "AES") // Key needs to be 16, 24, or 32 bytes
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // 128 is the tag length in bits; in decrypt mode doFinal verifies the 16-byte tag at the
        // end of the decoded input before returning any plaintext.
        val gcmSpec =
            GCMParameterSpec(128, iv) //128 bit auth tag length
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmSpec)
        val decryptedBytes =
            cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP))
        // Kotlin's String(ByteArray) decodes the plaintext as UTF-8.
        return String(decryptedBytes)
    }

    @JvmStatic
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Encrypts text for the server with RSA-OAEP, SHA-256 for both digest and MGF1, using the
     * environment's key from getServerPublicKey, an X.509 SubjectPublicKeyInfo in Base64. The
     * device part number is set as the OAEP label, so decryption needs the same label. PSpecified
     * rejects a null label with NullPointerException. The plaintext limit is the key size in bytes
     * minus 66: a 2048-bit key takes at most 190 bytes of UTF-8, and longer input throws
     * IllegalBlockSizeException.
     */
    fun encryptWithRsa(context: Context, plainText: String): String {
        // Base64.DEFAULT decoding tolerates line breaks, though getServerPublicKey has already
        // removed them.
        val publicBytes = Base64.decode(getServerPublicKey(context), Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(publicBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey = keyFactory.generatePublic(keySpec)

        val settingsManager = DeviceSettings(context)
        val labelName: ByteArray? = settingsManager.getDevicePartNumber()?.toByteArray()
        val oaepParams = PSource.PSpecified(labelName)

        val OaepSpecSha256 = OAEPParameterSpec(
            "SHA-256", "MGF1",
            MGF1ParameterSpec.SHA256, oaepParams
        )
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, pubKey, OaepSpecSha256)
        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null stays null and an id without any dash becomes an empty string. With dashes, they are
     * removed and, when the characters at positions 1 and 2 are "00", the first three characters
     * are dropped: A00-12-34 becomes A001234 and then 1234, while 12-34 becomes 1234 unchanged.
     */
    @JvmStatic
    fun normalizeDeviceId(deviceId: String?): String? {
        if (deviceId == null) return null

        // IDs containing dashes are returned without them
        return if (deviceId.contains("-")) {
            var normalizedId = deviceId.replace("-", "")
            // indexOf starting at index 1 returns 1 only when the "00" begins right at the second
            // character.
            if (normalizedId.indexOf("00", 1) == 1) {
                // Drop the first three characters when "00" follows the first one
                normalizedId = normalizedId.substring(3)
            }
            normalizedId
        } else {
            ""
        }
    }

    /**
     * Reduces Build.VERSION.RELEASE to its major number: "8.1.0" gives Android 8, "13" gives
     * Android 13, and a release text that is not all digits before the first dot gives an empty
     * string. Integer.valueOf drops leading zeros, so "08" would give Android 8. buildDeviceKey
     * later turns the space into an underscore.
     */
    @JvmStatic
    fun getAndroidVersion(): String {
        var androidVersion = Build.VERSION.RELEASE
        if (androidVersion.contains(".")) androidVersion =
            androidVersion.substring(0, androidVersion.indexOf('.'))
        androidVersion = if (androidVersion.matches("\\d+".toRegex())) {
            "Android " + Integer.valueOf(androidVersion)
        } else {
            ""
        }
        return androidVersion
    }

    /**
     * Returns the certificate's notAfter as a yyyyMMdd string in GMT, or an empty string when the
     * bytes do not parse as a certificate. CertificateFactory accepts DER or PEM input here. Only
     * CertificateException is caught, so a null array throws from ByteArrayInputStream.
     */
    @JvmStatic
    fun getCertificateExpiry(certificate: ByteArray?): String {
        return try {
            val x509factory = CertificateFactory.getInstance("X509")
            val x509cert = x509factory
                .generateCertificate(ByteArrayInputStream(certificate)) as X509Certificate
            formatDateGmt(x509cert.notAfter)
        } catch (e: CertificateException) {
            ""
        }
    }

    /**
     * Click handler for the device-type dialog's OK button; the view argument is not read.
     */
    private fun finishActivityOnClick(activity: Activity, v: View?) {
        activity.finish()
    }


    /**
     * Cancels whichever device-type dialog showDeviceTypeDialog stored last; the activity stays
     * open.
     */
    private fun dismissDialogOnClick(v: View?) {
        dialog.cancel()
    }

    @JvmStatic
    fun getCurrentDateTime(): String {
        // Local time in the default zone, without milliseconds; getSecondsBetween parses this same
        // pattern, so the two must change together.
        val df = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss")
        val date = Date()
        val currentDate = df.format(date)
        return currentDate
    }

    private fun copyDetailsToClipboard(
        context: Context,
        details: String,
        dialog: androidx.appcompat.app.AlertDialog,
        v: View?
    ) {
        // The details text serves as both clip label and content; the dialog is closed after the
        // copy only if it is still showing.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData =
            ClipData.newPlainText(details, details)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Builds an id of the form dpId/firmwareVersion/osVersion with Android_ in place of Android
     * and a space: dpId X, firmware F and Android 13 give X/F/Android_13. An IOException from the
     * device read is logged when a context exists and, like a null or empty dpId, makes the result
     * null, so callers must handle null.
     */
    @JvmStatic
    fun buildDeviceKey(
        manager: MorphoSmartLiteCallback?,
        context: Context?,
        osVersion: String,
        firmwareVersion: String?
    ): String? {
        var id: String?
        try {
            id =
                ILVManager.getInstance().getRegistrationInputL0H(manager, context).getDpId()
        } catch (e: IOException) {
            if (context != null) FirmwareUtils.logMessage(context, "U-GDUP-Exceptions-01 "+e.message)
            id = ""
        }
        return if (id != null && id.length != 0 && id != "") {
            val deviceKey =
                "$id/$firmwareVersion/${osVersion.replace("Android ", "Android_")}"
            deviceKey
        } else {
            null
        }
    }

    private fun showErrorDialog(activity: Activity, title: String?, message: String?) {
        // Any showing spinner is dismissed first through a posted call; the rest builds views and
        // must run on the UI thread, which showErrorDialogOnUi arranges.
        dismissProgressOnUi(activity)
        val layoutInflater = LayoutInflater.from(activity)
        val popUpView = layoutInflater.inflate(LayoutResource.messageDialog, null)
        val title_tv = popUpView.findViewById<TextView>(ResourceId.title)
        val message_tv = popUpView.findViewById<TextView>(ResourceId.message)
        val start = popUpView.findViewById<Button>(ResourceId.okButton)
        val cancel = popUpView.findViewById<Button>(ResourceId.cancelButton)
        title_tv.text = title
        message_tv.text = message
        // Only the OK button remains; with cancel and outside touch disabled, OK is the only way
        // out, and it dismisses the dialog and finishes the activity.
        cancel.visibility = View.GONE
        val dialog =
            AlertDialog.Builder(activity)
        dialog.setView(popUpView)
        val alertDialog = dialog.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        // Skipped for a finishing activity; the OK listener is still attached, but the dialog
        // never appears.
        if (!activity.isFinishing()) alertDialog.show()
        // Button OK click
        start.setOnClickListener { v: View? ->
            // Dismiss dialog
            closeDialogAndActivity(alertDialog, activity, v)
        }
    }

    /**
     * Looks up a numeric code in ManagementClientErrorCodes: a known code returns its description,
     * an unknown number returns the generic helpdesk text, and text that is not an Int, such as
     * "E12", throws NumberFormatException inside the try and returns an empty string.
     */
    @JvmStatic
    fun getErrorDescription(value: String): String {
        return try {
            if (ManagementClientErrorCodes.errorsByCode.containsKey(value.toInt())) {
                ManagementClientErrorCodes.errorsByCode[value.toInt()]!!.errorDescription
            } else {
                "Unknown error, Please contact to support helpdesk team and try after some time."
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Shared OK action: dismisses the dialog if showing, then finishes the activity; any exception
     * is shown as a long toast instead of propagating.
     */
    private fun closeDialogAndActivity(
        dialog: AlertDialog,
        activity: Activity,
        v: View?
    ) {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            activity.finish()
        } catch (ex: Exception) {
            Toast.makeText(activity, "" + ex.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Selects only today's files of the current mode: with debug logging on, prefix L1 matches
     * paths containing L1_DetailLog_ plus todayDate, otherwise L1_ErrorLog_ plus todayDate.
     * Switching the debug setting therefore starts a separately numbered series for the same day.
     */
    private fun isLogFileOfType(
        context: Context,
        logFileNamePrefixBySource: String,
        file: File
    ): Boolean {
        return if (isDebugLogEnabled(context)) file.path.contains(
            logFileNamePrefixBySource + "_DetailLog_" + todayDate
        ) else file.path.contains(logFileNamePrefixBySource + "_ErrorLog_" + todayDate)
    }

    private fun showToast(context: Activity, message: String?) {
        // Must run on a thread with a Looper, normally the UI thread; showToastOnUi posts it
        // there.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun extractFirmware(context: Activity, currentEnv: String): String {
        var result = ""
        val assetManager = context.assets
        try {
            val files: Array<String>?
            if ("S" == currentEnv || "I" == currentEnv) {
                // Both sides are the same literal, so this branch is the one taken and the L1
                // folders are listed.
                files = if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                    assetManager.list(
                        if (DeviceSettings(context).getDeviceModelType()
                                .endsWith("E4")
                        ) "fw-stag-L1-E4" else "fw-stag-L1"
                    )
                } else {
                    assetManager.list("fw-stag")
                }
            } else if ("PP" == currentEnv || "P" == currentEnv) {
                files = if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                    assetManager.list(
                        if (DeviceSettings(context).getDeviceModelType()
                                .endsWith("E4")
                        ) "fw-prod-L1-E4" else "fw-prod-L1"
                    )
                } else {
                    assetManager.list("fw-prod")
                }
            } else {
                files = null
            }
            // An empty folder leaves result empty without any copy.
            if (files!!.size > 0) {
                val firmware = files[0]
                val filesDir =
                    context.dataDir.path + "/"
                val firmwarePath = filesDir + firmware
                var firmwareFile = File(firmwarePath)
                // An existing file of the same name is reused as is; the asset is copied only when
                // no such file exists.
                if (!firmwareFile.exists()) {
                    var `in`: InputStream? = null
                    try {
                        if ("S" == currentEnv || "I" == currentEnv) {
                            `in` = if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                                assetManager.open(
                                    if (DeviceSettings(context).getDeviceModelType()
                                            .endsWith("E4")
                                    ) "fw-stag-L1-E4/$firmware" else "fw-stag-L1/$firmware"
                                )
                            } else {
                                assetManager.open("fw-stag/$firmware")
                            }
                        } else if ("PP" == currentEnv || "P" == currentEnv) {
                            `in` = if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                                assetManager.open(
                                    if (DeviceSettings(context).getDeviceModelType()
                                            .endsWith("E4")
                                    ) "fw-prod-L1-E4/$firmware" else "fw-prod-L1/$firmware"
                                )
                            } else {
                                assetManager.open("fw-prod/$firmware")
                            }
                        }
                        val out: OutputStream = FileOutputStream(firmwarePath)
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        val buffer = ByteArray(1024)
                        var read: Int
                        while (`in`!!.read(buffer).also { read = it } != -1) {
                            out.write(buffer, 0, read)
                        }
                        `in`!!.close()
                        out.flush()
                        out.close()
                    } catch (e: Exception) {
                        // A copy failure shows a toast and returns the still-empty result, so the
                        // caller gets no path.
                        Toast.makeText(
                            context,
                            "Can't find firmware file",
                            Toast.LENGTH_LONG
                        ).show()
                        return result
                    }
                }
                result = firmwarePath
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Appends " RD" unless the text already contains RD anywhere: ABC E3 becomes ABC E3 RD, while
     * CARD X is left unchanged because it contains RD.
     */
    private fun ensureRdSuffix(str: String): String {
        var str = str
        if (!str.contains("RD")) {
            str = "$str RD"
        }
        return str
    }

    /**
     * Updates the showing spinner's texts in place rather than stacking a second one; otherwise
     * builds a new non-cancelable spinner and shows it unless the activity is finishing. It builds
     * views, so it must run on the UI thread; showProgressOnUi posts it there.
     */
    private fun showProgressDialog(context: Activity, title: String?, message: String?) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        } else {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            if (!context.isFinishing()) progressDialog!!.show()
        }
    }

    /**
     * Shows a non-cancelable message with OK and Cancel and writes the message to the log. With
     * proceed true, OK calls proceedAfterPermissions on the activity, which must be a
     * ManagementClientActivity or the cast fails and only a toast appears; with proceed false,
     * Cancel is hidden and OK finishes the activity. Cancel, when visible, also finishes it.
     */
    @JvmStatic
    fun showMessageDialog(
        activity: Activity,
        title: String?,
        message: String?,
        proceed: Boolean
    ) {
        val layoutInflater = LayoutInflater.from(activity)
        val popUpView = layoutInflater.inflate(LayoutResource.messageDialog, null)
        val title_tv = popUpView.findViewById<TextView>(ResourceId.title)
        val message_tv = popUpView.findViewById<TextView>(ResourceId.message)
        val cancel = popUpView.findViewById<Button>(ResourceId.cancelButton)
        val ok = popUpView.findViewById<Button>(ResourceId.okButton)
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used in
        // showErrorDialog.
        if (!proceed) cancel.visibility = View.INVISIBLE
        title_tv.text = title
        message_tv.text = message
        val dialog =
            androidx.appcompat.app.AlertDialog.Builder(activity)
        dialog.setView(popUpView)
        val alertDialog = dialog.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)

        alertDialog.show()

        FirmwareUtils.logMessage(activity.getApplicationContext(), message)

        // Button start click
        ok.setOnClickListener { v: View? ->
            try {
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                }
                if (proceed) {
                    (activity as ManagementClientActivity).proceedAfterPermissions()
                } else {
                    activity.finish()
                }
            } catch (ex: Exception) {
                Toast.makeText(activity, "" + ex.message, Toast.LENGTH_LONG).show()
            }
        }

        // Button Cancel click
        cancel.setOnClickListener { v: View? ->
            try {
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                }
                activity.finish()
            } catch (ex: Exception) {
                Toast.makeText(activity, "" + ex.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Same toast as showReadyToastOnUi; performCapture reaches both through runOnUiThread, since a
     * Toast needs a Looper thread.
     */
    private fun showReadyToast(context: Activity) {
        Toast.makeText(context, context.getString(StringIds.deviceReady), Toast.LENGTH_LONG)
            .show()
    }

    private fun showReadyToastOnUi(context: Activity) {
        Toast.makeText(context, context.getString(StringIds.deviceReady), Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Parses two stamps written by getCurrentDateTime and returns whole seconds from start to end
     * as text: stamps 90 seconds apart give "90", and an end before the start gives a negative
     * count. Unparsable text returns "0". The millisecond gap is cut to Int before dividing, so
     * gaps over about 24.8 days wrap around.
     */
    @JvmStatic
    fun getSecondsBetween(startDate: String?, endDate: String?): String {
        val format = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss")
        var elapsedSeconds = 0
        try {
            val startDateTime = format.parse(startDate)
            val endDateTime = format.parse(endDate)
            val diff = endDateTime.time - startDateTime.time
            val diffHours = (diff - (diff / 86400000).toInt() * 86400000) / 3600000
            elapsedSeconds = diff.toInt() / 1000
        } catch (e: ParseException) {
            Log.v("", "")
        }
        return elapsedSeconds.toString()
    }

    /**
     * Builds a comma list of exactly fingerprintsCnt finger names, one per position: a trimmed
     * name from fingerTypes is kept only if it is one of the twelve known names, and missing or
     * unknown entries become UNKNOWN. With a count of 3 and LEFT_INDEX, " RIGHT_THUMB " and TOE
     * the result is LEFT_INDEX,RIGHT_THUMB,UNKNOWN; list entries past the count are ignored. A
     * count of 0 leaves nothing to join, and joinWithSeparator then throws.
     */
    @JvmStatic
    fun buildFingerTypes(
        fingerprintsCnt: Int,
        fingerTypes: List<String>?,
        withPhoto: Boolean
    ): String {
        val posFingerTypes: Array<String?> = arrayOfNulls(fingerprintsCnt)
        val cardFingerTypes: MutableMap<String, Boolean> = HashMap()
        cardFingerTypes["LEFT_INDEX"] = true
        cardFingerTypes["LEFT_LITTLE"] = true
        cardFingerTypes["LEFT_MIDDLE"] = true
        cardFingerTypes["LEFT_RING"] = true
        cardFingerTypes["LEFT_THUMB"] = true
        cardFingerTypes["RIGHT_INDEX"] = true
        cardFingerTypes["RIGHT_LITTLE"] = true
        cardFingerTypes["RIGHT_MIDDLE"] = true
        cardFingerTypes["RIGHT_RING"] = true
        cardFingerTypes["RIGHT_THUMB"] = true
        cardFingerTypes["FACE"] = true
        cardFingerTypes["UNKNOWN"] = true
        for (counter in 0 until fingerprintsCnt) {
            // Reads as: list present and index inside it gives the lookup result, list present but
            // too short gives UNKNOWN, no list at all gives UNKNOWN.
            if (fingerTypes != null) if (counter < fingerTypes.size) posFingerTypes[counter] =
                if (cardFingerTypes[fingerTypes[counter].trim()] == null) "UNKNOWN" else fingerTypes[counter].trim() else posFingerTypes[counter] =
                "UNKNOWN" else {
                posFingerTypes[counter] = "UNKNOWN"
            }
        }
        return FirmwareUtils.joinWithSeparator(posFingerTypes, ",")
    }

    /**
     * Stores a new ddMMyyyyHH:mm:ss timestamp and returns it as read back from settings.
     * getFullKey, buildKeyFromFileName and the secure-key branch of deriveKey read this stored
     * value, so after a refresh the secure-mode IV that decryptWithAes rebuilds changes too.
     */
    @JvmStatic
    fun refreshTimestamp(context: Context): String {
        val settingsManager = DeviceSettings(context)
        val timestamp = SimpleDateFormat("ddMMyyyyHH:mm:ss")
            .format(Timestamp(Date().time))

        settingsManager.setTimestamp(timestamp)
        return settingsManager.getTimestamp()!!
    }

    /**
     * Chooses the production key for P and PP, the staging key for S and I, and production for any
     * other value, including a null environment, since the nullable equals returns false for null.
     * trimIndent and the newline removal turn a multi-line Base64 body into one line. A missing
     * key throws at the !!.
     */
    private fun getServerPublicKey(context: Context): String {
        var publicKey: String? = ""
        val settingsManager = DeviceSettings(context)
        if (settingsManager.getEnvironment().equals("P", true) || settingsManager.getEnvironment()
                .equals("PP", true)
        ) {
            publicKey = settingsManager.getProductionPublicKey()
        } else if (settingsManager.getEnvironment().equals("S", true) || settingsManager.getEnvironment()
                .equals("I", true)
        ) {
            publicKey = settingsManager.getStagingPublicKey()
        } else {
            publicKey = settingsManager.getProductionPublicKey()
        }
        return publicKey!!.trimIndent().replace("\n", "")
    }

    @JvmStatic
    fun getDallaVanVersion(context: Context): String {
        val version = "0.0.0"
        try {
            val pm = context.packageManager
            if (isPackageInstalled(context, rdsPkgName)) {
                pm.getPackageInfo(
                    rdsPkgName, 0
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return version
    }


    /**
     * Builds a TLS 1.2 context whose only trust anchor is the certificate in the asset named by
     * getCertificateFileName, so servers are accepted only if their chain leads to that one
     * certificate, not to the system store. Each listed exception is logged with its own code and
     * leaves the result null, so callers must handle null.
     */
    @JvmStatic
    fun createSslContext(context: Context): SSLContext? {
        var sslContext: SSLContext? = null

        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")

            var caInput: InputStream? = null
            val assetManager = context.assets
            if (assetManager != null) {
                val certFileName = DeviceSettings(context).getCertificateFileName()
                caInput  = assetManager.open(certFileName!!)
            }
            var certificate = certificateFactory.generateCertificate(caInput)
            caInput!!.close()
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // load(null, null) initialises an empty in-memory store; setCertificateEntry throws
            // KeyStoreException on one that was never loaded.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", certificate)

            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            trustManagerFactory.init(keyStore)

            sslContext = SSLContext.getInstance("TLSv1.2")
            // Null key managers mean no client certificate is offered; the null SecureRandom lets
            // the provider pick its default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null)
        } catch (e: IOException) {
            FirmwareUtils.logMessage(context, "UExceptions-1 "+e.message)
        } catch (e: CertificateException) {
            FirmwareUtils.logMessage(context, "UExceptions-2 "+e.message)
        } catch (e: NoSuchAlgorithmException) {
            FirmwareUtils.logMessage(context, "UExceptions-3 "+e.message)
        } catch (e: KeyStoreException) {
            FirmwareUtils.logMessage(context, "UExceptions-4 "+e.message)
        } catch (e: KeyManagementException) {
            FirmwareUtils.logMessage(context, "UExceptions-5 "+e.message)
        }

        return sslContext
    }

    //Writing log message based
    //on Debug enabled or disabled
    @JvmStatic
    fun logMessage(context: Context, message: String?) {
        writeLogFileIfEnabled(context, message)
    }

    /**
     * Maps the stored part number to a model label by substring: one listed number gives CBME2,
     * three others give CBME3, anything else an empty string. A null context or part number throws
     * inside the try, is logged when a context exists, and gives an empty string.
     */
    @JvmStatic
    fun getModelType(manager: MorphoSmartLiteCallback?, context: Context?): String {
        try {
            val settingsManager = DeviceSettings(context!!)
            val partNumber = settingsManager.getDevicePartNumber()!!
            if (partNumber.contains("293604959")) return "CBME2"
            if (partNumber.contains("293658783") ||
                partNumber.contains("293702953") ||
                partNumber.contains("293742506")
            )
                return "CBME3"
        } catch (e: Exception) {
            if (context != null) FirmwareUtils.logMessage(context, "U-gyc-Exceptions-01 "+e.message)
        }
        return ""
    }

    /**
     * Prefers Settings.Secure.ANDROID_ID, returned as ANDSECURE plus the id. When it is null or
     * empty, a fallback string is built from "35" and the last digit of the length of seven Build
     * fields, so a BOARD of length 13 contributes 3, then hashed with the serial into a UUID. If
     * the serial cannot be read, the same hash pairs with a fixed low half and the UUID gets the
     * ANDCUSTM prefix; the serial-based UUID has no prefix.
     */
    @JvmStatic
    fun getDeviceUniqueId(context: Context): String {
        var deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (deviceId == null || deviceId.length == 0) {
            val uniqueId = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10

            try {
                // Build.SERIAL is read through reflection as a static field, so any failure to
                // find or read it lands in the catch below.
                val hardwareId = Build::class.java.getField("SERIAL")[null].toString()
                return UUID(
                    uniqueId.hashCode().toLong(),
                    hardwareId.hashCode().toLong()
                ).toString()
            } catch (e: Exception) {
                return "ANDCUSTM" + UUID(uniqueId.hashCode().toLong(), -905839116L).toString()
            }
        } else {
            deviceId = "ANDSECURE$deviceId"
        }
        return deviceId
    }

    /**
     * Expands a pipe-separated list of base paths into one download path per base. FW with
     * pluggedFWID 1 gives base/licKey/FW/FW_version.lbin, FW with 2 gives
     * base/licKey/FW/NEMORD_Vversion, and other ids add nothing; any other type gives
     * base/licKey/type/type+version.apk. For "a|b", APP, version 2 and key K the list is
     * a/K/APP/APP2.apk and b/K/APP/APP2.apk. Null or empty input, or a null licKey, returns null.
     */
    @JvmStatic
    fun buildUpdatePaths(inputPaths: String?, typeName: String, updateVersion: String, licKey: String?, pluggedFWID: String): List<String>? {
        if (inputPaths == null || inputPaths.length == 0) return null

        //pipe sign is the separator
        val arr = inputPaths.split(Regex(Pattern.quote("|"))).toTypedArray()

        val licenceKey = licKey ?: return null
        val paths: MutableList<String> = ArrayList()
        for (operation in arr) {
            // typeName is compared ignoring case but written into the path as given, so fw
            // produces paths such as a/K/fw/FW_2.lbin.
            if (typeName.equals("FW", ignoreCase = true)) {
                if ("1" == pluggedFWID) {
                    val fullPath = StringBuilder()
                    fullPath.append(operation).append("/").append(licenceKey).append("/")
                        .append(typeName).append("/FW_").append(updateVersion)
                        .append(".lbin")
                    paths.add(fullPath.toString())
                } else if ("2" == pluggedFWID) {
                    val fullPath = StringBuilder()
                    fullPath.append(operation).append("/").append(licenceKey).append("/")
                        .append(typeName).append("/NEMORD_V").append(updateVersion)
                    paths.add(fullPath.toString())
                }
            } else {
                val fullPath = StringBuilder()
                fullPath.append(operation).append("/").append(licenceKey).append("/")
                    .append(typeName).append("/").append(typeName).append(updateVersion)
                    .append(".apk")
                paths.add(fullPath.toString())
            }
        }
        return paths
    }

    /**
     * Finds one custom option in PID options XML. With no CustOpts element anywhere, or CustOpts
     * but no Param element, the answer is an empty string. Otherwise the first Param whose name
     * equals optionType ignoring case gives its value, or NA if the value is empty; no matching
     * Param, or any parse error, leaves NA. Param elements are searched across the whole document,
     * not only under CustOpts. For <PidOptions><CustOpts><Param name="bt_capture"
     * value="y"/></CustOpts></PidOptions> and bt_capture the result is y.
     */
    private fun getPidOption(pidOptions: String, optionType: String?): String {
        var hasCustomOptions: Boolean
        var options: String = "NA"
        try {
            val inputStream: InputStream = ByteArrayInputStream(pidOptions.toByteArray())
            val dbFactory = DocumentBuilderFactory.newInstance()
            dbFactory.isIgnoringComments = true
            // Reject DOCTYPE declarations where the parser supports it
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (e: ParserConfigurationException) {
            }
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc = dBuilder.parse(inputStream)
            // getElementsByTagName("*") returns every element in document order, so the name list
            // covers nested elements too.
            val allElements = doc.getElementsByTagName("*")
            val elementArrayList: MutableList<String?> = java.util.ArrayList()
            for (i in 0 until allElements.length) {
                val tempElement = allElements.item(i) as Element
                elementArrayList.add(tempElement.nodeName)
                Log.e("VENDOR RD", "elementArrayList : $elementArrayList")
            }
            hasCustomOptions =
                if ((false == elementArrayList.contains("CustOpts"))) false else true
            if (hasCustomOptions) {
                val nList = doc.getElementsByTagName("Param")
                if (nList.length <= 0) {
                    options = ""
                } else {
                    val nList2 = doc.getElementsByTagName("Param")
                    for (i in 0 until nList.length) {
                        val node: Node? = nList2.item(i)
                        val element = node as Element
                        if (element.getAttribute("name").equals(optionType, ignoreCase = true)
                        ) {
                            val optionValue = element.getAttribute("value")
                            if (optionValue.isEmpty()) {
                                options = "NA"
                            } else if (optionValue == "") {
                                options = "NA"
                            } else {
                                options = optionValue
                            }
                            break
                        }
                    }
                }
            } else {
                options = ""
            }
        } catch (e: Exception) {
        }
        return options
    }

    /**
     * Turns each pair of hex digits into one character with that code: "4142" gives "AB". An odd
     * length fails on the last substring with StringIndexOutOfBoundsException, and a non-hex pair
     * throws NumberFormatException.
     */
    @JvmStatic
    fun hexToString(hexStr: String): String {
        val sb = StringBuilder("")
        var i = 0
        while (i < hexStr.length) {
            val str = hexStr.substring(i, i + 2)
            val ch = str.toInt(16).toChar()
            sb.append(ch)
            i += 2
        }
        return sb.toString()
    }

    /**
     * Hashes the UTF-8 bytes of input with the named MessageDigest algorithm and returns lowercase
     * hex, two digits per byte, so SHA-256 gives 64 characters. Null input returns null; an
     * unknown algorithm name returns an empty string, so a caller comparing against the result
     * sees a mismatch rather than an exception.
     */
    @JvmStatic
    fun hashString(input: String?, type: String?): String? {
        try {
            if (input == null) return null
            val digest: MessageDigest = MessageDigest.getInstance(type)
            digest.update(input.toByteArray())
            val messageDigest: ByteArray = digest.digest()
            // Create Hex String
            val hexString: StringBuilder = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255; toHexString then gives one
                // or two digits and the loop pads, so 0x0a becomes "0a" rather than "a".
                var h: String = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }

            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            Log.v("", "")
        }
        return ""
    }

    @JvmStatic
    fun installApk(context: Activity, apkFile: File?) {
        // The authority must equal the one a FileProvider is declared under in the manifest, here
        // the app's package name plus .fileProvider, and the file must lie under its configured
        // paths; otherwise getUriForFile throws IllegalArgumentException. A null apkFile throws at
        // the !!.
        val fileUri: Uri = androidx.core.content.FileProvider.getUriForFile(
            context, context.applicationContext.packageName + ".fileProvider", apkFile!!
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * Worker-thread body that startCapture launches; it only forwards to performCapture.
     */
    private fun runCapture(
        context: Activity, manager: MorphoSmartLiteCallback,
        clientStatusListener: RegistrationListener?,  captureType : Int
    ) {
        performCapture(context, manager, clientStatusListener, captureType)
    }

    /**
     * When the package guard holds, the stored OS version's major number is checked against the
     * model from getModelType: CBME2 needs 14 or above, CBME3 needs 2 or 3, and any other model
     * fails. For CBME3, "3.1" passes and "4.0" fails. A missing version returns false early, and a
     * non-numeric one throws inside the try, is logged and returns false.
     */
    @JvmStatic
    fun isCompatibleVersion(context: Context?, manager: MorphoSmartLiteCallback?): Boolean {
        var isCompatible = false
        try {
            if ("com.dramevik.l1rdservice".equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
                val settingsManager = DeviceSettings(context!!)
                val osVersion = settingsManager.getOsVersion()
                if (osVersion == null || osVersion.length == 0) return isCompatible
                val firstDigitInVersion = osVersion.split("\\.".toRegex()).toTypedArray()[0].toInt()
                val modelNumber = getModelType(manager, context)
                isCompatible =
                    if (modelNumber.equals("CBME2", ignoreCase = true)) firstDigitInVersion >= 14 else if (modelNumber.equals(
                            "CBME3",
                            ignoreCase = true
                        )
                    ) firstDigitInVersion in 2..3 else false
            }
        } catch (e: Exception) {
            if (context != null) FirmwareUtils.logMessage(context, "UExceptions-01 "+e.message)
            return false
        }
        return isCompatible
    }


    /**
     * An E4 model number is supported outright. Otherwise the stored part number must contain one
     * of the five listed numbers and the stored OS major version must be 4 or more: "4.2" passes,
     * "3.9" fails. The loop checks all five, and a later match overwrites the result of an earlier
     * one. A null part number or OS version, or a non-numeric version, throws inside the try, is
     * logged and leaves false. A null model number throws at the !! before the try.
     */
    @JvmStatic
    fun isSupportedDevice(context: Context?, manager: MorphoSmartLiteCallback?): Boolean {
        var isSupportedDevice: Boolean = false
        val supportedPartNumbers = arrayOf(
            "293702953",
            "293742506",
            "293799998",
            "293812353",
            "293812431"
        )
        val modelNumber = ILVManager.getInstance().getDeviceModelNumber(manager, context)!!
        if (modelNumber.contains("E4") && "com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true))
            isSupportedDevice = true
        else {
            try {

                if ("com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true)) {
                    val partNumber = DeviceSettings(context!!).getDevicePartNumber()
                    val osVersion = DeviceSettings(context).getOsVersion()!!
                    val firstDigitInVersion = osVersion.split("\\.".toRegex()).toTypedArray()[0].toInt()
                    isSupportedDevice = false
                    for (i in 0..4) {
                        if (partNumber!!.contains(supportedPartNumbers[i])) {
                            if (firstDigitInVersion >= 4) {
                                isSupportedDevice = true
                            } else {
                                isSupportedDevice = false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (context != null) FirmwareUtils.logMessage(
                    context,
                    "U-is-Exceptions-01 " + e.message
                )
            }
        }
        return isSupportedDevice
    }

    fun isDebugLogEnabled(context: Context): Boolean {
        // Read from settings on every call, so a change to the setting affects the next log write
        // without a restart.
        return DeviceSettings(context).isDebugLogEnabled()
    }

    fun getFileSizeMb(file: File): Long {
        // Integer division rounds down: a 20.9 MB file counts as 20 and so reaches the 20 MB
        // rollover in getLogFileName, while 19.9 MB counts as 19.
        return file.length() / (1024 * 1024)
    }

    fun formatDateGmt(expiry: Date?): String {
        val formatter =
            SimpleDateFormat("yyyyMMdd")
        // The zone is fixed to GMT, so near local midnight the printed day can differ from the
        // local calendar day.
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(expiry)
    }


    /**
     * Any installed package the caller can see counts; on Android 11 and later, packages hidden by
     * package visibility rules report NameNotFoundException and give false. A null name throws at
     * the !!.
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns 0 when the decrypted stored signature for the current environment equals the SHA-256
     * hex of the stored app signature, 1 when both exist but differ, and -1 when either stored
     * value is missing. A failed decryption counts as an empty string, which never equals a
     * 64-character hash, so it gives 1. A null application context or environment throws at the
     * !!.
     */
    fun verifyAppSignature(context: DeviceRegistrar?, applicationContext: Context?): Int {
        val os_Version = DeviceSettings(applicationContext!!).getEnvironment()

        // Get app signature
        val appSign = DeviceSettings(applicationContext).getEncryptedAppSignature(os_Version!!)

        if (appSign != null) {
            var tmpStr = ""
            tmpStr = if (DallaVanConfigLoader(applicationContext).decryptText(appSign) == null) ""
            else DallaVanConfigLoader(applicationContext).decryptText(appSign)!!

            if (DeviceSettings(applicationContext).getAppSignature() != null) {
            if (tmpStr == hashString(DeviceSettings(applicationContext).getAppSignature(), "SHA-256")
            ) {
                return 0
            } else {
                return 1
            }
        } else
            return -1
        } else {
            return -1
        }
    }

    /**
     * Pairs each device type with exactly one package id; NONE and any other type are never valid.
     */
    fun isAppIdValidForDevice(deviceType: MSODeviceType, appID: String): Boolean {
        var isValid = false
        when (deviceType) {
            MSODeviceType.L0S -> isValid = appID == "com.scl.dallavan"
            MSODeviceType.L0H -> isValid = appID == "com.jalravik.registerdeviceservice"
            MSODeviceType.L1 ->  isValid = appID == "com.dramevik.l1rdservice"
            else -> isValid = false
        }
        return isValid
    }

    /**
     * Maps a comma list of integers through mapScore: "10, 70" gives "50,100". Each entry is
     * trimmed first; an empty entry or one that is not an Int throws NumberFormatException.
     */
    fun mapScores(input: String): String {
        return input.split(",").map { it.trim().toInt() }
            .map { mapScore(it) }
            .joinToString(",")
    }

    fun mapScore(score: Int): Int {
        // Adds 40 up to a score of 60 and caps everything above at 100: 20 gives 60, 60 gives 100,
        // 95 gives 100. Negative scores pass through shifted, so -50 gives -10.
        return if (score <= 60) score + 40 else 100
    }

    /**
     * Builds partNumber_1.1.5_suffix, the three-part key text that buildSeedFromString and
     * deriveKey consume in decryptWithAes. The split there expects exactly three parts, so a part
     * number containing an underscore makes buildSeedFromString reject the key. A null environment
     * throws at the !!.
     */
    fun buildCaptureKey(context: Context): String {
        val settingsManager = DeviceSettings(context)
        val environment = settingsManager.getEnvironment()!!.uppercase()
        val macIdentifier = settingsManager.getDevicePartNumber()
        when (environment) {
            "S" -> {
                settingsManager.getStagingMacId()
            }

            "I" -> {
                settingsManager.getStagingMacId()
            }

            "P" -> {
            }

            "PP" -> {
            }
        }
        return macIdentifier + "_1.1.5" + "_NXP.DRAMEVIK.001"
    }

    /**
     * Same parsing rules as mapScores, with each value passed through toPercent: "0,102" gives
     * "50,90".
     */
    fun  toPercentList(input: String): String {
        return input.split(",").map { it.trim().toInt() }
            .map { toPercent(it) }
            .joinToString(",")
    }

    /**
     * Appends _timestamp to the buildCaptureKey text, giving the four underscore-separated parts
     * that buildKeyFromFileName requires; the ddMMyyyyHH:mm:ss timestamp has no underscore, so the
     * count holds as long as the part number has none.
     */
    fun getFullKey(context: Context): String {
        val settingsManager = DeviceSettings(context)
        val environment = settingsManager.getEnvironment()!!.uppercase()
        val macIdentifier = settingsManager.getDevicePartNumber()
        val timestamp = settingsManager.getTimestamp()
        when (environment) {
            "S" -> { settingsManager.getStagingMacId() }
            "I" -> { settingsManager.getStagingMacId() }
            "P" -> { }
            "PP" -> { }
        }
        return macIdentifier + "_1.1.5" + "_NXP.DRAMEVIK.001" + "_" + timestamp
    }

    /**
     * Entry point for capture: with automatic time off it shows an error dialog whose OK finishes
     * the activity, and nothing else runs; otherwise performCapture runs on a new thread, so
     * anything it does to the UI must be posted.
     */
    fun startCapture(
        context: Activity,
        manager: MorphoSmartLiteCallback,
        clientStatusListener: RegistrationListener?,
        captureType : Int
    ) {
        val settingsManager = DeviceSettings(context)
        val autoTimeOn = isAutoTimeEnabled(context)
        if (!autoTimeOn) {
            showErrorDialogOnUi(
                context,
                "Time & Date not in Sync",
                "Please set Date & Time to automatic after clicking OK"
            )
        } else {
            Thread {
                runCapture(
                    context,
                    manager,
                    clientStatusListener, captureType
                )
            }.start()
        }
    }

    /**
     * Runs on the capture thread. A pending firmware update overrides every captureType and
     * installs the stored firmware file. Otherwise codes 0, 3, 4, 6, 7, 8 and 9 map to single
     * registrar operations, 1 does nothing, and every other value takes the readiness path, which
     * checks earlier readiness and the registration EOT, then validates the certificate chain and
     * either reports ready or restarts registration.
     */
    fun performCapture(
        context: Activity,
        manager: MorphoSmartLiteCallback,
        clientStatusListener: RegistrationListener?,
        captureType: Int
    ) {
        val settingsManager = DeviceSettings(context)
        val registrar = DeviceRegistrar(context)
        // The listener is attached before any operation starts, so registrar callbacks reach it.
        registrar.setListener(clientStatusListener)
        if (!settingsManager.isFirmwareUpdatePending()) {
            when (captureType) {
                0 -> registrar.fetchDeviceInfo(context, false)
                1 -> {
                }
                3 -> registrar.reregisterDevice(context, false)
                4 -> registrar.renewCertificate(context, false, 0)
                6 -> registrar.updateService(context, false)
                7 -> registrar.deregisterDevice(context)
                // extractFirmware returns an empty string when no image can be copied, and that
                // empty path is what the registrar then receives.
                8 -> registrar.updateFirmware(
                    context,
                    extractFirmware(context, settingsManager.getEnvironment()!!),
                    false
                )
                9 -> registrar.rotateKey(context, false)
                else -> {
                    // Cleared before the readiness checks run, whatever their outcome.
                    settingsManager.setCapturePending(false)
                    if ("com.dramevik.l1rdservice".equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
                        registrar.startRegistration(context)
                    } else if (settingsManager.isCaptureMode()) {
                        // In capture mode the newly plugged flag is not consulted; earlier
                        // readiness and a registration EOT are enough to go on to the
                        // certificates.
                        if (settingsManager.wasDeviceReady() && hasRegistrationEot(manager, context)) {
                            showProgressOnUi(context, "Capture", "Please wait")
                            // fetchCertificates sets the four shared flags before it returns, and
                            // the next line reads them.
                            fetchCertificates(context, manager)
                            if (isDeviceCertValid && isDeviceProviderCertValid && isDeviceUIDAICertValid && isUIDAICertValid) {
                                logMessage(
                                    context,
                                    "\n isDeviceCertValid " + isDeviceCertValid + " isDeviceProviderCertValid " + isDeviceProviderCertValid +
                                            " isDeviceUIDAICertValid " + isDeviceUIDAICertValid + " isUIDAICertValid " + isUIDAICertValid
                                )
                                context.runOnUiThread { showReadyToast(context) }
                                dismissProgressOnUi(context)
                                logMessage(context, context.getString(StringIds.deviceReady))
                                if (settingsManager.isCaptureMode()) {
                                    // Capture mode is checked again here; the listener must not be
                                    // null, or the !! throws on this worker thread.
                                    clientStatusListener!!.onCaptureReady()
                                }
                            } else {
                                logMessage(context, "Certificate is expired so device is not ready.")
                                logMessage(
                                    context,
                                    "isDeviceCertValid " + isDeviceCertValid + " isDeviceProviderCertValid " + isDeviceProviderCertValid +
                                            "isDeviceUIDAICertValid " + isDeviceUIDAICertValid + " isUIDAISCertValid " + isUIDAICertValid
                                )
                                registrar.startRegistration(context)
                            }
                        } else {
                            logMessage(context, "Either its newly plugged or previously not ready")
                            registrar.startRegistration(context)
                        }
                    } else if (settingsManager.wasDeviceReady() && !settingsManager.isNewlyPlugged() && hasRegistrationEot(manager, context)) {
                        fetchCertificates(context, manager)
                        if (isDeviceCertValid && isDeviceProviderCertValid && isDeviceUIDAICertValid && isUIDAICertValid) {
                            logMessage(
                                context,
                                "\n isDeviceCertValid " + isDeviceCertValid + " isDeviceProviderCertValid " + isDeviceProviderCertValid +
                                        " isDeviceUIDAICertValid " + isDeviceUIDAICertValid + " isUIDAICertValid " + isUIDAICertValid
                            )
                            context.runOnUiThread { showReadyToastOnUi(context) }
                            logMessage(context, context.getString(StringIds.deviceReady))
                            // onDeviceReady fires only when the setting asks for notification and
                            // a listener was given; otherwise readiness is only logged and
                            // toasted.
                            if (settingsManager.shouldNotifyReady() && clientStatusListener != null) {
                                clientStatusListener.onDeviceReady()
                            }
                        } else {
                            logMessage(context, "Certificate is expired so device is not ready")
                            logMessage(
                                context,
                                "isDeviceCertValid " + isDeviceCertValid + " isDeviceProviderCertValid " + isDeviceProviderCertValid +
                                        "isDeviceUIDAICertValid " + isDeviceUIDAICertValid + " isUIDAISCertValid " + isUIDAICertValid
                            )
                            registrar.startRegistration(context)
                        }
                    } else {
                        logMessage(context, "Either its newly plugged or previously not ready")
                        registrar.startRegistration(context)
                    }
                }
            }
        } else {
            // Uses the stored path and forced flag, not extractFirmware, so the file prepared
            // earlier is the one installed.
            registrar.updateFirmware(
                context,
                settingsManager.getFirmwareFilePath(),
                settingsManager.isForcedUpdate()
            )
        }
    }

    /**
     * True only for an option value of y in either case; NA for a missing option, an empty string
     * for absent CustOpts, and any other value give false.
     */
    fun isBtCaptureEnabled(pidOptions: String): Boolean {
        var isBtCapture = false
        val btCapture = getPidOption(pidOptions, "bt_capture")
        if (btCapture.equals("y", ignoreCase = true)) isBtCapture = true
        return isBtCapture
    }

    fun fetchCertificates(context: Context, manager: MorphoSmartLiteCallback) {
        val settingsManager = DeviceSettings(context)
        // Each check starts unverified, so a result of an earlier run cannot count for this one
        isDeviceCertValid = false
        isDeviceProviderCertValid = false
        isDeviceUIDAICertValid = false
        isUIDAICertValid = false

        //GET Device certificate
        var base64Cert: String?
        var rawCert: ByteArray?
        rawCert = ILVManager.getInstance().getDeviceCertificate(manager, context)
        if (rawCert != null) {
            // The raw DER bytes are Base64 encoded here because validate takes Base64 text and
            // decodes it again.
            base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
            isDeviceCertValid = validate(context, "DeviceCertificate", base64Cert)
            if (!isDeviceCertValid) return
        }
        //GET Device provider certificate
        base64Cert = null
        rawCert = ILVManager.getInstance().getDeviceProviderCertificate(manager, context)
        if (isDeviceCertValid && rawCert != null) {
            base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
            isDeviceProviderCertValid =
                validate(context, "DeviceProviderCertificate", base64Cert)
            if (!isDeviceProviderCertValid) return
        }
        //GET Device certificate issued by UIDAI
        base64Cert = null
        rawCert = ILVManager.getInstance().getDeviceUIDAICertificate(manager, context)
        if (isDeviceProviderCertValid && rawCert != null) {
            base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
            isDeviceUIDAICertValid = validate(context, "DeviceUIDAICertificate", base64Cert)
            if (!isDeviceUIDAICertValid) return
        }
        //Get UIDAI certificate based on env
        base64Cert = null
        // getEnvironment is compared ignoring case, so p and P select the same certificate type.
        if (settingsManager.getEnvironment().equals("P", ignoreCase = true)) {

            // VerifyUIDAICert
            rawCert =
                ILVManager.getInstance().getUIDAICertificateByType(
                    manager,
                    context,
                    UIDAICertificateType.Production_UIDAI_Certificate
                )
            if (isDeviceUIDAICertValid && rawCert != null) {
                base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
                isUIDAICertValid = validate(context, "UIDAI P", base64Cert)
                if (!isUIDAICertValid) return
            }
        } else if (settingsManager.getEnvironment().equals("PP", ignoreCase = true)) {
            // VerifyUIDAICert
            rawCert =
                ILVManager.getInstance().getUIDAICertificateByType(
                    manager,
                    context,
                    UIDAICertificateType.Preproduction_UIDAI_Certificate
                )
            if (isDeviceUIDAICertValid && rawCert != null) {
                base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
                isUIDAICertValid = validate(context, "UIDAI PP", base64Cert)
                if (!isUIDAICertValid) return
            }
        } else if (settingsManager.getEnvironment().equals("S", ignoreCase = true) || settingsManager.getEnvironment().equals(
                "I",
                ignoreCase = true
            )
        ) {
            // VerifyUIDAICert
            rawCert =
                ILVManager.getInstance().getUIDAICertificateByType(
                    manager,
                    context,
                    UIDAICertificateType.Staging_UIDAI_Certificate
                )
            if (isDeviceUIDAICertValid && rawCert != null) {
                base64Cert = Base64.encodeToString(rawCert, Base64.NO_WRAP)
                isUIDAICertValid = validate(context, "UIDAI S", base64Cert)
            }
        }
    }

    /**
     * An E4 model number gives NONE. Otherwise a firmware name containing NEMORD gives L1 when the
     * part number equals one of two listed numbers exactly, and L0H for any other part number; any
     * other firmware name gives L0S. The L1 case also records model type E3 both in settings and
     * in ILVManager, which changes later choices such as the firmware folder in extractFirmware. A
     * null model number throws at the !!.
     */
    fun resolveDeviceType(
        firmwareName: String,
        partNumber: String,
        context: Context,
        callback: MorphoSmartLiteCallback
    ): MSODeviceType {
        var msoDevice: MSODeviceType? = null
        val modelNumber = ILVManager.getInstance().getDeviceModelNumber(callback, context)!!
        if (modelNumber.contains("E4") && "com.dramevik.l1rdservice".equals("com.dramevik.l1rdservice", ignoreCase = true))
            msoDevice = MSODeviceType.NONE
        else {
            if (firmwareName.contains("NEMORD")) {
                if (partNumber == "293702953" || partNumber == "293742506") {
                    msoDevice = MSODeviceType.L1
                    DeviceSettings(context).setDeviceModelType("E3")
                    ILVManager.getInstance()
                        .setDeviceModelType(DeviceType.CBM_E3)
                } else {
                    msoDevice = MSODeviceType.L0H
                }
            } else {
                msoDevice = MSODeviceType.L0S
            }
        }
        return msoDevice
    }

    /**
     * Reads firmware name and OEM product number from the device; either one empty or missing
     * shows an error dialog, whose OK finishes the activity, and returns null. Otherwise
     * resolveDeviceType decides. The firmware name is checked first, so a device missing both
     * reports only the firmware error.
     */
    fun detectDeviceType(
        context: Context,
        callback: MorphoSmartLiteCallback,
        activity: Activity
    ): MSODeviceType? {
        val deviceFirmwareName = ILVManager.getInstance().getDeviceFirmwareName(callback, context)
        val deviceOemProductNumber = ILVManager.getInstance().getDeviceOemProductNumber(callback, context)
        if (!deviceFirmwareName.equals("") && deviceFirmwareName.length != 0) {
            if (deviceOemProductNumber != null && deviceOemProductNumber.length != 0
                && !deviceOemProductNumber.equals("")
            ) {
                return resolveDeviceType(deviceFirmwareName, deviceOemProductNumber, context, callback)
            }
            showErrorDialogOnUi(activity, "Error", "Unable to read part number from the device.")
            return null
        }
        showErrorDialogOnUi(activity, "Error", "Unable to read firmware from the device.")
        return null
    }

    /**
     * Decides whether to show an expiry reminder and stores its text with setExpiryMessage. An
     * expiry time of 0 means none is set and returns false. A stored reminder count throttles the
     * reminder: at 15 or more remaining days it is true once every 50 calls, from 7 up to 15 days
     * every other call, and below 7 days on each call, with the expired wording once remaining
     * days reach 0. A count left over from another band first counts down to that band's trigger
     * value.
     */
    fun checkLicenseExpiry(context: Context): Boolean {
        val settingsManager = DeviceSettings(context)
        if (settingsManager.getExpiryTime() == 0L) {
            return false
        }
        if (settingsManager.getRemainingDays()!!
                .toDouble() >= 15
        ) {
            // Trace at 20 days: count 0 is set to 50, matches, drops to 49 and returns true; the
            // next 49 calls only count down to 0, and the call after that starts the cycle again.
            if (settingsManager.getReminderCount() == 0) settingsManager.setReminderCount(50)
            if (settingsManager.getReminderCount() == 50 && settingsManager.getReminderCount() > 0) {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
                // formatExpiryDate returns a Date, so the message shows it through Date.toString
                // in the default zone, not through the pattern used inside that method.
                val expiryDateText = formatExpiryDate(settingsManager.getExpiryTime())
                val message = context.getString(StringIds.expiryNote)
                settingsManager.setExpiryMessage("RD Service will expire on $expiryDateText. $message")
                return true
            } else {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
            }
        } else if (settingsManager.getRemainingDays()!!.toDouble() >= 7 && settingsManager.getRemainingDays()!!.toDouble() < 15) {
            // Trace at 10 days: 0 becomes 2 and matches, leaving 1 and returning true; the next
            // call drops 1 to 0 and returns false, so reminders alternate.
            if (settingsManager.getReminderCount() == 0) settingsManager.setReminderCount(2)
            if (settingsManager.getReminderCount() == 2 && settingsManager.getReminderCount() > 0) {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
                val expiryDateText = formatExpiryDate(settingsManager.getExpiryTime())
                val message = context.getString(StringIds.expiryNote)
                settingsManager.setExpiryMessage("RD Service will expire on $expiryDateText. $message")
                return true
            } else {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
            }
        } else if (settingsManager.getRemainingDays()!!.toDouble() < 7) {
            if (settingsManager.getReminderCount() == 0) settingsManager.setReminderCount(1)
            // Below 7 days the message is rewritten on each call, with the expired wording once
            // remaining days are 0 or less, even when the count holds the reminder back.
            if (settingsManager.getRemainingDays()!!.toDouble() <= 0) {
                val expiryDateText = formatExpiryDate(settingsManager.getExpiryTime())
                val message = context.getString(StringIds.expiryNote)
                settingsManager.setExpiryMessage("RD Service has expired on $expiryDateText. $message")
            } else {
                val expiryDateText = formatExpiryDate(settingsManager.getExpiryTime())
                val message = context.getString(StringIds.expiryNote)
                settingsManager.setExpiryMessage("RD Service will expire on $expiryDateText. $message")
            }
            // Once any leftover count has come down, it is reset to 1 at 0, so each later call
            // drops it to 0 and returns true.
            if (settingsManager.getReminderCount() == 1 && settingsManager.getReminderCount() > 0) {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
                return true
            } else {
                settingsManager.setReminderCount(settingsManager.getReminderCount() - 1)
            }
        }
        return false
    }

    /**
     * True only when the device returns registration input with a non-empty eot value; null input
     * or a null or empty eot gives false.
     */
    fun hasRegistrationEot(manager: MorphoSmartLiteCallback, context: Context): Boolean {
        val settingsManager = DeviceSettings(context)

        val dataResults = ILVManager.getInstance().getRegistrationInput(manager, context)
        if (dataResults != null) {
            if (dataResults.eot != null) {
                if (dataResults.eot.length > 0) {
                    return true
                }
            }
        }
        return false
    }

    fun trimStrings(`object`: Any?): Any? {
        if (`object` == null) return null
        val fields = `object`.javaClass.declaredFields
        for (field in fields) {
            if (field.type == String::class.java) {
                field.isAccessible = true
                try {
                    val value = field[`object`]
                    if (value is String) {
                        field[`object`] = Regex("\u0000+$").replace(value, "")
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
        return `object`
    }


    fun isEmulator(context: Activity): Boolean {
        val BRAND = Build.BRAND
        val DEVICE = Build.DEVICE
        val FINGERPRINT = Build.FINGERPRINT
        val HARDWARE = Build.HARDWARE
        val MANUFACTURER = Build.MANUFACTURER
        val MODEL = Build.MODEL
        val PRODUCT = Build.PRODUCT
        // True when any single test matches, except brand and device, which must both start with
        // generic. Any product name containing sdk counts, which already covers sdk_google,
        // google_sdk and sdk_x86. All tests are case-sensitive string checks on Build values.
        return BRAND.startsWith("generic") && DEVICE.startsWith("generic")
                || FINGERPRINT.startsWith("generic")
                || FINGERPRINT.startsWith("unknown")
                || HARDWARE.contains("goldfish")
                || HARDWARE.contains("ranchu")
                || MODEL.contains("google_sdk")
                || MODEL.contains("Emulator")
                || MODEL.contains("Android SDK built for x86")
                || MANUFACTURER.contains("Genymotion")
                || PRODUCT.contains("sdk_google")
                || PRODUCT.contains("google_sdk")
                || PRODUCT.contains("sdk")
                || PRODUCT.contains("sdk_x86")
                || PRODUCT.contains("vbox86p")
                || PRODUCT.contains("emulator")
                || PRODUCT.contains("simulator")
    }

    /**
     * Compares dot-separated numeric versions part by part, padding the shorter with zeros, and
     * returns the first difference itself rather than -1, 0 or 1: 1.10 against 1.9 gives 1, 1.2
     * against 1.5 gives -3, and 1.0 against 1 gives 0. A part that is not an Int, such as 0-beta,
     * throws NumberFormatException.
     */
    fun compareVersions(version1: String, version2: String): Int {
        val v1Parts = version1.split(".").map { it.toInt() }
        val v2Parts = version2.split(".").map { it.toInt() }
        val maxLength = maxOf(v1Parts.size, v2Parts.size)

        for (i in 0 until maxLength) {
            val v1 = v1Parts.getOrElse(i) { 0 } // default to 0 if part is missing
            val v2 = v2Parts.getOrElse(i) { 0 } // default to 0 if part is missing

            if (v1 != v2) {
                return v1 - v2
            }
        }

        return 0 // versions are equal
    }

    fun isValidLogFile(file: File): Boolean {
        // The two literals differ, so the prefix is L1 and only names containing L1_ErrorLog or
        // L1_DetailLog match, from any date and either mode; an L1HL0 file does not match because
        // the text right before its _ErrorLog is L0.
        val logPrefix: String = if ("com.dramevik.l1rdservice".equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
            "L1HL0"
        } else {
            "L1"
        }

        return file.name.contains("${logPrefix}_ErrorLog") ||
                file.name.contains("${logPrefix}_DetailLog")
    }

    /**
     * Appends each item followed by sep and then cuts one character, which removes the trailing
     * separator when sep is one character long, as with the comma callers pass. Null items appear
     * as null, and an empty array makes substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    private fun joinWithSeparator(arr: Array<String?>, sep: String): String {
        val str = StringBuilder()
        for (item in arr) {
            str.append(item).append(sep)
        }
        return str.substring(0, str.length - 1)
    }

    /**
     * True as soon as any attached USB device has one of the two accepted vendor ids; an empty
     * device list gives false. A null context throws at the !!.
     */
    fun isUsbDeviceAttached(context: Context?): Boolean {
        var attached = false
        val usbManager =
            context!!.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbDevices: HashMap<String, UsbDevice> = usbManager.getDeviceList()
        if (!usbDevices.isEmpty()) {
            for (entry in usbDevices.entries) {
                val usbDevice: UsbDevice = entry.value
                val vendorId = usbDevice.vendorId
                if (vendorId == 1947 || vendorId == 8797) {
                    attached = true
                    break
                }
            }
        }
        return attached
    }

    /**
     * Reads a text asset line by line and rejoins with \n after every line, so "a\r\nb" becomes
     * "a\nb\n" with a trailing newline. An IOException returns whatever was read so far, or an
     * empty string if opening failed.
     */
    fun readInputStreamToString(context: Context, fileName: String?): String {
        val result = StringBuilder()
        try {
            val instr = context.assets.open(fileName!!)
            val inputreader = InputStreamReader(instr)
            val buffreader = BufferedReader(inputreader)
            var line: String?
            while ((buffreader.readLine().also { line = it }) != null) result.append(
                line
            ).append("\n")
            buffreader.close()
            inputreader.close()
            instr.close()
        } catch (e: IOException) {
        }
        return result.toString()
    }

    // The text of an asset, or null when the asset is absent or unreadable
    fun readAssetText(context: Context, name: String): String? = try {
        // use closes the reader, and with it the asset stream, on success and on failure; the text
        // comes back unchanged, with no line ending added or converted.
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }

    /**
     * Returns the stored device record to its unregistered defaults: state -1, empty name and
     * firmware, not registered, no pending capture, not ready, no last response. Model type goes
     * back to E3, so extractFirmware and getCbmProductCode take their non-E4 choices until a new
     * value is stored.
     */
    fun resetDeviceSettings(context: Context?) {
        val settingsManager = DeviceSettings(context!!)
        settingsManager.setDeviceState(-1)
        settingsManager.setDeviceName("")
        settingsManager.setFirmwareVersion("")
        settingsManager.setRegistered(false)
        settingsManager.setCapturePending(false)
        settingsManager.setDeviceReady(false)
        settingsManager.setLastResponse(null)
        settingsManager.setDeviceModelType("E3")
    }

    fun dismissProgressOnUi(activity: Activity) {
        // Can be called from the capture thread; the dismissal runs later on the UI thread, so the
        // spinner may still be visible when this returns.
        activity.runOnUiThread { dismissProgressDialog(activity) }
    }

    /**
     * Plays beep_sound.mp3 from assets once. MediaPlayer allows the descriptor to be closed as
     * soon as setDataSource returns. prepare runs synchronously on the calling thread; any
     * failure, such as a missing asset, is logged and no sound plays.
     */
    fun playBeep(context: Context) {
        try {
            val mMediaPlayer = MediaPlayer()
            val afd = context.assets.openFd("beep_sound.mp3")
            mMediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mMediaPlayer.prepare()
            mMediaPlayer.setVolume(1f, 1f)
            mMediaPlayer.start()
        } catch (e: Exception) {
            logMessage(
                context,
                "playSound:catch exception-> " + e.message
            )
        }
    }

    /**
     * Turns a getFullKey string of exactly four underscore parts into the 16-character secure-mode
     * IV. From partNumber_1.1.5_suffix_timestamp it builds
     * suffix_115_partNumber_keySeed_timestamp, taking both the key seed and the timestamp from
     * settings without reading the input's own fourth part, then keeps the first 16 hex characters
     * of its SHA-256. Any other part count throws IllegalArgumentException.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun buildKeyFromFileName(context: Context, input: String): String {
        val settingsManager = DeviceSettings(context)
        val parts = input.split("_")
        require(parts.size == 4) { "Invalid input format" }
        val macIdentifier = parts[0]
        val version = parts[1].replace(".", "")
        val seedKey = parts[2] + "_" + version + "_" + macIdentifier + "_" + settingsManager.getKeySeed() + "_" + settingsManager.getTimestamp()
        val seedKeyFinal = sha256First16(context, seedKey)
        logDebug(context, "sha256First16Bits " + seedKeyFinal)

        return seedKeyFinal
    }

    /**
     * Packs three underscore parts into at most 16 characters for the non-secure IV and salt. The
     * dots leave the version, so 1.1.5 becomes 115. An identifier of 20 or more characters keeps
     * only its last six, and the third part keeps as many trailing characters as still fit. For
     * ABC123_1.1.5_XYZ.ABCDEFGH the pieces are ABC123, 115 and the last seven of XYZ.ABCDEFGH,
     * BCDEFGH, giving 16 characters.
     */
    fun buildSeedFromString(input: String): String {
        val parts = input.split("_")
        require(parts.size == 3) { "Invalid input format" }

        val macIdentifier = parts[0]
        val version = parts[1].replace(".", "")
        var uidai = parts[2]

        // Identifiers of 20 or more characters are cut to their last 6 characters
        val truncatedMac = if (macIdentifier.length >= 20) {
            macIdentifier.substring(macIdentifier.length - 6)
        } else {
            macIdentifier
        }

        // Calculate available length for uidai
        val availableLength = 16 - (truncatedMac.length + version.length)

        // Truncate uidai from last if necessary
        if (uidai.length > availableLength) {
            // When identifier and version already exceed 16 characters, availableLength is
            // negative and substring throws StringIndexOutOfBoundsException; a third part shorter
            // than the space left gives a result under 16 characters.
            uidai = uidai.substring(uidai.length - availableLength)
        }
        return "$truncatedMac$version$uidai"
    }

    /**
     * Derives a 32-byte AES key with PBKDF2-HMAC-SHA256, 10000 iterations, from the characters of
     * inputParam. The salt is the ASCII of buildSeedFromString without the secure key, and with it
     * the hex SHA-256 of the hex SHA-256 of the input followed by the stored timestamp, 64 bytes
     * of text. decryptWithAes calls this only when the secure key is off, so there the seed salt
     * is used. Android 8 and later use the platform SecretKeyFactory; older versions use
     * Pbkdf2Hmac with the same inputs.
     */
    fun deriveKey(inputParam: String, context: Context): ByteArray {
        val settingsManager = DeviceSettings(context)
        val pwd = inputParam.toCharArray()
        var salt: ByteArray? = null
        salt = if (DeviceSettings(context).isSecureKeyEnabled()) {
            val uidaiSalt = sha256Hex(context, inputParam)
            sha256Hex(context, uidaiSalt + settingsManager.getTimestamp()).toByteArray()
        } else {
            FirmwareUtils.buildSeedFromString(inputParam).toByteArray()
        }
        val iterations = 10000
        val keyLength = 256

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logMessage(context, "Android version 8 and above")
            val spec = PBEKeySpec(pwd, salt, iterations, keyLength)
            val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            return keyFactory.generateSecret(spec).encoded
        } else {
            logMessage(context, "Android version 7")
            return Pbkdf2Hmac.pbkdf2(pwd, salt, iterations, keyLength)
        }
    }

    /**
     * Computes the SHA-256 hash and returns a hex string.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun sha256Hex(context: Context, input: String): String {
        // %02x on a Byte prints the unsigned value, so -1 becomes ff; the result is always 64
        // lowercase characters.
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Computes the SHA-256 hash and returns the first 16 characters
     * as a hexadecimal string (instead of bytes)
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun sha256First16(context: Context, input: String): String {
        // 16 hex characters cover only the first 8 digest bytes; buildKeyFromFileName uses the
        // characters themselves, one byte each, as a 16-byte IV.
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())

        // Convert the digest to a hex string
        val hexString = digest.joinToString("") { "%02x".format(it) }
        return hexString.substring(0, 16) // First 16 characters (8 bytes)
    }

    /**
     * Shows the device-type dialog and stores it in the shared dialog field. L1 keeps both
     * buttons, OK finishing the activity and Cancel closing only the dialog; L0H, L0S and NONE
     * show a single OK that finishes the activity, with NONE using the L0S message under an Error
     * title. The context must be an Activity, or the cast before show throws ClassCastException.
     */
    fun showDeviceTypeDialog(
        context: Context,
        activity: Activity,
        deviceType: MSODeviceType
    ) {
        val layoutInflater = LayoutInflater.from(context)
        val popUpView = layoutInflater.inflate(LayoutResource.deviceTypeDialog, null)
        val title_tv = popUpView.findViewById<TextView>(ResourceId.title)
        val message_tv = popUpView.findViewById<TextView>(ResourceId.message)
        val cancel = popUpView.findViewById<Button>(ResourceId.cancelButton)
        val start = popUpView.findViewById<Button>(ResourceId.okButton)
        title_tv.setText(StringIds.deviceTypeTitle)
        if (deviceType === MSODeviceType.L1) {
            message_tv.setText(StringIds.l1DeviceMessage)
        } else if (deviceType === MSODeviceType.L0H) {
            message_tv.setText(StringIds.l0hDeviceMessage)
            cancel.visibility = View.GONE
            start.text = "OK"
        } else if (deviceType === MSODeviceType.L0S) {
            message_tv.setText(StringIds.l0sDeviceMessage)
            cancel.visibility = View.GONE
            start.text = "OK"
        } else if (deviceType === MSODeviceType.NONE) {
            title_tv.text = "Error"
            message_tv.setText(StringIds.l0sDeviceMessage)
            cancel.visibility = View.GONE
            start.text = "OK"
        }
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setView(popUpView)
        dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        if (!(context as Activity).isFinishing()) dialog.show()

        // Button start click
        start.setOnClickListener { v: View -> finishActivityOnClick(activity, v) }

        // Button Cancel click
        cancel.setOnClickListener { v: View -> dismissDialogOnClick(v) }
    }

    /**
     * Formats the epoch milliseconds with a pattern that has no milliseconds and parses the text
     * back, so the returned Date is the same instant cut down to the whole second, read in the
     * default zone.
     */
    fun formatExpiryDate(expiry: Long): Date {
        return try {
            val sdf: DateFormat = SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.ENGLISH)
            val formattedDate: String = sdf.format(Date(expiry))
            val date = sdf.parse(formattedDate)
            date
        } catch (e: Exception) {
            Log.v("", "")
            null!!
        }
    }

    /**
     * Log names look like L1_ErrorLog_date_n.txt, so the third underscore part is the yyyyMMdd
     * date; a name with fewer than three parts gives an empty string, which deleteOldLogs cannot
     * parse and skips.
     */
    fun extractDateFromFileName(fileName: String): String {
        // Split the string by the "_" character
        val parts = fileName.split("_")
        return if (parts.size >= 3) {
            parts[2]
        } else {
            ""
        }
    }

    fun showDeviceInfoDialog(
        context: Context,
        device_model: String,
        deviceDesksn: String,
        deviceDeskpn: String,
        deviceOEMsn: String,
        deviceOEMpn: String,
        firmware: String
    ) {
        val layoutInflater = LayoutInflater.from(context)
        val popUpView = layoutInflater.inflate(LayoutResource.deviceInfoDialog, null)
        val deviceDeskModel_tv = popUpView.findViewById<TextView>(ResourceId.deviceModel)
        val deviceDeskSn_tv = popUpView.findViewById<TextView>(ResourceId.deviceSerialNo)
        val deviceDeskPn_tv = popUpView.findViewById<TextView>(ResourceId.devicePartNo)
        val deviceOemSn_tv = popUpView.findViewById<TextView>(ResourceId.deviceOemSerialNo)
        val deviceOemPn_tv = popUpView.findViewById<TextView>(ResourceId.deviceOemPartNo)
        val deviceFW_tv = popUpView.findViewById<TextView>(ResourceId.deviceFirmware)
        val deviceAppVersion_tv = popUpView.findViewById<TextView>(ResourceId.appVersion)
        val deviceRdsVersion_tv = popUpView.findViewById<TextView>(ResourceId.rdsVersion)
        val deviceCodeVersion_tv = popUpView.findViewById<TextView>(ResourceId.codeVersion)
        deviceAppVersion_tv.text = "APP Version 1.1.5"

        //RDS Version
        val settingsManager = DeviceSettings(context)
        val env = settingsManager.getEnvironment()
        if (env == null || env.length == 0)
            deviceRdsVersion_tv.text = RDS_VERSION + "1.1.5"
        else if (env.equals("P", ignoreCase = true) || env.equals(
                "PP",
                ignoreCase = true
            )
        ) deviceRdsVersion_tv.text =
            RDS_VERSION + "1.1.5" else if (env.equals(
                "S",
                ignoreCase = true
            )
        ) {
            settingsManager.getStagingMacId()
            deviceRdsVersion_tv.text = RDS_VERSION + "1.1.5"
        } else if (env.equals(
                "I",
                ignoreCase = true
            )
        ) {
            settingsManager.getStagingMacId()
            deviceRdsVersion_tv.text = RDS_VERSION + "1.1.5"
        }

        //CODE Version
        deviceCodeVersion_tv.text = "CODE Version 5.1.0.6"
        val copy = popUpView.findViewById<Button>(ResourceId.copyButton)
        var detailsForCopy = ""
        deviceDeskModel_tv.text = device_model
        deviceDeskSn_tv.text = deviceDesksn
        deviceDeskPn_tv.text = deviceDeskpn
        deviceOemSn_tv.text = deviceOEMsn
        deviceOemPn_tv.text = deviceOEMpn
        deviceFW_tv.text = firmware
        detailsForCopy = "Device Model: " + device_model +
                "\nDevice Serial No: " + deviceDesksn +
                "\nDevice Part No: " + deviceDeskpn +
                "\nDevice OEM Serial No: " + deviceOEMsn +
                "\nDevice OEM Part No: " + deviceOEMpn +
                "\nDevice Firmware : " + firmware
        val dialog =
            androidx.appcompat.app.AlertDialog.Builder(context)
        dialog.setView(popUpView)
        val alertDialog = dialog.create()
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()

        // Button copy click
        copy.setOnClickListener { v: View ->
            copyDetailsToClipboard(
                context,
                detailsForCopy, alertDialog, v
            )
        }
    }

    /**
     * Makes the display name from the USB product name. A name without CBM just gets the RD
     * suffix; one starting with CBM- loses its first three letters, keeps the dash and gets the
     * fixed prefix, so CBM-E3 becomes that prefix followed by -E3 RD; any other name containing
     * CBM only gets the suffix. Any exception leaves an empty string.
     */
    fun getDeviceNameFromUsb(msoDevice: UsbDevice): String {
        var deviceName = ""
        try {
            val productName = msoDevice.getProductName().toString()
            deviceName = if (!productName.contains("CBM")) {
                ensureRdSuffix(productName)
            } else if (productName.contains("CBM") && productName.startsWith("CBM-")) {
                val tempName = productName.substring(3)
                "MSO1300" + ensureRdSuffix(tempName) 
            } else ensureRdSuffix(productName)
        } catch (e: Exception) {
        }
        return deviceName
    }

    fun logDebug(context: Context, message: String) {
        val settingsManager = DeviceSettings(context)
        if (settingsManager.getEnvironment().equals("S", ignoreCase = true)
            || settingsManager.getEnvironment().equals("I", ignoreCase = true)
        ) logMessage(context, message)
    }

    /**
     * Appends one entry to today's log file whatever the debug setting: a timestamp with unpadded
     * milliseconds, a run of asterisks, the message, then a blank line. With debug logging on it
     * first clears the logcat buffer and runs the logcat dump command against the same file. Every
     * call goes through getLogFileName, which also prunes old logs, and any IOException is
     * dropped.
     */
    fun writeLogFile(context: Context, message: String?) {
        //Creating dynamic file name based on the source
        val logFileName =
            if ("com.dramevik.l1rdservice".equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
                getLogFileName(context, "L1HL0")
            } else {
                getLogFileName(context, "L1")
            }

        val fileName = File(context.getExternalFilesDir(null).toString() + "/" + logFileName)
        // The file is created only when absent; if that fails, the FileWriter below still creates
        // it when it can.
        if (!fileName.exists()) {
            try {
                fileName.createNewFile()
            } catch (e: IOException) {
            }
        }

        //Use logCat only when debug is enabled
        if (isDebugLogEnabled(context)) {
            // Clears the logcat buffer, then waits for the dump command built here to finish
            // writing into the same file before the entry below is appended.
            val pid = android.os.Process.myPid()
            val cmd = "logcat -d -P '$pid' -f " + fileName.absolutePath
            try {
                Runtime.getRuntime().exec("logcat -c"); //clear
                Runtime.getRuntime().exec(cmd).waitFor();
            } catch (e: IOException) {
            } catch (e: InterruptedException) {
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            val buf = BufferedWriter(FileWriter(fileName, true))
            buf.append(SimpleDateFormat("dd-MM-yyyy HH:mm:ss:S").format(Date()))
                .append("***************************************************************")
            buf.append(message)
            buf.newLine()
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Same steps as writeLogFile, except that the message itself is appended only with debug
     * logging on; with it off the call still names and creates the file and writes nothing.
     */
    fun writeLogFileIfEnabled(context: Context, message: String?) {
        //Creating dynamic file name based on the source
        val logFileName =
            if ("com.dramevik.l1rdservice".equals("com.jalravik.registerdeviceservice", ignoreCase = true)) {
                getLogFileName(context, "L1HL0")
            } else {
                getLogFileName(context, "L1")
            }

        val fileName = File(context.getExternalFilesDir(null).toString() + "/" + logFileName)
        if (!fileName.exists()) {
            try {
                fileName.createNewFile()
            } catch (e: IOException) {
            }
        }

        //Use logCat only when debug is enabled
        if (isDebugLogEnabled(context)) {
            val pid = android.os.Process.myPid()
            val cmd = "logcat -d -P '$pid' -f " + fileName.absolutePath
            try {
                Runtime.getRuntime().exec("logcat -c"); //clear
                Runtime.getRuntime().exec(cmd).waitFor();
            } catch (e: IOException) {
            } catch (e: InterruptedException) {
            }
        }
        if (isDebugLogEnabled(context)) {
            try {
                //BufferedWriter for performance, true to set append to file flag
                val buf = BufferedWriter(FileWriter(fileName, true))
                buf.append(SimpleDateFormat("dd-MM-yyyy HH:mm:ss:S").format(Date()))
                    .append("***************************************************************")
                buf.append(message)
                buf.newLine()
                buf.newLine()
                buf.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Decodes pairs of hex digits into bytes: "0aff" gives 10 and -1. An odd length leaves a
     * single final digit read as its own byte, so "abc" gives 0xab and 0x0c.
     */
    fun hexToBytes(hex: String): ByteArray {
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /**
     * Upper-cases the bt_mac option; a missing option comes back as NA and absent CustOpts as an
     * empty string.
     */
    fun getBtMacAddress(pidOptions: String): String {
        return getPidOption(pidOptions, "bt_mac").uppercase()
    }

    /**
     * null when the option is absent, NA, empty or not an integer.
     */
    fun getModeAfterCapture(pidOptions: String): Int? {
        return getPidOption(pidOptions, "mode_after_capture").toIntOrNull()
    }

    fun getModeBeforeCapture(pidOptions: String): Int? {
        return getPidOption(pidOptions, "mode_before_capture").toIntOrNull()
    }

    /**
     * Exact match on E4, unlike the endsWith test in extractFirmware: a stored XE4 picks the E4
     * firmware folder there but gives CBME3RD here.
     */
    fun getCbmProductCode(context: Context): String {
        val settingsManager = DeviceSettings(context)
        return if (settingsManager.getDeviceModelType() == "E4") "CBME4RD"
        else "CBME3RD"
    }

    /**
     * Posts the toast to the UI thread, so worker code such as performCapture can call it.
     */
    fun showToastOnUi(activity: Activity, message: String?) {
        activity.runOnUiThread { showToast(activity, message) }
    }

     /**
      * Posts to the UI thread; consecutive calls update one spinner through the shared
      * progressDialog.
      */
     fun showProgressOnUi(activity: Activity, title: String?, message: String?) {
         activity.runOnUiThread { showProgressDialog(activity, title, message) }
    }
    /**
     * Posts the error dialog; the dialog finishes the activity when OK is pressed.
     */
    fun showErrorDialogOnUi(activity: Activity, title: String?, message: String?){
         activity.runOnUiThread { showErrorDialog(activity, title, message) }
    }

     /**
      * Picks today's file name for the given prefix and current mode. Logs older than five days
      * are deleted first, then today's matching files are sorted with FileNameComparator and the
      * last one is taken as current. If it has reached 20 MB the name gets index count plus one,
      * otherwise index count; with none, index 1. Two files today with the last at 12 MB give
      * _2.txt, with it at 20 MB _3.txt. The numbering assumes today's files run from 1 to n
      * without gaps.
      */
     fun getLogFileName(context: Context, type: String): String {
        val logFileName: String
        // logs auto deletion after 5 days
        deleteOldLogs(context, 5)
        val flist =
            File(context.getExternalFilesDir(null).toString() + "")
                .listFiles { file -> isLogFileOfType(context, type, file) }

        Arrays.sort(flist, FileNameComparator())

        if (flist.size > 0) {
            val lastLogFile = flist[flist.size - 1]
            if (getFileSizeMb(lastLogFile) >= 20) {
                logFileName = if (type === "L1HL0") {
                    if (isDebugLogEnabled(context)) "L1HL0_DetailLog_" + todayDate + "_" + (flist.size + 1) + ".txt" else "L1HL0_ErrorLog_" + todayDate + "_" + (flist.size + 1) + ".txt"
                } else {
                    if (isDebugLogEnabled(context)) "L1_DetailLog_" + todayDate + "_" + (flist.size + 1) + ".txt" else "L1_ErrorLog_" + todayDate + "_" + (flist.size + 1) + ".txt"
                }
            } else {
                logFileName =
                    if (type === "L1HL0") {
                        if (isDebugLogEnabled(context)) "L1HL0_DetailLog_" + todayDate + "_" + (flist.size) + ".txt" else "L1HL0_ErrorLog_" + todayDate + "_" + (flist.size) + ".txt"
                    } else {
                        if (isDebugLogEnabled(context)) "L1_DetailLog_" + todayDate + "_" + (flist.size) + ".txt" else "L1_ErrorLog_" + todayDate + "_" + (flist.size) + ".txt"
                    }
            }
        } else {
            logFileName =
                if (type === "L1HL0") {
                    if (isDebugLogEnabled(context)) "L1HL0_DetailLog_" + todayDate + "_" + 1 + ".txt" else "L1HL0_ErrorLog_" + todayDate + "_" + 1 + ".txt"
                } else {
                    if (isDebugLogEnabled(context)) "L1_DetailLog_" + todayDate + "_" + 1 + ".txt" else "L1_ErrorLog_" + todayDate + "_" + 1 + ".txt"
                }
        }
        return logFileName
    }

    /**
     * Deletes log files whose name date lies numDays or more whole days from now in either
     * direction. Each date comes from the third underscore part; unparsable ones are skipped. The
     * difference is truncated to whole days, so with numDays 5 a file dated five days back
     * survives until five full days have passed since that date's midnight. Future dates are
     * measured the same way, since the absolute difference is used. A failed delete only prints a
     * line.
     */
    fun deleteOldLogs(context: Context, numDays: Int) {
        val logDirectory =
            File(context.getExternalFilesDir(null).toString() + "")

        // List all files that match the log file pattern
        val flist = logDirectory.listFiles { pathname -> isLogFile(pathname) }

        // Return if no files found
        if (flist == null || flist.size == 0) {
            return
        }

        // Create a SimpleDateFormat object to parse the date
        val sdf: DateFormat =
            SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val currentDate = Date()

        // Iterate over the files
        for (f in flist) {
            try {
                // Extract the date string from the file name
                val datePart = extractDateFromFileName(f.name)
                // Parse the date string to a Date object
                val fileDate = sdf.parse(datePart)

                // Calculate the difference in days
                val diffInMillis = currentDate.time - fileDate.time
                val diffInDays: Long =
                    TimeUnit.DAYS.convert(Math.abs(diffInMillis), TimeUnit.MILLISECONDS)

                // Delete the file if it is at least numDays days old
                if (diffInDays >= numDays) {
                    if (!f.delete()) {
                        // If the file could not be deleted, print an error message
                        println("Unable to delete file: $f")
                    }
                }
            } catch (ex: Exception) {
                // Handle parsing errors
                // For example, if the file name does not contain a valid date
            }
        }
    }

    fun toPercent(input: Int): Int {
        // Scales 0..255 to a percentage plus 50, capped at 100: 0 gives 50, 102 gives 90, and 128
        // or more gives 100, since 12800 / 255 is already 50. Integer division floors each step.
        val percent= (input*100)/255+50
        return if (percent < 100) percent else 100
    }

    /**
     * Returns fractional days from d1 to d2 as text: 36 hours gives "1.5", and d2 before d1 gives
     * a negative value. The value is also written to logcat.
     */
    fun daysBetween(d1: Date, d2: Date):String {
        val diffInMillis = d2.time - d1.time
        val diffInDays = diffInMillis.toDouble() / (1000 * 60 * 60 * 24)
        Log.e("diffDays",diffInDays.toString())
        return diffInDays.toString()
    }

    /**
     * PBKDF2 with HMAC-SHA256, used below Android 8.
     */
    object Pbkdf2Hmac {
        /**
         * Computes PBKDF2 with HMAC-SHA256: the password bytes key the HMAC, each output block i
         * starts as the HMAC of the salt followed by i as four big-endian bytes, and that first
         * value and every further HMAC of the previous one are XORed together over the iteration
         * count. Blocks are concatenated and the last is cut to fit keyLength, which is given in
         * bits.
         */
        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun pbkdf2(password: CharArray, salt: ByteArray, iterations: Int, keyLength: Int): ByteArray {
            val mac: Mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(String(password).toByteArray(), "HmacSHA256"))

            val hLen = mac.macLength
            // hLen is 32 for HMAC-SHA256, so a 256-bit key needs l = 1 block with rLen 32, while a
            // 384-bit key needs 2 blocks, the second cut to 48 - 32 = 16 bytes.
            val l = Math.ceil(keyLength / (8.0 * hLen)).toInt()
            val rLen = keyLength / 8 - (l - 1) * hLen

            val derivedKey = ByteArray(keyLength / 8)
            var offset = 0

            for (blockIndex in 1..l) {
                var T: ByteArray?
                var U = mac.doFinal(salt + intToBytes(blockIndex))
                T = U.copyOf(U.size)

                // With iterations 1 this range is empty and the block is just the first HMAC.
                for (i in 2..iterations) {
                    U = mac.doFinal(U)
                    for (j in T!!.indices) {
                        T[j] = (T[j].toInt() xor U[j].toInt()).toByte()
                    }
                }

                val blockLen = if (blockIndex == l) rLen else hLen
                System.arraycopy(T, 0, derivedKey, offset, blockLen)
                offset += blockLen
            }

            return derivedKey
        }

        private fun intToBytes(value: Int): ByteArray {
            // Big-endian: block 1 becomes 00 00 00 01, the index form appended to the salt.
            return byteArrayOf(
                (value shr 24).toByte(),
                (value shr 16).toByte(),
                (value shr 8).toByte(),
                value.toByte()
            )
        }
    }
}
