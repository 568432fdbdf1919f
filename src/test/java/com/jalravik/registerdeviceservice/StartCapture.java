package com.jalravik.registerdeviceservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.config.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

/**
 * The capture service's start command (README): the stand-in sensor registered and time-synced,
 * then a client's intent to CaptureAndInfoActivity; prints the expiry dialog if one shows (and
 * taps OK), the result code and the result extras. Not a test of the jobs; surefire runs it only by
 * name. -Dstart.action=CAPTURE|INFO, -Dstart.pidOptions=FILE, -Dstart.expiryDays=N (RD service
 * expiry N days ahead), -Dstart.sensorFault=0xFA|0xB2 (the sensor answers a capture with it),
 * -Dstart.deviceReady=false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class StartCapture {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorStandIn sensor = CaptureAndInfoActivityTest.registeredAndSynced(app);
        DeviceSettings settings = new DeviceSettings(app);
        settings.setDeviceReady(Boolean.parseBoolean(System.getProperty("start.deviceReady", "true")));
        sensor.captureFault = Integer.decode(System.getProperty("start.sensorFault", "0"));
        String days = System.getProperty("start.expiryDays");
        if (days != null) {
            settings.setMaxTimeoutSeconds("30");
            settings.setThresholdValue("10");
            settings.setExpiryTime(System.currentTimeMillis() + Long.parseLong(days) * 86_400_000L);
        }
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
