/*
 * Drives the ILVManager singleton and several command classes against a sensor that SensorStandIn
 * attaches and that ShadowSensorConnection intercepts. Before each test, a fresh sensor is
 * attached with permission granted. Tests seed or inspect its registration map, certificates,
 * keys, PKCS7 and fault fields directly. Every error callback lands in one Recorder list, so a
 * test checks the returned value and also the exact errors and their order. The failure tests
 * detach permission or drop the UART streams and expect an empty or null result with one error per
 * call. Two Bluetooth tests send disconnect broadcasts or seed GATT state and check the callbacks
 * and the answers.
 */
package com.jalravik.cbmIlvManager;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.jalravik.cbmIlvManager.ble.BluetoothComm;
import com.jalravik.cbmIlvManager.commands.MSOGetIDHash;
import com.jalravik.cbmIlvManager.commands.MSOSecuLoadPKCS7E4;
import com.jalravik.cbmIlvManager.commands.MSOGetRegistrationInput;
import com.jalravik.cbmIlvManager.commands.MSOGetRegistrationInputL1;
import com.jalravik.cbmIlvManager.commands.MSOGetRegistrationInputL1E4;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInput;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInputL1;
import com.jalravik.cbmIlvManager.commands.MSOSetRegistrationInputL1E4;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType;
import com.jalravik.cbmIlvManager.ilv.BluetoothCallBack;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors.Errors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.IDHash;
import com.jalravik.cbmIlvManager.model.PKCS7E4;
import com.jalravik.cbmIlvManager.model.PidDataNative;
import com.jalravik.cbmIlvManager.model.PidOptionsNative;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.model.SecuConfig;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

