/*
 * Keeps one shared manager for supported USB readers: loading the class loads the native
 * "quickloader" library and fills a vendor/product table that maps each supported device to a
 * software ID string. The intended order is initialize first, then the other calls, because most
 * public methods return early while the static context is null. initialize stores the application
 * context and permission action, registers usbReceiver and asks the system for permission on each
 * attached supported device. enumerate opens every granted device into the static deviceList and
 * listDevices then creates their interfaces. Permission broadcasts queue devices in devQueue while
 * waitReboot is set, and waitForReboot drains that queue before retrying
 * QuickLoaderNemo.openNative.
 */
package com.dramevik.android.nemo.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.dramevik.quickloader.nemo.QuickLoaderNemo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class USBManagerNemo {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one manager, its
     * receiver and its queue.
     */
    private static USBManagerNemo instance = null;

    /**
     * Opened devices, appended by addGrantedDevice and closed then emptied by clearDeviceList.
     * Because enumerate clears it before adding, index i matches slot i of the array enumerate
     * returns, and listDevices depends on that.
     */
    static volatile List<USBDeviceNemo> deviceList = null;

    /**
     * Application context set by initialize; null means not initialized, and most methods then
     * return -1, 0, null or an empty list.
     */
    public static Context context = null;

    /**
     * Replaced by initialize before the IntentFilter is built, so the PendingIntents sent with
     * permission requests and the receiver's filter use the same action.
     */
    public static String ACTION_USB_PERMISSION = "com.jalravik.android.usb.USB_PERMISSION";

    public static boolean WakeLockEnabled = false;

    /**
     * When true, a device reported as granted, either by the broadcast or by grantDevicePermission
     * finding permission already held, is pushed onto devQueue for waitForReboot.
     */
    public static boolean waitReboot = false;


    public static final String SOFTWAREID_CBME3 = "CBM-E3";
    public static final String SOFTWAREID_CBMV3 = "CBM-V3";
    public static final String SOFTWAREID_MSO1300E3 = "MSO1300-E3";
    public static final String SOFTWAREID_MSO1300V3 = "MSO1300-V3";
    public static final String SOFTWAREID_MSO1350E3 = "MSO1350-E3";
    public static final String SOFTWAREID_MSO1350E3_CL = "MSO1350-E3_CL";
    public static final String SOFTWAREID_MSO1350V3 = "MSO1350-V3";
    public static final String SOFTWAREID_MSO1350V3_CL = "MSO1350-V3_CL";
    public static final String SOFTWAREID_MTOPS = "MTopSlim";

    /**
     * Lookups never use the map's hashing: isSupported and getDeviceModel scan every entry and
     * compare only vendor and product IDs.
     */
    private static final Map<USBDeviceAttributesNemo, String> supportedDevices;

    // construit au chargement de la classe avec des initialisations static
    static {
        try
        {
            // Needed by the native initialize() that the two-argument initialize calls first.
            System.loadLibrary("quickloader");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        supportedDevices = new HashMap<USBDeviceAttributesNemo, String>();
        // All entries share vendor 0x225d and differ by product ID; the value is the name
        // getDeviceModel returns and enumerate sets as the friendly name.
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x08, 1), SOFTWAREID_CBME3);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x09, 1), SOFTWAREID_CBMV3);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x0a, 1), SOFTWAREID_MSO1300E3);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x0b, 1), SOFTWAREID_MSO1300V3);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x0c, 1), SOFTWAREID_MSO1350E3);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x0d, 1), SOFTWAREID_MSO1350V3);

        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x20, 1), SOFTWAREID_MSO1350E3_CL);
        supportedDevices.put(new USBDeviceAttributesNemo(0x225d, 0x21, 1), SOFTWAREID_MSO1350V3_CL);
    }

    /**
     * Queue entry holding device name, UsbDevice and an event code; NotifyGrantedDevice always
     * uses event 1.
     */
    class MphDevice
    {
        private String devName;
        private UsbDevice usbDevice;
        private int usbEvent;

        public MphDevice()
        {
            this.devName = null;
            this.usbDevice = null;
            this.usbEvent = 0;
        }

        public String getDevName()
        {
            return devName;
        }

        public UsbDevice getUsbDevice()
        {
            return usbDevice;
        }

        public int getUsbEvent()
        {
            return usbEvent;
        }

        public MphDevice(String devName, UsbDevice usbDevice, int usbEvent)
        {
            this.devName = devName;
            this.usbDevice = usbDevice;
            this.usbEvent = usbEvent;
        }

    }
    /**
     * LinkedList is not thread-safe, so NotifyGrantedDevice (run from the receiver) and
     * waitForReboot only touch it inside synchronized(this) on the singleton.
     */
    Queue<MphDevice> devQueue = new LinkedList<>();

    /**
     * Handles only ACTION_USB_PERMISSION broadcasts, which are the results of the
     * requestPermission calls in this class.
     */
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("MORPHO_USB","onReceive action : "+action);

            if (ACTION_USB_PERMISSION.equals(action)) {
                Log.e("MORPHO_USB","ACTION_USB_PERMISSION");

                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The extra defaults to false, so a broadcast without it is treated as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) { // ok, success
                    if (usbDevice != null) {
                        if (waitReboot) {
                            // Goes through getInstance because the receiver may run on the main
                            // thread while waitForReboot polls; both reach the same singleton
                            // queue.
                            USBManagerNemo.getInstance().NotifyGrantedDevice(usbDevice);
                            Log.e("MORPHO_USB", "NotifyGrantedDevice is OK");
                        }
                        Log.e("MORPHO_USB","Detected Device : " + usbDevice.getDeviceName());
                    }
                }
                else{
                    Log.e("MORPHO_USB", "Permission denied for device : " + usbDevice.getDeviceName());
                }
            }

        }
    };

    /**
     * Filled by EnumerateDevices with devices it asked permission for; checkListDevices searches
     * it and getListDevices_pop returns the list itself.
     */
    private List<UsbDevice> devices_pop = new ArrayList<>(); // liste des périphériques sur lesquels les permissions ont été demandée

    private USBManagerNemo() {}

    /**
     * Returns -6 for a null device or when open() throws, otherwise open()'s own code; only a
     * device whose open() returned 0 is kept in deviceList. Called from enumerate while the
     * manager lock is held.
     */
    private synchronized int addGrantedDevice(UsbDevice usbDevice, int interfaceNumber) {

        if (usbDevice == null) {
            return -6;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), interfaceNumber);
        USBDeviceNemo device = new USBDeviceNemo(devAttr, usbManager, usbDevice);
        int result = -6;
        try {
            result = device.open();
            if (result == 0)
            {
                if (deviceList == null)
                    deviceList = new LinkedList<USBDeviceNemo>();

                deviceList.add(device);
            }
        }
        catch (Exception e)
        {
            Log.e("MORPHO_USB", e.getMessage());
        }

        return result;
    }

    /**
     * Closes each opened device, then empties the list; the clear is outside the try, so the list
     * ends empty even when a close throws.
     */
    private void clearDeviceList() {
        int i;
        try
        {
            if (deviceList != null)
            {
                for (i = 0; i < deviceList.size(); i++)
                {
                    deviceList.get(i).close();
                }
            }
        }
        catch (Exception e)
        {
           Log.e("USBManagerNemo clearDeviceList",e.getMessage());
        }

        if (deviceList != null)
            deviceList.clear();

    }

    public static synchronized USBManagerNemo getInstance() {
        if (instance == null)
            instance = new USBManagerNemo();

        return instance;

    }

    /**
     * Asks for permission on every attached supported device that lacks it; the answer arrives
     * later in usbReceiver. The local deviceList hides the static field. It always returns 0.
     */
    private int requestPermissions()
    {
        if (context != null) // le contexte à été initialisé
        {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> iDeviceList = deviceList.values().iterator();

            while (iDeviceList.hasNext()) {
                UsbDevice usbDevice = iDeviceList.next();
                USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

                if (isSupported(devAttr)) {
                    if (!usbManager.hasPermission(usbDevice)) {
                        Log.i("MORPHO_USB", "Request permission for using the device package Name" + context.getPackageName());
                        // API level 34 (UPSIDE_DOWN_CAKE) forbids mutable PendingIntents built on
                        // implicit intents for apps targeting it, so setPackage makes the intent
                        // explicit.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE));
                        } else {
                            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE));
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns serial numbers of attached supported devices of the given type that already have
     * permission. A device still lacking permission gets a request and goes into devices_pop but
     * is not in this result, so a caller must call again after the grant.
     */
    public List<String> EnumerateDevices(int deviceType)
    {
        List<String> devSns = new ArrayList<String>();
        if (context == null)
            return devSns;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iDeviceList = deviceList.values().iterator();

        while (iDeviceList.hasNext()) {
            UsbDevice usbDevice = iDeviceList.next();
            USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

            // isSupported writes the matched device type into devAttr, and && evaluates it first,
            // so getDeviceType is read only after it was set.
            if (isSupported(devAttr) && devAttr.getDeviceType() == deviceType) {
                if (!usbManager.hasPermission(usbDevice)) {
                    Log.i("MORPHO_USB", "Request permission for using the device " + context.getPackageName());
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
                        usbManager.requestPermission (usbDevice, PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),PendingIntent.FLAG_MUTABLE));
                    else
                        usbManager.requestPermission (usbDevice, PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION),PendingIntent.FLAG_MUTABLE));
                    devices_pop.add(usbDevice);
                }
                else
                {
                    // A short-lived connection is opened only to read the serial, then closed.
                    UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                    if (usbDeviceConnection != null) {
                        devSns.add(usbDeviceConnection.getSerial());
                        usbDeviceConnection.close();
                    }
                }
            }
        }


        return devSns;
    }

    /**
     * Same filtering as EnumerateDevices, but silently skips devices without permission and never
     * asks for it.
     */
    public List<String> EnumerateDevicesWithoutrequestPermission(int deviceType)
    {
        List<String> devSns = new ArrayList<String>();
        if (context == null)
            return devSns;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iDeviceList = deviceList.values().iterator();

        while (iDeviceList.hasNext()) {
            UsbDevice usbDevice = iDeviceList.next();
            USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

            if (isSupported(devAttr) && devAttr.getDeviceType() == deviceType) {
                if (usbManager.hasPermission(usbDevice))
                {
                    UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                    if (usbDeviceConnection != null) {
                        devSns.add(usbDeviceConnection.getSerial());
                        usbDeviceConnection.close();
                    }
                }
            }
        }

        return devSns;
    }

    /**
     * Matches only devices opened by enumerate, and compares serials case-sensitively, unlike
     * getDeviceInformations.
     */
    public boolean IsDeviceConnected(String serialnumber)
    {
        boolean connected = false;

        if (deviceList != null)
        {
            for (int i=0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getSerialNumberString().equals(serialnumber)) {
                    connected = true;
                    break;
                }
            }
        }

        return connected;
    }

    /**
     * The lock is the singleton, the same monitor waitForReboot holds while polling.
     */
    public void NotifyGrantedDevice(UsbDevice device) {
        synchronized(this)
        {
            devQueue.add(new MphDevice(device.getDeviceName(), device, 1));
        }
    }

    /**
     * Relies on UsbDevice.equals to find a device EnumerateDevices has requested permission for.
     */
    public boolean checkListDevices(UsbDevice device)
    {
        for (UsbDevice requested : devices_pop)
        {
            if (requested.equals(device))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null without a context or when nothing is attached. The array is sized to all
     * attached devices and filled from index 0 only with opened supported ones, so with 3 attached
     * and 1 opened the result is [attr, null, null].
     */
    public synchronized USBDeviceAttributesNemo[] enumerate() {

        if (context == null)
            return null;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty())
          return null;

        USBDeviceAttributesNemo[] enumeratedDevice = new USBDeviceAttributesNemo[deviceList.size()];

        Iterator<UsbDevice> iDeviceList = deviceList.values().iterator();
        int nbDevices = 0;
        int interfaceNb = -1;

        // Closing and dropping earlier connections first keeps deviceList aligned with this call's
        // array.
        clearDeviceList();

        while (iDeviceList.hasNext()) {
            UsbDevice usbDevice = iDeviceList.next();

            // first interface of class 2, 10 or 255 with exactly two endpoints
            int interfaceCount = usbDevice.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                // USB class codes 0x02 (communications), 0x0A (CDC data) and 0xFF
                // (vendor-specific).
                if (usbDevice.getInterface(i).getInterfaceClass() == 2 || usbDevice.getInterface(i).getInterfaceClass() == 10 || usbDevice.getInterface(i).getInterfaceClass() == 255) // 10 = 0xA
                {
                    if (usbDevice.getInterface(i).getEndpointCount() == 2) // 2 endpoints
                    {
                        interfaceNb = i;
                        break;
                    }
                }
            }

            if (interfaceNb != -1) {
                USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), interfaceNb);

                if (isSupported(devAttr)) {
                    if (usbManager.hasPermission(usbDevice)) {
                        if (addGrantedDevice(usbDevice, interfaceNb) == 0) {
                            enumeratedDevice[nbDevices] = devAttr;
                            // The friendly name is the software ID string from the supported
                            // table.
                            enumeratedDevice[nbDevices].setFriendlyName(getDeviceModel(devAttr));
                            nbDevices++;
                        }
                    }
                    else{
                        Log.i("MORPHO_USB", "no permission for device %s" + usbDevice.getDeviceName());
                    }
                    // the interface index is only reset after a supported device
                    interfaceNb = -1;
                }
            }
        }

        return enumeratedDevice;
    }

    /**
     * Index into the devices opened by the last enumerate; null when the list is absent or inst is
     * not below its size.
     */
    public USBDeviceNemo getDevice(int inst) {
        if (deviceList == null) {
            return null;
        }
        if (deviceList.size() > inst) {
            return deviceList.get(inst);
        }
        return null;
    }

    /**
     * Results come back through the first slot of each array. Returns -1 without a context, -3
     * when no permitted supported device has this serial (compared ignoring case), 0 when found.
     */
    public int getDeviceInformations(String serialnumber, int[] bus, int[] address, int[] fileDescriptor) {
        if (context == null)
            return -1;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        int retCode = -3;

        Iterator<UsbDevice> iDeviceList = usbManager.getDeviceList().values().iterator();
        while (iDeviceList.hasNext()) {
            UsbDevice usbDevice = iDeviceList.next();

            USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

            if (!isSupported(devAttr)) {
                continue;
            }
            boolean hasPermission = usbManager.hasPermission(usbDevice);
            Log.i("MORPHO_USB", "hasPermission = "  + hasPermission);
            if (!hasPermission) {
                continue;
            }
            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
            if (usbDeviceConnection == null) {
                continue;
            }

            if (!usbDeviceConnection.getSerial().equalsIgnoreCase(serialnumber)) {
                usbDeviceConnection.close();
                continue;
            }

            // device found
            int fd = usbDeviceConnection.getFileDescriptor();
            // A name like "/dev/bus/usb/001/002" splits into ["", "dev", "bus", "usb", "001",
            // "002"], so index 4 gives bus 1 and index 5 address 2.
            String[] usbParam = usbDevice.getDeviceName().split("/");
            if (usbParam.length < 5) {
                continue;
            }
            int busNumber = Integer.parseInt(usbParam[4]);
            int deviceAddress = Integer.parseInt(usbParam[5]);

            bus[0] = busNumber;
            address[0] = deviceAddress;
            // The matching connection is left open, since closing it would make the returned
            // descriptor invalid.
            fileDescriptor[0] = fd;
            retCode = 0;
            break;
        }
        return retCode;
    }

    /**
     * Returns the software ID for the device's vendor and product, or "" for null or an unknown
     * pair.
     */
    public synchronized String getDeviceModel(USBDeviceAttributesNemo deviceAttr) {

        if (deviceAttr == null) {
            return "";
        }

        for (Map.Entry<USBDeviceAttributesNemo, String> entry : supportedDevices.entrySet()) {
            USBDeviceAttributesNemo key = entry.getKey();
            if (key.getVendorId() == deviceAttr.getVendorId() && key.getProductId() == deviceAttr.getProductId()) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * Returns the descriptor of a new connection, -1 without a context, -2 when the device exists
     * but lacks permission, and -3 when it is absent or cannot be opened.
     */
    public int getFileDescriptor(int busNumber, int deviceAddress) {
        if (null == context)
            return -1;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);


        int fd = -3;
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iDeviceList = deviceList.values().iterator();

        while (iDeviceList.hasNext()) {
            UsbDevice usbDevice = iDeviceList.next();

            Log.i("getFileDescriptor", "getDeviceId : " + usbDevice.getDeviceId());

            USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

            if (!isSupported(devAttr)) {
                continue;
            }

            // Bus 1, address 2 formats as "/dev/bus/usb/001/002", the form UsbDevice.getDeviceName
            // uses.
            String pattern = "/dev/bus/usb/%03d/%03d";

            if (String.format(pattern, busNumber, deviceAddress).equalsIgnoreCase(usbDevice.getDeviceName())) {
                if (usbManager.hasPermission(usbDevice)) {
                    UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                    if (usbDeviceConnection != null) {
                        fd = usbDeviceConnection.getFileDescriptor();
                        break;
                    }
                } else {
                    fd = -2;
                    break;
                }
            }
        }

        return fd;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<UsbDevice> getListDevices_pop() { return devices_pop; }

    public synchronized int getNbDevices() {
        if (deviceList == null) {
            return 0;
        }
        return deviceList.size();
    }

    /**
     * Always returns 0. Without permission it sends a request answered through usbReceiver; with
     * permission already held no broadcast will come, so the device is queued directly when
     * waitReboot is set.
     */
    public int grantDevicePermission(UsbDevice usbDevice) {

        if (null == context)
            return 0;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        USBDeviceAttributesNemo devAttr = new USBDeviceAttributesNemo(usbDevice.getVendorId(), usbDevice.getProductId());

        if (isSupported(devAttr)) {
            if (!usbManager.hasPermission(usbDevice))
            {
                Log.i("MORPHO_USB", "Request permission for using the device : " + devAttr.getProductId() + "-" + devAttr.getVendorId());
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
                    usbManager.requestPermission (usbDevice, PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),PendingIntent.FLAG_MUTABLE));
                else
                    usbManager.requestPermission (usbDevice, PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION),PendingIntent.FLAG_MUTABLE));
            }
            else{
                if (waitReboot)
                    getInstance().NotifyGrantedDevice(usbDevice);
            }
        }
        return 0;
    }

    public native void initialize();

    /**
     * Uses the application context rather than the activity; -5 for a null activity.
     */
    public int initialize(Activity activity, String usbPermissionActionString) {

        Log.i("MORPHO_USB","context : " + activity);

        if (activity != null)
            return initialize (activity.getApplicationContext(), usbPermissionActionString);

        return -5;
    }

    /**
     * WakeLockEnabled is changed only when the context is non-null; -5 otherwise.
     */
    public int initialize(Context applicationContext, String usbPermissionActionString, boolean WakeLockEnable) {

        if (applicationContext != null) {
            WakeLockEnabled = WakeLockEnable;
            return initialize (applicationContext, usbPermissionActionString);
        }
        return -5;
    }

    /**
     * Runs the native initialize even when the context is null, then returns -5 in that case.
     * Otherwise it returns requestPermissions' result, which is always 0.
     */
    public int initialize(Context applicationContext, String usbPermissionActionString) {
        initialize ();

        if (applicationContext != null) {
            Log.i("MORPHO_USB", "context : " + applicationContext);

            context = applicationContext;
            ACTION_USB_PERMISSION = usbPermissionActionString;

            if (deviceList == null) {
                deviceList = new LinkedList<>();
            }

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Apps targeting API level 34 must state whether a context-registered receiver is
            // exported; RECEIVER_NOT_EXPORTED limits delivery to this app.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (applicationContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
                applicationContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                applicationContext.registerReceiver(usbReceiver, filter);

            clearDeviceList();
            return requestPermissions();
        }
        return -5;
    }

    /**
     * On a match it also copies the table entry's device type into deviceAttr, which
     * EnumerateDevices then compares.
     */
    public synchronized boolean isSupported(USBDeviceAttributesNemo deviceAttr) {
        if (deviceAttr == null) {
            return false;
        }

        for (USBDeviceAttributesNemo key : supportedDevices.keySet()) {
            if (key.getVendorId() == deviceAttr.getVendorId() && key.getProductId() == deviceAttr.getProductId()) {
                deviceAttr.setDeviceType(key.getDeviceType());
                return true;
            }
        }
        return false;
    }


    /**
     * Re-enumerates, then gives each opened device the interface index that enumerate picked for
     * the same slot.
     */
    public synchronized void listDevices() {

        USBDeviceAttributesNemo[] enumedDevices = null;
        int i = 0;

        enumedDevices = enumerate();

        if ((deviceList != null) && (enumedDevices != null)) {

            for (i = 0; i < deviceList.size(); i++) {
                deviceList.get(i).CreateInterface(enumedDevices[i].getInterfaceNumber());
            }
        }

    }

    /**
     * Only unregisters the receiver; context and deviceList keep their values.
     */
    public void unInitialize() {
        if (null != context)
            context.unregisterReceiver(usbReceiver);
    }

    // waits for a granted device to be queued, then retries opening it until the deadline
    public int waitForReboot(String serial_number, int connectionTypeMask, int TimeoutInSeconds){

        // Without a context both phases are skipped and 0 is returned. The timeout is multiplied
        // by 1000L so a large value cannot overflow int: 30 s gives endTime = start + 30000 ms.
        Log.d("MORPHO_USB","sn = "+serial_number+", timeout = " +TimeoutInSeconds);
        int ret = 0;

        long startTime = System.currentTimeMillis();
        long endTime = startTime + TimeoutInSeconds * 1000L;

        if (context != null)  {
            UsbDevice attachedDevice = null;
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            while(attachedDevice == null){
                Log.e("MORPHO_USB","attachedDevice still null");
                try {
                    // Polls every 500 ms, taking at most one queued device per pass.
                    Thread.sleep(500);
                } catch (InterruptedException e) { }

                synchronized (this){
                    if (devQueue.size() > 0)
                        attachedDevice = devQueue.poll().getUsbDevice();
                }

                if (System.currentTimeMillis() > endTime) {
                    Log.d("MORPHO_USB", "WaitForReboot, Timout");
                    // -553 is the timeout result of either phase.
                    ret = -553;
                    break;
                }
            }
            Log.e("MORPHO_USB","attachedDevice in not null");

            if (ret == 0) {
                // After a device has been queued, openNative is retried straight away, with no
                // pause, until it returns 0 or the same deadline passes.
                while (true) {

                    ret = QuickLoaderNemo.getInstance().openNative(serial_number, connectionTypeMask);
                    if (ret == 0){
                        Log.d("MORPHO_USB","rebootAccomplished: true");
                        break;
                    }

                    if (System.currentTimeMillis() > endTime) {
                        Log.d("MORPHO_USB", "WaitForReboot, Timout");
                        ret = -553;
                        break;
                    }
                }
            }
        }
        Log.d("MORPHO_USB","Exec seconds: " + (System.currentTimeMillis() - startTime) / 1000);
        return ret;
    }
}
