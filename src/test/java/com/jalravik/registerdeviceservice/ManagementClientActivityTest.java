/*
 * Tests ManagementClientActivity under Robolectric, with the sensor connection shadowed and
 * SdkServiceStandIn registered before each test. Each test attaches a SensorStandIn and seeds the
 * rd_settings preferences as it needs. It then starts the activity with an action through start,
 * which also idles the main looper. It drives buttons, menu items, broadcasts and onNewIntent.
 * After each step it idles the looper again and reads the latest dialog's views, the latest toast,
 * the stored settings or the sensor's fields.
 */
package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class ManagementClientActivityTest {
    // The vendor SDK service is the stand-in, which the activity binds on start
    @Before
    public void sdkService() {
        sdkservice.SdkServiceStandIn.register(RuntimeEnvironment.getApplication());
    }

    // Job 1: start on MAIN; the absent configuration asset gives its error dialog; the version text is bound
    @Test
    public void startOnMainShowsConfigErrorAndVersion() {
        // Makes the init button visible, which the VISIBLE assertion below checks.
        prefs().edit().putBoolean("initButtonEnabled", true).commit();
        ManagementClientActivity activity = Robolectric.buildActivity(ManagementClientActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        TextView version = activity.findViewById(R.id.version_text);
        assertEquals("Version 1.1.5", version.getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.init_button).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("RD Service's security compromised, No longer service available", message.getText().toString());
    }

    /**
     * Idling after setup runs the work posted during start, so the dialogs and toasts it causes
     * are visible to the test.
     */
    private ManagementClientActivity start(String action) {
        ManagementClientActivity activity = Robolectric.buildActivity(ManagementClientActivity.class,
                new Intent(action)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rd_settings", Context.MODE_PRIVATE);
    }

    private static String dialogText(int id) {
        // Reads a view of the most recent dialog, so every call reflects whatever the last action
        // opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // Job 2: the version toggle alternates, and without a sensor it shows the connectivity error
    @Test
    public void versionToggle() {
        // No sensor is attached yet, so the toggle produces the connectivity dialog instead of a
        // version.
        ManagementClientActivity bare = start(Intent.ACTION_MAIN);
        ((Button) bare.findViewById(R.id.version_toggle_button)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Connectivity Error", dialogText(R.id.title));
        SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        Button toggle = activity.findViewById(R.id.version_toggle_button);
        // Two clicks in a row give 1.0.2 and then 1.0.1.
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0.2", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0.1", ShadowToast.getTextOfLatestToast());
    }

    // Job 3: the device info dialog shows the sensor's details and the USB serial split at "-"
    @Test
    public void deviceInfoMenu() {
        SensorStandIn sensor = SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_device_info);
        ShadowLooper.idleMainLooper();
        assertTrue(dialogText(R.id.deviceOemSerialNo).contains(sensor.oemSn));
        assertTrue(dialogText(R.id.deviceOemPartNo).contains(sensor.oemPn));
        assertTrue(dialogText(R.id.deviceFirmware).contains(sensor.firmwareVersion));
        // The part number field holds the text before the "-" in the USB serial, and the serial
        // field holds the text after it.
        assertEquals("4711002", dialogText(R.id.devicePartNo));
        assertEquals("0815", dialogText(R.id.deviceSerialNo));
        // The copy button puts the dialog's details on the clipboard, including the OEM serial.
        ShadowDialog.getLatestDialog().findViewById(R.id.copyButton).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(sensor.oemSn));
        // A USB serial with no "-" leaves the serial field empty.
        sensor.usbSerial = "4711002";
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_device_info);
        ShadowLooper.idleMainLooper();
        assertEquals("", dialogText(R.id.deviceSerialNo));
    }

    // Job 5: a denied USB permission shows a toast; a detach resets and finishes
    @Test
    public void usbBroadcasts() {
        SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        // This action string carries the permission result; EXTRA_PERMISSION_GRANTED false stands
        // for a denial.
        Intent denied = new Intent("com.jalravik.registerdeviceservice.USB_PERMISSION");
        denied.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        activity.sendBroadcast(denied);
        ShadowLooper.idleMainLooper();
        assertEquals("Permission deny", ShadowToast.getTextOfLatestToast());
        // A detach broadcast makes the activity reset and finish.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    // Job 6: a stored key for the mode that does not decrypt is dropped on start
    @Test
    public void staleKeyDeleted() {
        SensorStandIn sensor = SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        // Pairs a one-byte sensor key with a stored key for mode P that cannot be decrypted with
        // it. On start both are cleared: the preference is removed and publicKey becomes null.
        sensor.publicKey = new byte[] {1};
        RuntimeEnvironment.getApplication().getSharedPreferences("rd_settings", Context.MODE_PRIVATE)
                .edit().putString("deviceKey_P", "AAAAAAAAAAAAAAAAAAAAAA==").commit();
        start(Intent.ACTION_MAIN);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("rd_settings", Context.MODE_PRIVATE)
                .contains("deviceKey_P"));
        org.junit.Assert.assertNull(sensor.publicKey);
    }

    // Job 4: the check button scans, registers and detects the device; with automatic time off the sync dialog shows
    @Test
    public void checkButtonReachesTimeSyncDialog() {
        SensorStandIn sensor = SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        // Seeds a serial and a registered flag. After the check the serial is the sensor's 1234567
        // and registered is false, so a different device resets the registration.
        prefs().edit().putString("deviceSerial", "7654321").putBoolean("registered", true).commit();
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        activity.findViewById(R.id.check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Time & Date not in Sync", dialogText(R.id.title));
        assertEquals("1234567", new app.config.DeviceSettings(activity).getDeviceSerial());
        assertFalse(prefs().getBoolean("registered", true));
        // A NEMORD sensor with another part number is an L0 device: the type dialog shows
        sensor.oemPn = "293700000";
        activity.findViewById(R.id.check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.l0hDeviceMessage), dialogText(R.id.message));
    }

    // Job 7: an equal firmware version is the latest; an older one without an update source toasts; a newer one
    // is refused as a downgrade
    @Test
    public void firmwareCheckVersions() {
        SensorStandIn sensor = SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        // 06.04.e equals the shipped firmware, so the check reports it is the latest.
        sensor.firmwareVersion = "06.04.e";
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        activity.findViewById(R.id.firmware_check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Your device has latest firmware.", ShadowToast.getTextOfLatestToast());
        // An older version with no fwUpdateSource set gives the missing-source toast.
        sensor.firmwareVersion = "06.04.d";
        activity.findViewById(R.id.firmware_check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FW update source reference not mentioned from server", ShadowToast.getTextOfLatestToast());
        prefs().edit().putString("fwUpdateSource", "URL").commit();
        // With the source "URL" the check shows no toast, which the unchanged toast count proves.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.firmware_check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A version newer than the shipped one is refused as a downgrade.
        sensor.firmwareVersion = "06.05.a";
        activity.findViewById(R.id.firmware_check_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Firmware downgrading is not allowed.", ShadowToast.getTextOfLatestToast());
    }

    // Job 9: with no configuration the mode-pattern taps change nothing
    @Test
    public void modePatternTapsWithoutConfiguration() {
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        String before = new app.config.DeviceSettings(activity).getEnvironment();
        // Four up and down tap pairs; without a configuration, the environment read before them
        // must stay unchanged.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.up_image).performClick();
            activity.findViewById(R.id.down_image).performClick();
        }
        assertEquals(before, new app.config.DeviceSettings(activity).getEnvironment());
    }

    // Job 5: an attach intent and a granted permission each rerun the security check (registration waits behind it)
    @Test
    public void usbAttachAndGrantedRerunSecurityCheck() {
        SensorStandIn.attach(RuntimeEnvironment.getApplication(), true);
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        // An attach delivered through onNewIntent reruns the check, which ends in the "Error"
        // dialog.
        activity.onNewIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        ShadowLooper.idleMainLooper();
        assertEquals("Error", dialogText(R.id.title));
        // Dismissed so that the dialog read after the broadcast is a new one.
        ShadowDialog.getLatestDialog().dismiss();
        Intent granted = new Intent("com.jalravik.registerdeviceservice.USB_PERMISSION");
        granted.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        activity.sendBroadcast(granted);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("RD Service's security compromised, No longer service available", dialogText(R.id.message));
    }

    // Job 8: with the old management client installed, the uninstall prompt's OK follows the pending action (0
    // uninstalls) and Cancel finishes; mode P with release 0.0.1 gives the production warning
    @Test
    public void alertDialogs() {
        // Installs a package under the old management client's name, which makes
        // proceedAfterPermissions show the uninstall prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(packageInfo("uidai.gov.in.managementclient"));
        SensorStandIn.attach(RuntimeEnvironment.getApplication(), false);
        ManagementClientActivity activity = start(Intent.ACTION_MAIN);
        activity.findViewById(R.id.register_button).performClick();
        activity.proceedAfterPermissions();
        ShadowLooper.idleMainLooper();
        assertEquals("Warning!!!", dialogText(R.id.dialog_title));
        // OK starts an ACTION_DELETE intent for that package and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent uninstall = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:uidai.gov.in.managementclient", uninstall.getDataString());
        assertTrue(activity.isFinishing());
        ManagementClientActivity declined = start(Intent.ACTION_MAIN);
        declined.proceedAfterPermissions();
        ShadowLooper.idleMainLooper();
        // Cancel on the same prompt only finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(declined.isFinishing());

        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .deletePackage("uidai.gov.in.managementclient");
        // With the package gone and release 0.0.1, the prompt is the production warning and its
        // cancel button is invisible.
        app.lantanor.DeviceProfile.Companion.getInstance().setReleaseVersion("0.0.1");
        try {
            ManagementClientActivity production = start(Intent.ACTION_MAIN);
            production.proceedAfterPermissions();
            ShadowLooper.idleMainLooper();
            assertEquals("Warning!!", dialogText(R.id.dialog_title));
            assertEquals(android.view.View.INVISIBLE,
                    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).getVisibility());
        } finally {
            // Restored in finally, so the shared profile instance returns to 1.1.5 even when an
            // assertion fails.
            app.lantanor.DeviceProfile.Companion.getInstance().setReleaseVersion("1.1.5");
        }
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // A bare PackageInfo with only the package name set, enough for the package manager shadow
        // to report it as installed.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
