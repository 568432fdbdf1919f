package com.jalravik.registerdeviceservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sensor.SensorStandIn;
import sensor.ShadowQuickLoader;
import sensor.ShadowSensorConnection;

/**
 * The start command (README): launches ManagementClientActivity with the stand-in sensor attached
 * and prints what the screen shows. Not a test of the jobs; surefire runs it only by name.
 * -Dstart.action=MAIN|USB_DEVICE_ATTACHED|TIME_SYNC, -Dstart.taps=id,id (button or menu item ids),
 * -Dstart.firmware=VERSION (the sensor's firmware version, with the firmware update source set to Yes and the
 * firmware check allowed: the screen starts no job that sets the source, and nothing in the tree allows the check).
 * A tap on a disabled button or menu item prints so and does nothing.
 * The management server stand-in runs on 127.0.0.1; the encrypted configuration is absent, so after the start the
 * base URL and pinned certificate are set as its configuration step sets them (mode P), before each tap. The tap
 * "proceed" runs the step after the configuration (ManagementClientActivity.proceedAfterPermissions), which
 * dispatches the launch intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSensorConnection.class, ShadowQuickLoader.class})
public class StartScreen {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String baseUrl = new server.ManagementServerStandIn().start();
        sdkservice.SdkServiceStandIn.register(app);
        SensorStandIn sensor = SensorStandIn.attach(app, true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        if (System.getProperty("start.firmware") != null) {
            sensor.firmwareVersion = System.getProperty("start.firmware");
            app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).edit().putString("fwUpdateSource", "Yes")
                    .putBoolean("firmwareCheckAllowed", true).commit();
        }
        String action = System.getProperty("start.action", "MAIN");
        action = action.equals("MAIN") ? Intent.ACTION_MAIN
                : action.equals("USB_DEVICE_ATTACHED") ? "android.hardware.usb.action.USB_DEVICE_ATTACHED"
                : action.equals("TIME_SYNC") ? "android.intent.action.TIME_SYNC" : action;
        ManagementClientActivity activity = Robolectric.buildActivity(ManagementClientActivity.class, new Intent(action)).setup().get();
        ShadowLooper.idleMainLooper();
        show("start " + action, activity);
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
            View view = activity.findViewById(id);
            UiSteps.configure(app, baseUrl);
            // A disabled button or menu item (as the last step's menu preparation left it) takes no tap
            Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
            MenuItem item = view != null || menu == null ? null : menu.findItem(id);
            if (view != null ? !view.isEnabled() : item != null && !item.isEnabled()) {
                System.out.println("== tap " + tap + ": disabled, nothing done");
                continue;
            }
            UiSteps.runAndWait(() -> {
                if (tap.equals("proceed")) activity.proceedAfterPermissions();
                else if (view != null) view.performClick(); else Shadows.shadowOf(activity).clickMenuItem(id);
            });
            show("tap " + tap, activity);
        }
    }

    private static final Set<Dialog> PROGRESS = new HashSet<>();

    private static void show(String step, ManagementClientActivity activity) {
        System.out.println("== " + step + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        if (menu != null) activity.onPrepareOptionsMenu(menu);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("  menu " + activity.getResources().getResourceEntryName(item.getItemId()) + ": \"" + item.getTitle()
                    + "\"" + (item.isEnabled() ? "" : " (disabled)"));
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && PROGRESS.add(shown)) {
                System.out.println("  progress: \"" + Shadows.shadowOf((ProgressDialog) shown).getMessage() + "\"" + (shown.isShowing() ? "" : " (closed)"));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        java.util.Map<String, ?> prefs = activity.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).getAll();
        System.out.println("  settings: registered=" + prefs.get("registered") + " deviceReady=" + prefs.get("deviceReady")
                + " expiryTime=" + prefs.get("expiryTime") + " timestamp=" + prefs.get("timestamp"));
        ShadowToast.reset();
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView && view.getId() != View.NO_ID
                && !"android".equals(view.getResources().getResourcePackageName(view.getId()))) {
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + ": \""
                    + ((TextView) view).getText() + "\"" + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
