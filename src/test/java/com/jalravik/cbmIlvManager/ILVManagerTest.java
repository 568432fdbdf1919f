package com.jalravik.cbmIlvManager;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.enums.UIDAICertificateType;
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
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class ILVManagerTest {
    private static final byte[] DER = {0x30, 0x03, 0x02, 0x01, 0x07};

    private final Context context = RuntimeEnvironment.getApplication();
    private final ILVManager ilv = ILVManager.getInstance();
    private final Recorder cb = new Recorder();
    private SensorStandIn sensor;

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
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void registrationInputL1ComesBackWithEot() {
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setDc("dc-123");
        in.setEot("0a0b0c");
        in.setSignature(Base64.encodeToString("A1B2".getBytes(), Base64.NO_WRAP));
        in.setCertificate(Base64.encodeToString(DER, Base64.NO_WRAP));
        assertTrue(ilv.setRegistrationInput(cb, context, in));
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2}, sensor.registration.get(0x14));
        assertArrayEquals(DER, sensor.registration.get(0x50));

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
        assertNull(ilv.getDeviceCertificate(cb, context));
        assertEquals(List.of(Errors.ILVERR_SECU_CERTIF_NOT_EXIST), cb.errors);
        sensor.certificates.put(SensorStandIn.DEVICE_CERT, device);
        sensor.certificates.put(SensorStandIn.PROVIDER_CERT, provider);
        sensor.certificates.put(SensorStandIn.UIDAI_CERT, DER);
        assertArrayEquals(device, ilv.getDeviceCertificate(cb, context));
        assertArrayEquals(provider, ilv.getDeviceProviderCertificate(cb, context));
        assertArrayEquals(DER, ilv.getDeviceUIDAICertificate(cb, context));

        assertTrue(ilv.setUIDAICertificate(cb, context, "PP", DER));
        assertArrayEquals(DER, ilv.getUIDAICertificateByType(cb, context, UIDAICertificateType.Preproduction_UIDAI_Certificate));
        assertEquals(1, cb.errors.size());
    }

    @Test
    public void keyPairCreatedAndDeleted() {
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
        IDHash hash = ilv.get_IDHASH(cb, context);
        assertEquals(ByteUtility.byteArrayToHexString(MessageDigest.getInstance("SHA-256").digest(chip)), hash.getIdHash());
        assertEquals(28, hash.getTimestamp().length());
    }

    @Test
    public void secureConfigAndUniformity() {
        SecuConfig config = ilv.secuGetConfig(cb, context);
        assertEquals("1234567", config.getSn().trim());
        assertEquals(3000, config.getMin_matching_threshold());
        assertArrayEquals(sensor.uniformity, ilv.readUnifData(cb, context));
    }

    @Test
    public void pkcs7Loaded() {
        assertTrue(ilv.writePKCS7(cb, context, new PKCS7E4(ByteUtility.byteArrayToHexString(DER))));
        assertArrayEquals(DER, sensor.pkcs7);

        assertFalse(ilv.writePKCS7(cb, context, new PKCS7E4("0102")));
        assertEquals(List.of(Errors.ILVERR_INVALID_CERTIF), cb.errors);
    }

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
        PidDataNative pid = ilv.captureL1(context, cb, options());
        assertPidData(pid);
        assertEquals("85", pid.getqScore());
        assertEquals(List.of(85), cb.qualities);
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void captureL0HAndOldFirmware() throws Exception {
        assertPidData(ilv.capture(context, cb, options()));
        assertPidData(ilv.captureOld(context, cb, options()));
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void captureFaultGivesItsError() {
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
        SensorStandIn.attach(context, false);
        assertNull(ilv.getRegistrationInputL0H(cb, context));
        assertNull(ilv.getDeviceCertificate(cb, context));
        assertEquals(Arrays.asList(Errors.USB_PERMISSION_REQUIRED, Errors.USB_PERMISSION_REQUIRED), cb.errors);
    }
}