/**
 * Registers ShadowSensorConnection as a Robolectric shadow for every test in this class, so each
 * sensor call goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class ILVManagerTest {
    /**
     * Five bytes used as certificate and PKCS7 content; the tests follow them through the manager
     * and compare them byte for byte on the sensor side or in the reply.
     */
    private static final byte[] DER = {0x30, 0x03, 0x02, 0x01, 0x07};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by every test in the run, so any setting changed on it, such as the comm
     * type, must be put back before the test ends.
     */
    private final ILVManager ilv = ILVManager.getInstance();
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty error list and
     * an empty quality list.
     */
    private final Recorder cb = new Recorder();
    private SensorStandIn sensor;

    /**
     * Public and static so ProtocolTest can reuse it. Failure, permission-required,
     * permission-denied, capture-error and cancel callbacks all append to the one errors list in
     * arrival order, onQualityResponse appends to qualities, and the other callbacks are ignored.
     */
    public static class Recorder implements MorphoSmartLiteCallback {
        public final List<Errors> errors = new ArrayList<>();
        final List<Integer> qualities = new ArrayList<>();
        public void onFailure(Errors e) { errors.add(e); }
        public void onPermissionRequired(Errors e) { errors.add(e); }
        public void onPermissionDenied(Errors e) { errors.add(e); }
        public void onPermissionGranted(MorphoSmartErrors.Response r) { }
        public void onRDCaptureError(Errors e) { errors.add(e); }
        public void onCancelled(Errors e) { errors.add(e); }
        public void onMessages(MorphoSmartErrors.Messages m) { }
        public void onQualityResponse(int q) { qualities.add(q); }
        public void onLocked(MorphoSmartErrors.Response r) { }
        public void onUnlocked(MorphoSmartErrors.Response r) { }
        public void onRegistered(MorphoSmartErrors.Response r) { }
        public void onResponse(byte[] b) { }
    }

    @Before
    public void attach() {
        // The second argument controls the USB permission: the tests that pass false expect
        // USB_PERMISSION_REQUIRED. Replacing the field each time also resets the maps and fields
        // that tests seed.
        sensor = SensorStandIn.attach(context, true);
    }

    @Test
    public void identityReads() {
        assertEquals("1234567", ilv.getDeviceOemSn(cb, context));
        assertEquals("293702953", ilv.getDeviceOemProductNumber(cb, context));
        assertEquals("CBM-E3", ilv.getDeviceModelNumber(cb, context));
        assertEquals("NEMORD_L1_1.0", ilv.getDeviceFirmwareName(cb, context));
        assertEquals("10.02.07", ilv.getDeviceVersion(cb, context));
        assertEquals("DSK0001", ilv.getDeviceDeskSn(cb, context));
        assertEquals(DeviceType.CBM_E3, ilv.getTypeCBM(cb, context));
        // All seven reads succeed without a single error callback.
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void registrationInputL1ComesBackWithEot() {
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setDc("dc-123");
        in.setEot("0a0b0c");
        // The signature is Base64 of the ASCII text "A1B2", and the sensor ends up holding the two
        // bytes 0xA1 0xB2 under key 0x14. So the set path Base64-decodes the text and then reads
        // it as hex. The certificate is only Base64-decoded and stored raw under key 0x50.
        in.setSignature(Base64.encodeToString("A1B2".getBytes(), Base64.NO_WRAP));
        in.setCertificate(Base64.encodeToString(DER, Base64.NO_WRAP));
        assertTrue(ilv.setRegistrationInput(cb, context, in));
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2}, sensor.registration.get(0x14));
        assertArrayEquals(DER, sensor.registration.get(0x50));

        // The read reflects what the set stored, eot included.
        RegistrationInput out = ilv.getRegistrationInput(cb, context);
        assertEquals("DP01", out.getDpId());
        assertEquals("dc-123", out.getDc());
        assertEquals("0a0b0c", out.getEot());
    }

    @Test
    public void registrationInputL0H() {
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP02");
        in.setDc("dc-456");
        // The L0H variant round-trips only the provider id and dc. buildDeviceKey then reads that
        // provider id back from the sensor and joins it with the firmware and the OS string (the
        // space becomes an underscore) using slashes.
        assertTrue(ilv.setRegistrationInputL0H(cb, context, in));
        RegistrationInput out = ilv.getRegistrationInputL0H(cb, context);
        assertEquals("DP02", out.getDpId());
        assertEquals("dc-456", out.getDc());
        // The device key is built from the provider id read back
        assertEquals("DP02/06.04.d/Android_14", app.config.FirmwareUtils.INSTANCE.buildDeviceKey(cb, context, "Android 14", "06.04.d"));
    }

    @Test
    public void certificatesReadAndStored() {
        byte[] device = {0x30, 0x01, 0x01};
        byte[] provider = {0x30, 0x01, 0x02};
        // With no device certificate on the sensor, the read returns null and raises
        // ILVERR_SECU_CERTIF_NOT_EXIST exactly once. That single error is the one counted at the
        // end.
        assertNull(ilv.getDeviceCertificate(cb, context));
        assertEquals(List.of(Errors.ILVERR_SECU_CERTIF_NOT_EXIST), cb.errors);
        sensor.certificates.put(SensorStandIn.DEVICE_CERT, device);
        sensor.certificates.put(SensorStandIn.PROVIDER_CERT, provider);
        sensor.certificates.put(SensorStandIn.UIDAI_CERT, DER);
        assertArrayEquals(device, ilv.getDeviceCertificate(cb, context));
        assertArrayEquals(provider, ilv.getDeviceProviderCertificate(cb, context));
        assertArrayEquals(DER, ilv.getDeviceUIDAICertificate(cb, context));

        // A certificate stored with type code "PP" is read back under
        // Preproduction_UIDAI_Certificate. The unchanged error count shows that none of the later
        // sets and reads failed.
        assertTrue(ilv.setUIDAICertificate(cb, context, "PP", DER));
        assertArrayEquals(DER, ilv.getUIDAICertificateByType(cb, context, UIDAICertificateType.Preproduction_UIDAI_Certificate));
        assertEquals(1, cb.errors.size());
    }

    @Test
    public void keyPairCreatedAndDeleted() {
        // The returned key is the same array the sensor now holds as publicKey. A successful
        // delete sets that field to null, so the second delete finds nothing and reports only
        // ILVERR_KEY_NOT_FOUND.
        byte[] key = ilv.generateDeviceKeys(cb, context, 0);
        assertNotNull(key);
        assertArrayEquals(sensor.publicKey, key);
        assertTrue(ilv.deleteDeviceKeys(cb, context));
        assertNull(sensor.publicKey);

        assertFalse(ilv.deleteDeviceKeys(cb, context));
        assertEquals(List.of(Errors.ILVERR_KEY_NOT_FOUND), cb.errors);
    }

    @Test
    public void idHashOfChipCertificate() throws Exception {
        byte[] chip = {0x30, 0x01, 0x09};
        sensor.certificates.put(SensorStandIn.CHIP_CERT, chip);
        // The ID hash is the hex string of SHA-256 over the raw chip-certificate bytes, recomputed
        // here with MessageDigest. Only the timestamp's length, 28 characters, is checked.
        IDHash hash = ilv.get_IDHASH(cb, context);
        assertEquals(ByteUtility.byteArrayToHexString(MessageDigest.getInstance("SHA-256").digest(chip)), hash.getIdHash());
        assertEquals(28, hash.getTimestamp().length());
    }

    @Test
    public void secureConfigAndUniformity() {
        SecuConfig config = ilv.secuGetConfig(cb, context);
        // The serial number comes back padded, so it is trimmed before comparing.
        assertEquals("1234567", config.getSn().trim());
        assertEquals(3000, config.getMin_matching_threshold());
        assertArrayEquals(sensor.uniformity, ilv.readUnifData(cb, context));
    }

    @Test
    public void pkcs7Loaded() {
        // PKCS7E4 carries hex text, and the sensor receives the decoded bytes. The two-byte
        // content "0102" is refused with ILVERR_INVALID_CERTIF and nothing else.
        assertTrue(ilv.writePKCS7(cb, context, new PKCS7E4(ByteUtility.byteArrayToHexString(DER))));
        assertArrayEquals(DER, sensor.pkcs7);

        assertFalse(ilv.writePKCS7(cb, context, new PKCS7E4("0102")));
        assertEquals(List.of(Errors.ILVERR_INVALID_CERTIF), cb.errors);
    }

    /**
     * Fixed capture options shared by every capture test, so different results come only from the
     * sensor state or the capture method used.
     */
    private static PidOptionsNative options() {
        PidOptionsNative o = new PidOptionsNative();
        o.setTimeout(10);
        o.setfCount(1);
        o.setfType(0);
        o.setFormat(0);
        o.setPidVersion("2.0");
        o.setServiceId("CHIP0001");
        o.setServiceVersion("1.0.0");
        o.setFingersPosition("UNKNOWN");
        o.setWrapperDataHash("");
        o.setUidaiCertificateType("P");
        o.setFfdSecurityLevel("2");
        o.setTimeStamp("2026-12-18T17:00:00");
        return o;
    }

    /**
     * The certificate expiry and point count must match what the sensor returns. The HMAC is then
     * recomputed with HmacSHA256, keyed by the decoded skey over the decoded image data, and must
     * equal the decoded hmac field. All three fields are Base64 without line wrapping.
     */
    private static void assertPidData(PidDataNative pid) throws Exception {
        assertEquals("20301231", pid.getCertifExpDate());
        assertEquals("40", pid.getNmPoints());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.decode(pid.getSkey(), Base64.NO_WRAP), "HmacSHA256"));
        assertArrayEquals(mac.doFinal(Base64.decode(pid.getImgData(), Base64.NO_WRAP)),
                Base64.decode(pid.getHmac(), Base64.NO_WRAP));
    }

    @Test
    public void captureL1CarriesQualityAndData() throws Exception {
        // The L1 path reports quality 85 exactly once through onQualityResponse and also puts it
        // in qScore as the text "85".
        PidDataNative pid = ilv.captureL1(context, cb, options());
        assertPidData(pid);
        assertEquals("85", pid.getqScore());
        assertEquals(List.of(85), cb.qualities);
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void captureL0HAndOldFirmware() throws Exception {
        // The L0H capture and the older-firmware capture both yield PID data that passes the same
        // HMAC check.
        assertPidData(ilv.capture(context, cb, options()));
        assertPidData(ilv.captureOld(context, cb, options()));
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void captureFaultGivesItsError() {
        // Sets a status for the sensor to fail with. 0xFA surfaces from captureL1 as
        // ILV_ERROR_TIMEOUT, and 0xB2 surfaces from capture as ILV_ERROR_CAPTURE_FAILED; both
        // calls return null. The list is cleared in between so each check reads index 0.
        sensor.captureFault = 0xFA;
        assertNull(ilv.captureL1(context, cb, options()));
        assertEquals(Errors.ILV_ERROR_TIMEOUT, cb.errors.get(0));
        cb.errors.clear();
        sensor.captureFault = 0xB2;
        assertNull(ilv.capture(context, cb, options()));
        assertEquals(Errors.ILV_ERROR_CAPTURE_FAILED, cb.errors.get(0));
    }

    @Test
    public void noPermissionAsksForIt() {
        // Re-attaches without permission but leaves the field pointing at the old sensor; each of
        // the two calls returns null and reports USB_PERMISSION_REQUIRED once.
        SensorStandIn.attach(context, false);
        assertNull(ilv.getRegistrationInputL0H(cb, context));
        assertNull(ilv.getDeviceCertificate(cb, context));
        assertEquals(Arrays.asList(Errors.USB_PERMISSION_REQUIRED, Errors.USB_PERMISSION_REQUIRED), cb.errors);
    }

    @Test
    public void modelNameCutAtItsFirstZeroByte() {
        // A trailing zero byte in the model name is cut off: "CBM-E30\0" is returned as "CBM-E30".
        sensor.cbmType = "CBM-E30\0";
        assertEquals("CBM-E30", ilv.getDeviceModelNumber(cb, context));
    }

    @Test
    public void sensorCommandsWithoutPermissionReturnWithoutParsing() {
        // Each of the 14 calls below reports exactly one USB_PERMISSION_REQUIRED. The nCopies
        // check fails on any extra or missing error. The string getters return "" rather than
        // null.
        SensorStandIn.attach(context, false);
        PKCS7E4 pkcs7 = new PKCS7E4(ByteUtility.byteArrayToHexString(DER));
        assertNull(ilv.generateDeviceKeys(cb, context, 0));
        assertNull(ilv.generateDeviceKeysE4(cb, context, 0));
        assertFalse(ilv.deleteDeviceKeys(cb, context));
        assertEquals("", ilv.getDeviceOemProductNumber(cb, context));
        assertEquals("", ilv.getDeviceModelNumber(cb, context));
        assertEquals("", ilv.getDeviceOemSn(cb, context));
        assertEquals("", ilv.getDeviceFirmwareName(cb, context));
        assertEquals("", ilv.getDeviceVersion(cb, context));
        assertNull(new MSOGetIDHash().getIDHash(context, cb));
        assertNull(ilv.secuGetConfig(cb, context));
        assertFalse(ilv.setUIDAICertificate(cb, context, "P", DER));
        assertNull(ilv.readUnifData(cb, context));
        assertFalse(ilv.writePKCS7(cb, context, pkcs7));
        assertFalse(new MSOSecuLoadPKCS7E4().loadPKCD7(context, cb, pkcs7));
        assertEquals(Collections.nCopies(14, Errors.USB_PERMISSION_REQUIRED), cb.errors);
    }

    @Test
    public void uartCommandsWithoutBluetoothLinkReturnFailure() {
        // Nulling both static streams leaves the UART path with no link. Command objects created
        // directly need their own setCommType, because the manager's setting does not reach them.
        // Only the return values are checked here, not the errors.
        BluetoothComm.mosOut = null;
        BluetoothComm.misIn = null;
        PKCS7E4 pkcs7 = new PKCS7E4(ByteUtility.byteArrayToHexString(DER));
        ilv.setCommType(CommType.UART);
        try {
            assertNull(ilv.generateDeviceKeys(cb, context, 0));
            assertNull(ilv.generateDeviceKeysE4(cb, context, 0));
            assertFalse(ilv.deleteDeviceKeys(cb, context));
            assertFalse(ilv.setBaudrateTo115200(context, cb));
            assertFalse(ilv.setBaudrateTo921600(context, cb));
            assertFalse(ilv.setBaudrateTo9600(context, cb));
            assertFalse(ilv.setUIDAICertificate(cb, context, "P", DER));
            assertEquals("", ilv.getDeviceOemProductNumber(cb, context));
            assertEquals("", ilv.getDeviceModelNumber(cb, context));
            assertEquals("", ilv.getDeviceOemSn(cb, context));
            assertEquals("", ilv.getDeviceFirmwareName(cb, context));
            assertEquals("", ilv.getDeviceVersion(cb, context));
            MSOGetIDHash idHash = new MSOGetIDHash();
            idHash.setCommType(CommType.UART);
            assertNull(idHash.getIDHash(context, cb));
            assertNull(ilv.secuGetConfig(cb, context));
            assertNull(ilv.readUnifData(cb, context));
            assertFalse(ilv.writePKCS7(cb, context, pkcs7));
            MSOSecuLoadPKCS7E4 loadE4 = new MSOSecuLoadPKCS7E4();
            loadE4.setCommType(CommType.UART);
            assertFalse(loadE4.loadPKCD7(context, cb, pkcs7));
        } finally {
            // Restores USB on the shared singleton so the tests that follow still talk to the
            // sensor.
            ilv.setCommType(CommType.USB);
        }
    }

    @Test
    public void registrationCommandsWithoutPermissionReturnWithoutParsing() {
        // Six registration command objects used without the manager, each returning null or false
        // and reporting one permission error.
        SensorStandIn.attach(context, false);
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setDc("dc-123");
        in.setEot("0a0b0c");
        assertNull(new MSOGetRegistrationInput().getRegisterInput(context, cb));
        assertNull(new MSOGetRegistrationInputL1().getRegisterInputL1(context, cb));
        assertNull(new MSOGetRegistrationInputL1E4().getRegisterInputL1(context, cb));
        assertFalse(new MSOSetRegistrationInput().setRegisterInput(context, cb, in));
        assertFalse(new MSOSetRegistrationInputL1().setRegisterInputL1(context, cb, in));
        assertFalse(new MSOSetRegistrationInputL1E4().setRegisterInputL1(context, cb, in));
        assertEquals(Collections.nCopies(6, Errors.USB_PERMISSION_REQUIRED), cb.errors);
    }

    @Test
    public void registrationCommandsOverFailedUartReturnWithoutParsing() {
        // Uses a separate ILVManager instance, so switching it to UART leaves the singleton's comm
        // type untouched. The connection of a fresh BluetoothComm is closed before the calls.
        new BluetoothComm("00:11:22:33:44:55").closeConn();
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        ILVManager uart = new ILVManager();
        uart.setCommType(CommType.UART);
        assertNull(uart.getRegistrationInput(cb, context));
        assertFalse(uart.setRegistrationInput(cb, context, in));
        MSOGetRegistrationInputL1E4 getE4 = new MSOGetRegistrationInputL1E4();
        getE4.setCommType(CommType.UART);
        assertNull(getE4.getRegisterInputL1(context, cb));
        MSOSetRegistrationInputL1E4 setE4 = new MSOSetRegistrationInputL1E4();
        setE4.setCommType(CommType.UART);
        assertFalse(setE4.setRegisterInputL1(context, cb, in));
    }

    @Test
    public void registrationInputWithoutDcKeepsEot() {
        // With dc left unset, the eot still survives the round trip through both the manager's
        // read and MSOGetRegistrationInputL1E4.
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setEot("0a0b0c");
        assertTrue(ilv.setRegistrationInput(cb, context, in));
        assertEquals("0a0b0c", ilv.getRegistrationInput(cb, context).getEot());
        assertEquals("0a0b0c", new MSOGetRegistrationInputL1E4().getRegisterInputL1(context, cb).getEot());
    }

    @Test
    public void bluetoothDisconnectOfUnnamedAndNamedDevice() {
        List<MorphoSmartErrors.BTError> events = new ArrayList<>();
        BluetoothCallBack bt = new BluetoothCallBack() {
            public void onConnect(MorphoSmartErrors.BTError e) { events.add(e); }
            public void onDisconnect(MorphoSmartErrors.BTError e) { events.add(e); }
        };
        // Setting up UART over Bluetooth registers the receiver that turns ACL disconnects into
        // callbacks.
        new ILVManager(context, cb).setupUARTOverBluetooth("00:11:22:33:44:55", 0, context, bt);
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice named = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(named).setName("EFPS");
        // The unnamed device is sent first and the main looper is idled after each broadcast, so
        // the receiver runs in order. The unnamed device yields BTD_NOT_FOUND, and the device
        // named "EFPS" yields BTD_DISCONNECTED.
        for (BluetoothDevice device : new BluetoothDevice[]{unnamed, named}) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(MorphoSmartErrors.BTError.BTD_NOT_FOUND, MorphoSmartErrors.BTError.BTD_DISCONNECTED), events);
    }

    @Test
    public void isDeviceConnectedAnswersForTheGivenDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Only one device is listed as GATT-connected, so isDeviceConnected must check the given
        // address against that list rather than the adapter-wide state set on the next line.
        Shadows.shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, adapter.getRemoteDevice("00:11:22:33:44:55"));
        Shadows.shadowOf(adapter).setProfileConnectionState(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED);
        ILVManager bluetoothIlv = new ILVManager(context, cb);
        assertTrue(bluetoothIlv.isDeviceConnected("00:11:22:33:44:55"));
        assertFalse(bluetoothIlv.isDeviceConnected("00:11:22:33:44:66"));
    }
}
