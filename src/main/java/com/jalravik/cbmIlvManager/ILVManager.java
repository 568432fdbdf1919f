package com.jalravik.cbmIlvManager;

import T0.b_2;
import app.util.DeviceSetupBase;
import app.util.FingerprintReader;
import com.jalravik.registerdeviceservice.R;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.jalravik.cbmIlvManager.ble.BluetoothComm;
import com.jalravik.cbmIlvManager.ble.BluetoothPair;
import com.jalravik.cbmIlvManager.commands.MSOCapture;
import com.jalravik.cbmIlvManager.commands.MSOCreateKeyPair;
import com.jalravik.cbmIlvManager.commands.MSOCreateKeyPairE4;
import com.jalravik.cbmIlvManager.commands.MSODeleteKeyPair;
import com.jalravik.cbmIlvManager.commands.MSODeviceFirmware;
import com.jalravik.cbmIlvManager.commands.MSODeviceProductNumber;
import com.jalravik.cbmIlvManager.commands.MSODeviceSerialNumer;
import com.jalravik.cbmIlvManager.commands.MSOGetDescritor;
import com.jalravik.cbmIlvManager.commands.MSOGetIDHash;
import com.jalravik.cbmIlvManager.commands.MSOGetRegistrationInput;
import com.jalravik.cbmIlvManager.commands.MSOGetRegistrationInputL1;
import com.jalravik.cbmIlvManager.commands.MSOSecuGetConfig;
import com.jalravik.cbmIlvManager.commands.MSOSecuLoadPKCS7;
import com.jalravik.cbmIlvManager.commands.MSOSecuReadCertificate;
import com.jalravik.cbmIlvManager.commands.MSOSecuStoreCertificate;
import com.jalravik.cbmIlvManager.commands.MSOSensorUniformite;
import com.jalravik.cbmIlvManager.commands.MSOSetBaudRate;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInput;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInputL1;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInputL1E4;
import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.enums.DeviceState;
import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.enums.FfdErrors;
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType;
import com.jalravik.cbmIlvManager.ilv.BluetoothCallBack;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.DeviceKeyPairE4;
import com.jalravik.cbmIlvManager.model.IDHash;
import com.jalravik.cbmIlvManager.model.PKCS7E4;
import com.jalravik.cbmIlvManager.model.PidDataNative;
import com.jalravik.cbmIlvManager.model.PidOptionsNative;
import com.jalravik.cbmIlvManager.model.RDCaptureResponseModel;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.model.SecuConfig;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import sdkservice.SdkService;

import java.io.IOException;
import java.util.Objects;

public class ILVManager {
    private static final String TAG = "DramevikLibrary";
    private static final int MAX_TIMEOUT_SECONDS = 42948;
    private CommType commType = CommType.USB;
    private DeviceType deviceModelType = DeviceType.CBM_E3;
    BluetoothComm bluetoothComm;
    BluetoothAdapter mBtAdapter=BluetoothAdapter.getDefaultAdapter();
    Context context;
    DeviceSetupBase setup=null;
    b_2 printer=null;
    FingerprintReader fps=null;
    BluetoothCallBack btcallback;

    int iPrinter_Mode =1;
    int iFPS_Mode =2;

    private final USBHandler mUSBHandler = new USBHandler();
    private byte[] checkChipCert;

    private byte[] decryptionKeyBytes;

    public ILVManager() {
    }

    private static ILVManager ilvManagerInstance = null;

