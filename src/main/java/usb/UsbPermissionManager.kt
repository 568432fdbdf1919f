/*
 * Finds USB devices whose vendor and product ids are in a fixed table, asks the system for
 * permission to use them, and reports the results through a UsbListener. A caller gets the
 * instance with an Activity and calls register, which starts a receiver for permission replies and
 * device detach. It then calls requestPermissions, which either asks the system or reports "00" at
 * once. Replies reach the receiver only while it is registered, and unregister removes it.
 * getDeviceStatus checks the same table without asking for anything.
 */
package usb

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.config.DeviceSettings
import app.config.FirmwareUtils as DallaVanHelper
import com.jalravik.registerdeviceservice.CaptureAndInfoActivity

/**
 * Singleton holding the receiver, listener and registration flag; getInstance rebinds context and
 * activity on every call, so the latest caller's context is the one used for register, and
 * unregister removes the receiver from the context that registered it.
 */
class UsbPermissionManager private constructor() {

    var context: Context? = null
    private var listener: UsbListener? = null
    private var registered = false
    private var registeredContext: Context? = null
    private lateinit var settings: DeviceSettings
    /**
     * Set on each getInstance call and used for the denial toast.
     */
    lateinit var activity:Activity
    companion object {

        /**
         * Supported devices keyed by vendor and product id. isSupportedDevice compares the id
         * fields one by one, so the lookup does not depend on how UsbId defines equality.
         */
        private val deviceNames: MutableMap<UsbId, String> = HashMap()


        init {
            deviceNames[UsbId(8797,23)] = "CBM-E4"
            deviceNames[UsbId(8797,36)] = "MSO1300-E4"
            deviceNames[UsbId(1947,71)] = "CBM"
            deviceNames[UsbId(8797,8)] = "CBM-E3"
            deviceNames[UsbId(8797,9)] = "CBM-V3"
            deviceNames[UsbId(8797,10)] = "MSO1300-E3"
            deviceNames[UsbId(8797,11)] = "MSO1300-V3"
            deviceNames[UsbId(8797,12)] = "MSO1350-E3"
            deviceNames[UsbId(8797,13)] = "MSO1350-V3"

        }



        private var usbPermissionAction = "com.jalravik.registerdeviceservice.USB_PERMISSION"
        private var instance: UsbPermissionManager? = null

        @Volatile
        private var pendingDevices: MutableList<UsbDevice>? = ArrayList()


        fun getPermissionAction(): String {
            return usbPermissionAction
        }

        /**
         * The cast to Activity throws when the context is null or not an Activity, so callers must
         * pass an Activity.
         */
        fun getInstance(context: Context?): UsbPermissionManager? {
            if (instance == null) {
                instance = UsbPermissionManager()
            }
            instance!!.context = context
            instance!!.activity = context as Activity
            return instance
        }
    }

    // 0: no context, 1: supported device with permission, 2: supported device without permission, 3: no supported device
    fun getDeviceStatus():Int
    {
        // Devices are scanned in map order, and the first supported one decides. For example,
        // [unsupported, supported without permission] sets 3 and then 2, and the method returns 2.
        // An empty device list keeps 0, so 0 also means nothing is attached.
        var status = 0
        if(context == null)
            return status
        val usbManager = context!!.getSystemService(Context.USB_SERVICE) as UsbManager
        for (device in usbManager.deviceList.values) {

            if (isSupportedDevice(UsbId(device.vendorId,device.productId))) {
                if (!usbManager.hasPermission(device))
                {
                    status = 2
                }
                else
                {
                    status = 1
                }
                break
            }else{
                status = 3
            }
        }
        return status
    }

    /**
     * The listener is replaced on every call, but the receiver is registered only once until
     * unregister clears the flag. Registration uses the current context, which must not be null.
     */
    fun register(usbListener: UsbListener) {
        listener = usbListener
        val filter = IntentFilter()
        filter.addAction(getPermissionAction())
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        if (!registered) {
            // Not exported, so besides the system's detach broadcast only broadcasts from this
            // app, such as the package-targeted permission intent, reach the receiver.
            ContextCompat.registerReceiver(context!!, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            registeredContext = context
        }
        registered = true
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // listener must already be set by register or requestPermissions, because both branches
        // dereference it with !!. A grant reports an empty code and message unless a capture is
        // running. A denial shows a toast and, when the capture screen is open and idle, clears
        // that flag and finishes the CaptureAndInfoActivity instance.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

                if (action == getPermissionAction()) {

                    settings = DeviceSettings(context)
                    val granted = intent.extras!!.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)
                    if (granted) {
                            if(!settings.isCapturing())
                            {
                                listener!!.onUsbStatus("","")
                            }
                    } else {
                        DallaVanHelper.showToastOnUi(activity,"Permission deny")
                        if(settings.isCaptureScreenOpen())
                        {
                            if(!settings.isCapturing())
                            {
                                settings.setCaptureScreenOpen(false)
                                CaptureAndInfoActivity.getInstance()!!.finish()

                            }
                        }

                    }
                } else if (action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                    // Every detach, of a supported device or not, reports code "11".
                    listener!!.onUsbStatus("11","Fingerprint sensor disconnected by user")

                }

            }
        }


    /**
     * Each supported device without permission gets its own system request, and each device that
     * already has permission is recorded and reported with "00". One call can therefore notify the
     * listener several times or not at all.
     */
    fun requestPermissions(listener: UsbListener) {
        this.listener = listener
        if(context == null)
            return
        val manager = context!!.getSystemService(Context.USB_SERVICE) as UsbManager

        for (usbDevice in manager.deviceList.values) {
            if (isSupportedDevice(UsbId(usbDevice.vendorId,usbDevice.productId))) {
                if (!manager.hasPermission(usbDevice)) {
                    val intent = Intent(getPermissionAction())
                    // Setting the package makes the broadcast explicit, so it reaches this app's
                    // non-exported receiver.
                    intent.setPackage(context!!.packageName)
                    val permissionIntent: PendingIntent
                    // From API 31 a mutability flag is required; FLAG_MUTABLE lets the system add
                    // the device and permission-granted extras. Request code 0 with an equal
                    // intent means repeated calls reuse the same PendingIntent.
                    if (Build.VERSION.SDK_INT >= 31) {
                        permissionIntent = PendingIntent.getBroadcast(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_MUTABLE
                        )
                    } else {
                        permissionIntent = PendingIntent.getBroadcast(
                            context,
                            0,
                            intent,
                            0
                        )
                    }


                    manager.requestPermission(usbDevice, permissionIntent)
                } else {

                    pendingDevices!!.add(usbDevice)
                    listener.onUsbStatus("00","Already has permission")
                }
            }
        }
    }

    /**
     * A second call does nothing, because the flag is already false.
     */
    fun unregister() {
        if(registered)
            registeredContext!!.unregisterReceiver(receiver)
        registered = false
    }

    /**
     * Null ids are rejected; other ids get a linear scan of the table.
     */
    @Synchronized
    fun isSupportedDevice(id: UsbId?): Boolean {
        if (id == null) {
            return false
        }
        for (usbId in deviceNames.keys) {
            if (usbId.vendorId == id.vendorId && usbId.productId == id.productId) {
                return true
            }
        }
        return false
    }
}
