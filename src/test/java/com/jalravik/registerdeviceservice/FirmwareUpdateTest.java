/*
 * Checks the firmware update run from the management client's menu, with the sensor connection and
 * its quick-loader shadowed. The test attaches a sensor at 06.04.d, sets fwUpdateSource to "Yes"
 * and turns automatic time on, then taps the menu item. It checks the progress dialog's last
 * message, the result dialog and the version stored in DeviceSettings. It then switches the
 * environment to "S" and checks that the update fails and the sensor keeps its version.
 */
package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sensor.SensorStandIn;
import sensor.ShadowQuickLoader;
import sensor.ShadowSensorConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSensorConnection.class, ShadowQuickLoader.class})
public class FirmwareUpdateTest {
    // Issue 4 job 6: the firmware menu item loads the shipped firmware into an older sensor through the
    // quick-loader; its progress shows, then the result with the version the sensor now reports
    @Test
    public void menuUpdatesOlderSensorToTarget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sdkservice.SdkServiceStandIn.register(app);
        SensorStandIn sensor = SensorStandIn.attach(app, true);
        sensor.firmwareVersion = "06.04.d";
        app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).edit().putString("fwUpdateSource", "Yes").commit();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ManagementClientActivity activity = Robolectric.buildActivity(ManagementClientActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        tapFirmwareUpdate(activity);
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, since the start and the result
        // also open dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        // The message the progress dialog holds after its final step.
        assertEquals("Loading firmware 5/5", Shadows.shadowOf(progress).getMessage().toString());
        assertTrue(!progress.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Firmware Update", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals("Firmware updated to 06.04.e", ((TextView) result.findViewById(R.id.message)).getText().toString());
        // The stored firmware version follows the version the sensor reports after loading.
        assertEquals("06.04.e", new app.config.DeviceSettings(app).getFirmwareVersion());
        // An environment with no firmware shipped for it fails, and the sensor keeps its version
        sensor.firmwareVersion = "06.04.d";
        app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).edit().putString("environment", "S").commit();
        tapFirmwareUpdate(activity);
        assertEquals("Firmware update failed (-1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals("06.04.d", sensor.firmwareVersion);
    }

    private static void tapFirmwareUpdate(ManagementClientActivity activity) throws Exception {
        // The menu click runs inside UiSteps.runAndWait, so the test reads dialogs only after the
        // load has ended.
        UiSteps.runAndWait(() -> Shadows.shadowOf(activity).clickMenuItem(R.id.menu_firmware_update));
    }
}
