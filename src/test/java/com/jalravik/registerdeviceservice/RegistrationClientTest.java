package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.FirmwareUtils;
import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;
import server.ManagementServerStandIn;

// Issue 4: the registration client's server jobs, from the screen as the app runs them, against both stand-ins.
// The encrypted configuration is absent, so the tests begin behind it: the base URL and the pinned certificate
// are set after the start, as the configuration step sets them for mode P.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class RegistrationClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ManagementServerStandIn server;
    private SensorStandIn sensor;
    private ManagementClientActivity activity;

    @Before
    public void startStandIns() throws Exception {
        server = new ManagementServerStandIn();
        sdkservice.SdkServiceStandIn.register(app);
        sensor = SensorStandIn.attach(app, true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        activity = Robolectric.buildActivity(ManagementClientActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        UiSteps.configure(app, server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE);
    }

    private void tap(int id) throws Exception {
        UiSteps.runAndWait(() -> activity.findViewById(id).performClick());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    // Job 1: the register button registers the sensor's id; the settings keep the device code the server gave
    @Test
    public void registerButtonRegistersDevice() throws Exception {
        tap(R.id.register_button);
        assertNotNull(server.deviceCodes.get(sensor.oemSn));
        assertEquals(server.deviceCodes.get(sensor.oemSn), prefs().getString("deviceNumber", null));
        assertTrue(prefs().getBoolean("registered", false));
    }

    // Job 2: init registers a new device in full and reports it ready; a ready device with valid certificates
    // only takes the ready path; an expired certificate registers again
    @Test
    public void initButtonRegistersThenReportsReady() throws Exception {
        server.validityDays = -1;
        byte[] factory = sensor.certificates.get(SensorStandIn.uidaiCertByType(0));
        tap(R.id.init_button);
        assertEquals("Device is ready", ShadowToast.getTextOfLatestToast());
        byte[] expired = sensor.certificates.get(SensorStandIn.DEVICE_CERT);
        assertNotNull(sensor.certificates.get(SensorStandIn.PROVIDER_CERT));
        assertNotNull(sensor.certificates.get(SensorStandIn.UIDAI_CERT));
        assertFalse(java.util.Arrays.equals(factory, sensor.certificates.get(SensorStandIn.uidaiCertByType(0))));
        assertEquals(ManagementServerStandIn.PROVIDER_ID, new String(sensor.registration.get(0xB0)));
        assertTrue(prefs().getBoolean("deviceReady", false));

        server.validityDays = 365;
        tap(R.id.init_button);
        byte[] renewed = sensor.certificates.get(SensorStandIn.DEVICE_CERT);
        assertFalse(java.util.Arrays.equals(expired, renewed));

        ShadowToast.reset();
        tap(R.id.init_button);
        assertEquals("Device is ready", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(renewed, sensor.certificates.get(SensorStandIn.DEVICE_CERT));
    }

    // Job 3: the update button deregisters the device on the server and deletes the sensor's keys
    @Test
    public void updateButtonDeregisters() throws Exception {
        tap(R.id.init_button);
        tap(R.id.update_button);
        assertNull(server.deviceCodes.get(sensor.oemSn));
        assertNull(sensor.publicKey);
        assertFalse(prefs().getBoolean("registered", true));
    }

    // Job 4: the time sync intent rotates the key and syncs the time: expiry and timestamp settings are set
    @Test
    public void timeSyncIntentRotatesKeyAndSetsExpiry() throws Exception {
        tap(R.id.register_button);
        byte[] key = sensor.publicKey;
        UiSteps.runAndWait(() -> {
            String baseUrl = prefs().getString("baseUrl", null);
            activity.onNewIntent(new Intent("android.intent.action.TIME_SYNC"));
            UiSteps.configure(app, baseUrl);
            activity.proceedAfterPermissions();
        });
        assertFalse(java.util.Arrays.equals(key, sensor.publicKey));
        long expiry = prefs().getLong("expiryTime", 0);
        assertEquals(server.registeredAt.get(sensor.oemSn) + 365 * ManagementServerStandIn.DAY, expiry);
        assertNotNull(prefs().getString("timestamp", null));
        assertEquals("0", prefs().getString("lastErrorCode", null));
    }

    // Job 5: re-register (3), renew certificate (4) and update service (6) through performCapture, after the
    // register button has opened the sensor's link
    @Test
    public void reregisterRenewAndUpdateService() throws Exception {
        tap(R.id.register_button);
        capture(3);
        assertTrue(prefs().getBoolean("deviceReady", false));
        byte[] certificate = sensor.certificates.get(SensorStandIn.DEVICE_CERT);
        capture(4);
        assertFalse(java.util.Arrays.equals(certificate, sensor.certificates.get(SensorStandIn.DEVICE_CERT)));
        capture(6);
        assertEquals("Yes", prefs().getString("fwUpdateSource", null));
    }

    private void capture(int action) throws Exception {
        UiSteps.runAndWait(() -> new Thread(() -> FirmwareUtils.INSTANCE.performCapture(activity, activity, null, action)).start());
    }

    // Job 7: an unknown device gets the server's message; an unreachable server gives the communication error
    @Test
    public void errorPaths() throws Exception {
        tap(R.id.update_button);
        assertTrue(dialogMessage().startsWith("Device is not whitelisted."));
        capture(9);
        assertTrue(dialogMessage().startsWith("Device is not whitelisted."));
        server.stop();
        tap(R.id.register_button);
        assertEquals("Communication with server failed.", dialogMessage());
        assertFalse(prefs().getBoolean("registered", false));
    }
}
