package com.jalravik.registerdeviceservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;
import server.ManagementServerStandIn;

/**
 * The capture service's start command (README): the management client registers the stand-in sensor (Init) and
 * syncs the time (the TIME_SYNC launch) against the management server stand-in, then a client's intent goes to
 * CaptureAndInfoActivity; prints the expiry dialog if one shows (and taps OK), the result code and the result
 * extras. Not a test of the jobs; surefire runs it only by name. -Dstart.action=CAPTURE|INFO,
 * -Dstart.pidOptions=FILE, -Dstart.expiryDays=N (the server's validity, so the time sync stores an RD service
 * expiry N days ahead; the expiry dialog's two settings, which have no source in the tree, are set),
 * -Dstart.sensorFault=0xFA|0xB2 (the sensor answers a capture with it),
 * -Dstart.unregisteredSensor=true (after the registration, a sensor that the program has not registered is
 * attached in place of the registered one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class StartCapture {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ManagementServerStandIn server = new ManagementServerStandIn();
        String days = System.getProperty("start.expiryDays");
        if (days != null) server.validityDays = Long.parseLong(days);
        SensorStandIn sensor = SensorStandIn.attach(app, true);
        CaptureAndInfoActivityTest.runManagementClient(app, server.start(), true);
        java.util.Map<String, ?> prefs = app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).getAll();
        System.out.println("== management client: Init and time sync; toast \"" + ShadowToast.getTextOfLatestToast()
                + "\", deviceReady=" + prefs.get("deviceReady") + " expiryTime=" + prefs.get("expiryTime"));
        if (Boolean.parseBoolean(System.getProperty("start.unregisteredSensor"))) {
            sensor = SensorStandIn.attach(app, true);
            sensor.oemSn = "7654321";
            System.out.println("== another sensor attached, serial " + sensor.oemSn + ", not registered");
        }
        sensor.captureFault = Integer.decode(System.getProperty("start.sensorFault", "0"));
        if (days != null) CaptureAndInfoActivityTest.expiryDialogSettings(app);
        Intent intent = new Intent("in.gov.uidai.rdservice.fp." + System.getProperty("start.action", "CAPTURE"));
        String file = System.getProperty("start.pidOptions");
        if (file != null) intent.putExtra("PID_OPTIONS", Files.readString(Path.of(file)).trim());
        System.out.println("== request " + intent.getAction() + " " + intent.getExtras());
        ActivityController<CaptureAndInfoActivity> controller = CaptureAndInfoActivityTest.start(intent);
        if (days != null) {
            long end = System.currentTimeMillis() + 15000;
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("== dialog \"" + ((TextView) dialog.findViewById(R.id.title)).getText() + "\": \""
                        + ((TextView) dialog.findViewById(R.id.message)).getText() + "\"; tap OK");
                dialog.findViewById(R.id.okButton).performClick();
            }
        }
        Intent result = CaptureAndInfoActivityTest.result(controller);
        Activity activity = controller.get();
        System.out.println("== result " + (Shadows.shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        Bundle extras = result == null ? null : result.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) System.out.println(key + ": " + extras.getString(key));
        }
    }
}