    MorphoSmartLiteCallback callback;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                SdkService.Stub.asInterface(service).selectDevice(1);
            }catch (Exception e){
                assert e.getMessage() != null;
                Log.e("writing connection",e.getMessage());
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void binding(Context context){
        try {
            Intent connectionIntent = new Intent();
            connectionIntent.setAction("com.evolute.service.SDKService");
            connectionIntent.setPackage("com.evolute.sdkservice");

            context.bindService(connectionIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        }catch (Exception e){
            assert e.getMessage() != null;
            Log.e("SDK binding",e.getMessage());
        }

    }

    private void bluetoothReceiverRegister(Context context){
        this.context=context;
        IntentFilter bt = new IntentFilter();
        bt.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bt.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        bt.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bt.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bt.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bluetoothReceiver, bt, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(bluetoothReceiver, bt);
        }

    }

    public void notifyDevice(final int deviceImage) {
    }

    private void bluetoothReceiverUnRegister(){
        context.unregisterReceiver(bluetoothReceiver);
    }

    private final BroadcastReceiver bluetoothReceiver =new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context1, Intent intent) {
            String action=intent.getAction();
            if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                assert device != null;
                if(device.getName() != null && device.getName().startsWith("E")){
                }

            }else{
                // BOND_NONE: pairing was cancelled or removed
                if(Objects.requireNonNull(intent.getExtras()).getInt(BluetoothDevice.EXTRA_BOND_STATE) == BluetoothDevice.BOND_NONE) {
                    btcallback.onDisconnect(MorphoSmartErrors.BTError.BTD_PairRequest_CANCLE);
                }
                else{

                    if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        assert device != null;
                        if(device.getName() != null && device.getName().startsWith("E"))
                            btcallback.onDisconnect(MorphoSmartErrors.BTError.BTD_DISCONNECTED);
                    }

                }
            }


        }

    };

    @SuppressLint("MissingPermission")
    private Boolean connectToDevice(String deviceAddress, int connectionInterface, BluetoothComm bluetoothComm, U0.b_2 bleConnection){

        Log.e(TAG,"btConnection");
        int connectionResult=0;
        Boolean connected=false;
        try{
            BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
            Log.e(TAG, "BTDevice is :"+device);
            if(connectionInterface ==1){
                Log.e(TAG, "Its a classic bluetooth device");
                connectionResult=bluetoothComm.createConn(device);
                if(connectionResult == BluetoothComm.CONNECTED) {
                    Log.e(TAG, "Bluetooth connection connected");
                    connected=true;
                }else if(connectionResult == BluetoothComm.CONNECTION_FAILED){
                    Log.e(TAG, "Bluetooth connection failed");
                }
            }else if(connectionInterface ==2){
                Log.e(TAG, "Its a BLE bluetooth device");
                connected = bleConnection.l(device.getAddress());
                SystemClock.sleep(2000);
                if(connected) {
                    connected=true;
                    Log.e(TAG, "Bluetooth is Connected");
                }else {

                    Log.e(TAG, "Bluetooth is not Connected");
                }
            }

        }catch(Exception e){
            connected=false;
            assert e.getMessage() != null;
            Log.e("Device connection",e.getMessage());
        }

        return connected;

    }

    private BluetoothDevice getBluetoothDevice(String mac){
        BluetoothDevice device =null;
        if(BluetoothAdapter.getDefaultAdapter()!=null){
            device=BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        }
        return device;
    }
    private void initializeLibrary(int connectionInterface, U0.b_2 bleConnection, Context context){
        try{

            setup=new DeviceSetupBase() {};
            if (setup.activateFromRawResource(context, R.raw.evolute_licence)) {
                Log.e(TAG, "Library activated");
            }else{
                Log.e(TAG, "Library not activated");
            }
            if(connectionInterface ==1){
                printer=new b_2(setup, BluetoothComm.mosOut, BluetoothComm.misIn);
                Log.e(TAG, "Device serial number : "+printer.n());
            }else if(connectionInterface ==2){
                printer=new b_2(setup, bleConnection.o(), bleConnection.n());
                Log.e(TAG, "Device serial number : "+printer.n());
            }
        }catch(Exception e){
            assert e.getMessage() != null;
            Log.e("BT Library",e.getMessage());
        }
    }

    public boolean PairedBtDevice(BluetoothDevice device) {

        try {
            boolean result = BluetoothPair.createBond(device);
            if (result) {
                Log.e(TAG, "Bluetooth device is pairing");
                return true;
            }else{
                Log.e(TAG, "Bluetooth device pairing failed");
                return false;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public PidDataNative capture(Context context, MorphoSmartLiteCallback callback,PidOptionsNative options) {

        RDCaptureResponseModel capture = MSOCapture.getInstance().captureL0H(context, callback, options);
        PidDataNative pidDataNative;

        if (capture != null) {

            pidDataNative = new PidDataNative();

            pidDataNative.setCertifExpDate(ByteUtility.hexToAscii(capture.getCertificateExpirationDate()));
            pidDataNative.setHmac(ByteUtility.hexToAscii(capture.getEncryptedHMAC()));
            pidDataNative.setImgData(ByteUtility.hexToAscii(capture.getEncryptedPID()));
            if (capture.getRDMinutiaeNumber() != null) {
                pidDataNative.setNmPoints(ByteUtility.hexToAscii(capture.getRDMinutiaeNumber()));
            }
            pidDataNative.setSkey(ByteUtility.hexToAscii(capture.getIdSessionKey()));

            return pidDataNative;
        }

        return null;
    }

    public PidDataNative captureOld(Context context, MorphoSmartLiteCallback callback,PidOptionsNative options) {

        RDCaptureResponseModel capture = MSOCapture.getInstance().captureL0HOld(context, callback,options);
        PidDataNative pidDataNative;

        if(capture !=null) {

            pidDataNative = new PidDataNative();

            pidDataNative.setCertifExpDate(ByteUtility.hexToAscii(capture.getCertificateExpirationDate()));
            pidDataNative.setHmac(ByteUtility.hexToAscii(capture.getEncryptedHMAC()));
            pidDataNative.setImgData(ByteUtility.hexToAscii(capture.getEncryptedPID()));
            pidDataNative.setNmPoints(ByteUtility.hexToAscii(capture.getRDMinutiaeNumber()));
            pidDataNative.setSkey(ByteUtility.hexToAscii(capture.getIdSessionKey()));

            return pidDataNative;
        }

        return null;
    }

    synchronized public PidDataNative captureL1(Context context, MorphoSmartLiteCallback callback, PidOptionsNative options) {

        MSOCapture msoCapture = MSOCapture.getInstance();
        msoCapture.setCommType(this.commType);

        RDCaptureResponseModel capture = msoCapture.captureL1(context, callback,options);
        PidDataNative pidDataNative;

        if(capture !=null) {

            pidDataNative = new PidDataNative();

            pidDataNative.setCertifExpDate(ByteUtility.hexToAscii(capture.getCertificateExpirationDate()));
            pidDataNative.setHmac(ByteUtility.hexToAscii(capture.getEncryptedHMAC()));
            pidDataNative.setImgData(ByteUtility.hexToAscii(capture.getEncryptedPID()));
            if(capture.getRDMinutiaeNumber() !=null) {
                pidDataNative.setNmPoints(ByteUtility.hexToAscii(capture.getRDMinutiaeNumber()));
            }
            pidDataNative.setSkey(ByteUtility.hexToAscii(capture.getIdSessionKey()));
            pidDataNative.setqScore(capture.getqScore());

            return pidDataNative;
        }

        return null;
    }


    synchronized public String getDeviceId_OldFw(MorphoSmartLiteCallback callback, Context context) throws IOException {
        MSODeviceSerialNumer msoDeviceSerialNumer = new MSODeviceSerialNumer();
        msoDeviceSerialNumer.setCommType(this.commType);
        MSODeviceProductNumber msoDeviceProductNumber = new MSODeviceProductNumber();
        msoDeviceProductNumber.setCommType(this.commType);

        String pdNumber = msoDeviceProductNumber.getOEMProductNumber(context, callback);
        String serialNumber = msoDeviceSerialNumer.getOEMSerialNumber(context, callback);

        return pdNumber + "-" + serialNumber;
    }


    public synchronized String getDeviceOemProductNumber(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceProductNumber productNumber = new MSODeviceProductNumber();
        productNumber.setCommType(this.commType);

        try {
            return productNumber.getOEMProductNumber(context, callback);
        } catch (IOException e) {
            Log.e("GDOPN", e.getMessage());
        }

        return null;
    }

    synchronized public String getDeviceModelNumber(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceProductNumber productNumber = new MSODeviceProductNumber();
        productNumber.setCommType(this.commType);

        try {
            return productNumber.getDeviceModelName(context, callback);
        } catch (IOException e) {
            Log.e("GDOPN", e.getMessage());
        }

        return null;
    }

    public synchronized String getDeviceOemSn(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceSerialNumer serialNumer = new MSODeviceSerialNumer();
        serialNumer.setCommType(this.commType);

        try {
            return serialNumer.getOEMSerialNumber(context, callback);
        } catch (IOException e) {
            Log.e("GDOS", e.getMessage());
        }

        return null;
    }

    public String getDeviceFirmwareName(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceFirmware firmware = new MSODeviceFirmware();
        firmware.setCommType(this.commType);

        try {
            return firmware.getFirmwareName(context, callback);
        } catch (IOException e) {
            Log.e("Exception in FW name", e.getMessage());
        }
        return null;
    }


    public synchronized DeviceType getTypeCBM(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceFirmware getDeviceFirmware = new MSODeviceFirmware();
        getDeviceFirmware.setCommType(this.commType);
        try {
            return getDeviceFirmware.getCBMType(context, callback);
        } catch (IOException e) {
            Log.e("GTC", e.getMessage());
        }

        return null;
    }

    public synchronized String getDeviceVersion(MorphoSmartLiteCallback callback, Context context) {
        MSODeviceFirmware firmware = new MSODeviceFirmware();
        firmware.setCommType(this.commType);

        try {
            return firmware.getFirmwareVersion(context, callback).replace("\\u000", "");
        } catch (IOException e) {
            Log.e("GTV", e.getMessage());
        }

        return null;
    }

    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    public void setDeviceModelType(DeviceType deviceModelType) {
        this.deviceModelType = deviceModelType;
    }

    public CommType getCommType() {
        return commType;
    }

    public DeviceType getDeviceModelType() {
        return deviceModelType;
    }

    public synchronized IDHash get_IDHASH(MorphoSmartLiteCallback callback, Context context){
        MSOGetIDHash getIDHash = new MSOGetIDHash();
        MSOSecuReadCertificate msoSecuReadCertificate = new MSOSecuReadCertificate();
        msoSecuReadCertificate.setCommType(this.commType);
        this.checkChipCert = msoSecuReadCertificate.getChipCertificate(callback, context);
        IDHash idhash = null;

        if(this.checkChipCert != null && this.checkChipCert.length>0){
            getIDHash.setCommType(this.commType);
            idhash = getIDHash.getIDHash(context, callback);
        }
        return idhash;
    }


    public synchronized SecuConfig secuGetConfig(MorphoSmartLiteCallback callback, Context context) {

        MSOSecuGetConfig msoSecuGetConfig = new MSOSecuGetConfig();
        msoSecuGetConfig.setCommType(this.commType);
        return msoSecuGetConfig.secuGetConfig(context, callback);
    }


    public synchronized RegistrationInput getRegistrationInput(MorphoSmartLiteCallback callback, Context context) {
        MSOGetRegistrationInputL1 getRegistrationInput = new MSOGetRegistrationInputL1();
        getRegistrationInput.setCommType(this.commType);
        return getRegistrationInput.getRegisterInputL1(context, callback);
    }

    public synchronized RegistrationInput getRegistrationInputL0H(MorphoSmartLiteCallback callback, Context context) {
        RegistrationInput registrationInput = null;
        if (mUSBHandler.isPermissionObtained(context)) {
            MSOGetRegistrationInput msoGetRegistrationInput = new MSOGetRegistrationInput();
            registrationInput = msoGetRegistrationInput.getRegisterInput(context, callback);
        }else{
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, context);
        }

        return registrationInput;
    }

    public synchronized Boolean setRegistrationInput(MorphoSmartLiteCallback callback, Context context, RegistrationInput registrationInput) {
        Boolean isSuccess = false;
        if (this.deviceModelType == DeviceType.CBM_E4) {
            MSOSetRegistrationInputL1E4 msoSetRegistrationInputL1E4 = new MSOSetRegistrationInputL1E4();
            msoSetRegistrationInputL1E4.setCommType(this.commType);
            isSuccess = msoSetRegistrationInputL1E4.setRegisterInputL1(context, callback, registrationInput);
        } else {
            MSOSetRegistrationInputL1 setRegistrationInput = new MSOSetRegistrationInputL1();
            setRegistrationInput.setCommType(this.commType);
            isSuccess = setRegistrationInput.setRegisterInputL1(context, callback, registrationInput);
        }

        return isSuccess;
    }

    public synchronized Boolean setRegistrationInputL0H(MorphoSmartLiteCallback callback, Context context, RegistrationInput registrationInput) {

        Boolean isSuccess = false;
        if (mUSBHandler.isPermissionObtained(context)) {
            MSOSetRegistrationInput msoSetRegistrationInput = new MSOSetRegistrationInput();
            isSuccess = msoSetRegistrationInput.setRegisterInput(context, callback, registrationInput);
        }else{
            callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
            requestPermission(callback, context);
        }
        return isSuccess;
    }


    public synchronized byte[] getDeviceCertificate(MorphoSmartLiteCallback callback, Context context) {
        MSOSecuReadCertificate secuReadCertificate = new MSOSecuReadCertificate();
        secuReadCertificate.setCommType(this.commType);

        return secuReadCertificate.getDeviceCertificate(callback, context);
    }

    public synchronized byte[] getChipCertificate(MorphoSmartLiteCallback callback, Context context) {
        MSOSecuReadCertificate secuReadCertificate = new MSOSecuReadCertificate();
        secuReadCertificate.setCommType(this.commType);

        return secuReadCertificate.getChipCertificate(callback, context);
    }


    public synchronized byte[] getDeviceProviderCertificate(MorphoSmartLiteCallback callback, Context context) {
        MSOSecuReadCertificate secuReadCertificate = new MSOSecuReadCertificate();
        secuReadCertificate.setCommType(this.commType);

        return secuReadCertificate.getDeviceProviderCertificate(callback, context);
    }

    public synchronized byte[] getDeviceUIDAICertificate(MorphoSmartLiteCallback callback, Context context) {
        MSOSecuReadCertificate secuReadCertificate = new MSOSecuReadCertificate();
        secuReadCertificate.setCommType(this.commType);

        return secuReadCertificate.getUidaiCertificate(callback, context);
    }


    public synchronized byte[] getUIDAICertificateByType(MorphoSmartLiteCallback callback, Context context, UIDAICertificateType certificateType) {
        MSOSecuReadCertificate secuReadCertificate = new MSOSecuReadCertificate();
        secuReadCertificate.setCommType(this.commType);

        return secuReadCertificate.getUidaiProductionCertificate(callback, context, certificateType);
    }


    public synchronized boolean setUIDAICertificate(MorphoSmartLiteCallback callback, Context context, String type,byte[] certBytes) {
        MSOSecuStoreCertificate msoSecuStoreCertificate = new MSOSecuStoreCertificate();
        msoSecuStoreCertificate.setCommType(this.commType);
        boolean isCertSaved = false;

        int certType = 0;
        if (type.equalsIgnoreCase("P")) {
            certType = 0;
        } else if (type.equalsIgnoreCase("PP")) {
            certType = 1;
        } else if (type.equalsIgnoreCase("S")) {
            certType = 2;
        }

        try {
            isCertSaved = msoSecuStoreCertificate.storeCertificate(context, callback, (char) certType, certBytes);

        } catch (IOException e) {
            Log.e("SUC", e.getMessage());
        }
        return isCertSaved;
    }


    public synchronized boolean writePKCS7(MorphoSmartLiteCallback callback, Context context, PKCS7E4 pkcs7E4) {
        MSOSecuLoadPKCS7 msoSecuLoadPKCS7 = new MSOSecuLoadPKCS7();
        msoSecuLoadPKCS7.setCommType(this.commType);

        return msoSecuLoadPKCS7.loadPKCD7(context, callback, pkcs7E4);
    }

    public Boolean setBaudrateTo115200(Context context, MorphoSmartLiteCallback callback) {
        MSOSetBaudRate msoSetBaudRate = new MSOSetBaudRate();
        Boolean isBaudSet = false;

        try {
            isBaudSet = msoSetBaudRate.setBauadrate115200(context, callback);
        } catch (IOException e) {
            Log.e("baudrate-1", e.getMessage());
        }

        return isBaudSet;
    }

    public Boolean setBaudrateTo921600(Context context, MorphoSmartLiteCallback callback) {
        MSOSetBaudRate msoSetBaudRate = new MSOSetBaudRate();
        Boolean isBaudSet = false;

        try {

            isBaudSet = msoSetBaudRate.setBauadrate921600(context, callback);

        } catch (IOException e) {
            Log.e("baudrate", e.getMessage());
        }

        return isBaudSet;
    }

    public Boolean setBaudrateTo9600(Context context, MorphoSmartLiteCallback callback) {
        MSOSetBaudRate msoSetBaudRate = new MSOSetBaudRate();
        Boolean isBaudSet = false;

        try {
            isBaudSet = msoSetBaudRate.setBauadrate9600(context, callback);
            Log.e("Baudrate", isBaudSet.toString());
        } catch (IOException e) {
            Log.e("baudrate-2", e.getMessage());
        }

        return isBaudSet;
    }
    public synchronized String getDeviceDeskSn(MorphoSmartLiteCallback callback, Context context){
        MSOGetDescritor msoGetDescritor = new MSOGetDescritor();
        msoGetDescritor.setCommType(this.commType);

        try {
            return msoGetDescritor.getDeviceDeskSn(callback, context);
        } catch (IOException e) {
            Log.e("GDDS", e.getMessage());
        }
        return null;
    }

    public synchronized byte[] generateDeviceKeys(MorphoSmartLiteCallback callback, Context context, int timeout){
        MSOCreateKeyPair msoCreateKeyPair = new MSOCreateKeyPair();
        msoCreateKeyPair.setCommType(this.commType);

        return msoCreateKeyPair.getCreateKeyPair(context, callback, timeout);
    }


    public synchronized DeviceKeyPairE4 generateDeviceKeysE4(MorphoSmartLiteCallback callback, Context context, int timeout){
        MSOCreateKeyPairE4 msoCreateKeyPairE4 = new MSOCreateKeyPairE4();
        msoCreateKeyPairE4.setCommType(this.commType);

        return msoCreateKeyPairE4.getCreateKeyPair(context, callback, timeout);
    }



    public synchronized Boolean deleteDeviceKeys(MorphoSmartLiteCallback callback, Context context) {
        MSODeleteKeyPair msoDeleteKeyPair = new MSODeleteKeyPair();
        msoDeleteKeyPair.setCommType(this.commType);
        return msoDeleteKeyPair.deleteKeyPair(context, callback);
    }

    public synchronized byte[] readUnifData(MorphoSmartLiteCallback callback, Context context) {
        MSOSensorUniformite msoSensorUniformite = new MSOSensorUniformite();
        msoSensorUniformite.setCommType(this.commType);
        try {
            return msoSensorUniformite.readUnifData(context, callback);
        } catch (IOException e) {
            Log.e("Unif data", e.getMessage());
        }
        return null;
    }


    public synchronized void grantPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }

    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }

    public static final synchronized ILVManager getInstance() {
        if (ilvManagerInstance == null) {
            ilvManagerInstance = new ILVManager();
        }
        return ilvManagerInstance;
    }

    public static final synchronized ILVManager getInstance(byte[] decryptionKeyBytes) {
        if (ilvManagerInstance != null) {
            return ilvManagerInstance;
        }

        ilvManagerInstance = new ILVManager();
        ilvManagerInstance.decryptionKeyBytes = decryptionKeyBytes;
        return ilvManagerInstance;
    }

    public void setupEvolutePOS(Context context){
        binding(context);
    }

    @SuppressLint("MissingPermission")
    public void setupUARTOverBluetooth(String deviceAddress,int connectionInterface, Context context, BluetoothCallBack btcallback){
        this.btcallback=btcallback;
        this.commType = CommType.UART;
            try {
                bluetoothReceiverRegister(context);
                bluetoothComm = new BluetoothComm(deviceAddress);
                U0.b_2 bleConnection=new U0.b_2(context);

                if(connectToDevice(deviceAddress,connectionInterface, bluetoothComm,bleConnection)){
                    initializeLibrary(connectionInterface,bleConnection, context);
                    btcallback.onConnect(MorphoSmartErrors.BTError.BTD_CONNECTED);
                }else{
                    btcallback.onDisconnect(MorphoSmartErrors.BTError.BTD_NOT_FOUND);
                }
            }catch (Exception ex){
                btcallback.onDisconnect(MorphoSmartErrors.BTError.BTD_ERROR);
            }

    }

    public String getPreviousConnectedMac(Context context){
        String macAddress="";
        try {
            if(bluetoothComm.isConnect()){
                macAddress = bluetoothComm.getbtmac();
            }
        }catch(Exception ignored){}
        return macAddress;
    }

    public boolean isConnect(Context context, String deviceAddress, BluetoothCallBack btcallback){
        boolean connected=false;
        try {
            if(bluetoothComm.isConnect()){
                btcallback.onConnect(MorphoSmartErrors.BTError.BTD_CONNECTED);
                connected=true;
            }
        }catch(Exception ignored){}
        return connected;
    }

    public void unRegisterReceiver(){
        bluetoothReceiverUnRegister();
    }

    public void disconnectBT(){
        bluetoothComm.closeConn();
    }

    public int changeMode(int mode) throws Exception {
        int errorCode=0;
        try {
            fps=new FingerprintReader(setup,  BluetoothComm.mosOut,  BluetoothComm.misIn) {};
            errorCode= setup.changeMode(mode, BluetoothComm.mosOut,  BluetoothComm.misIn);
        }catch(Exception ignore){
            throw new Exception("device isn't alive");
        }
        return errorCode;
    }
    int close(){
        return 0;
    }


    public String ffdErrorCode(String errorCode){

        if(errorCode.equalsIgnoreCase(FfdErrors.ILVSTS_FFD.toString())){
            return FfdErrors.ILVSTS_FFD.getFfdErrors();
        }else if(errorCode.equalsIgnoreCase(FfdErrors.ILVSTS_MOIST_FINGER.toString())){
            return FfdErrors.ILVSTS_MOIST_FINGER.getFfdErrors();
        } else if(errorCode.equalsIgnoreCase(FfdErrors.ILVSTS_MOVED_FINGER.toString())){
            return FfdErrors.ILVSTS_MOVED_FINGER.getFfdErrors();
        } else if(errorCode.equalsIgnoreCase(FfdErrors.ILVSTS_SATURED_FINGER.toString())){
            return FfdErrors.ILVSTS_SATURED_FINGER.getFfdErrors();
        } else if(errorCode.equalsIgnoreCase(FfdErrors.ILVSTS_INVALID_FINGER.toString())){
            return FfdErrors.ILVSTS_INVALID_FINGER.getFfdErrors();
        } else {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public boolean isDeviceConnected(String mac){
        if(mBtAdapter == null || context == null){
            return false;
        }
        BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
        if(device == null){
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        int gattState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if(gattState == BluetoothProfile.STATE_CONNECTED){
            return true;
        }
        return false;
    }


    boolean check_device_firmware_versions(){
        return false;
    }

    public ILVManager(Context context, MorphoSmartLiteCallback callback){
        this.context = context;
        this.callback = callback;
    }

    boolean IsBusy(){
        return false;
    }
    int checkEnumerate(){
        return 0;
    }
    int enumerate(){
        return 0;
    }
    String getMI(){
        return "";
    }
    String getDescriptor(char param){
        return "";
    }
    String getConnectedDeviceSerialNum(){
        return "";
    }
    DeviceState getDeviceState(){
        return DeviceState.CAPTURING;
    }
    byte[] readCertificate(char param1,char param2){

        return null;
    }

    byte[] readCertificateDeprecated(char param1,char param2){

        return null;
    }
}
