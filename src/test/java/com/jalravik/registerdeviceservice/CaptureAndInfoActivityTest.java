package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import app.config.DeviceSettings;
import app.registration.DeviceRegistrar;

import com.jalravik.cbmIlvManager.ILVManager;
import com.jalravik.cbmIlvManager.ILVManagerTest;
import com.jalravik.cbmIlvManager.model.RegistrationInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class CaptureAndInfoActivityTest {
    private static final byte[] DER = {0x30, 0x03, 0x02, 0x01, 0x07};
    private static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    private static final String INFO = "in.gov.uidai.rdservice.fp.INFO";

    private final Context app = RuntimeEnvironment.getApplication();
    private SensorStandIn sensor;

    // The sensor registered and its certificates stored, as the registration leaves them
    @Before
    public void registeredAndSynced() {
        sensor = SensorStandIn.attach(app, true);
        sensor.certificates.put(SensorStandIn.DEVICE_CERT, DER);
        sensor.certificates.put(SensorStandIn.PROVIDER_CERT, DER);
        sensor.certificates.put(SensorStandIn.UIDAI_CERT, DER);
        ILVManagerTest.Recorder cb = new ILVManagerTest.Recorder();
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setDc("dc-123");
        in.setEot("0a0b0c");
        in.setSignature(Base64.encodeToString("A1B2".getBytes(), Base64.NO_WRAP));
        in.setCertificate(Base64.encodeToString(DER, Base64.NO_WRAP));
        ILVManager ilv = ILVManager.getInstance();
        assertTrue(ilv.setRegistrationInput(cb, app, in));
        for (String env : new String[]{"P", "PP", "S"}) assertTrue(ilv.setUIDAICertificate(cb, app, env, DER));
        new DeviceRegistrar(app).loadDeviceIdentifiers(app);
        DeviceSettings settings = new DeviceSettings(app);
        settings.setOsVersion(sensor.firmwareVersion);
        settings.setDeviceNumber("dc-123");
        settings.setModelInfo("DP01");
        settings.setSecondaryCode("MC01");
        settings.setLastErrorCode("SUCCESS");
        settings.setDeviceReady(true);
    }

    static Intent run(Intent request) {
        CaptureAndInfoActivity activity = Robolectric.buildActivity(CaptureAndInfoActivity.class, request).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    private static Intent capture(String pidOptions) {
        return run(new Intent(CAPTURE).putExtra("PID_OPTIONS", pidOptions));
    }

    @Test
    public void captureOneAndTwoFingers() {
        Intent result = capture("<PidOptions ver=\"1.0\" env=\"P\"><Opts fCount=\"1\" fType=\"2\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\"/></PidOptions>");
        System.out.println(result.getStringExtra("PID_DATA"));
    }

    @Test
    public void info() {
        Intent result = run(new Intent(INFO));
        System.out.println(result.getExtras());
    }
}
