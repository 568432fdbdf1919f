/*
 * Checks the app's background parts through the shared preferences file "rd_settings". It covers
 * the boot receiver's reset, deleting old logs, the WorkManager worker with and without a sensor,
 * and binding the SDK service when the management screen starts. startScreen registers the SDK
 * service object before launching the activity and idles the main looper so the start-up work
 * runs. runWorker builds on startScreen and waits for both the worker's result log and the threads
 * it started.
 */
package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.config.FirmwareUtils;

import com.jalravik.registerdeviceservice.com.morpho.registerdeviceservice.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkservice.SdkDeviceType;
import sdkservice.SdkServiceStandIn;
import sensor.SensorStandIn;
import sensor.ShadowSensorConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class BackgroundJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE);

    /**
     * The service is registered before the activity is built so the bind made during start-up
     * finds it.
     */
    private SdkServiceStandIn startScreen() {
        SdkServiceStandIn service = SdkServiceStandIn.register(app);
        Robolectric.buildActivity(ManagementClientActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper();
        return service;
    }

    // The worker's run through WorkManager, enqueued by the screen's start; the thread it starts (Thread-N) ends
    private void runWorker() throws InterruptedException {
        // Snapshots the live threads so the loop below joins only threads that appeared during
        // this run.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        startScreen();
        // Polls for up to 500 × 10 ms, or 5 seconds, for the first WorkManager log line. It then
        // waits up to 5 seconds for each new "Thread-" thread and requires that it has ended, so
        // any preference writes are done before the test reads them.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("WorkManager").isEmpty(); i++) Thread.sleep(10);
        assertEquals("MyWorker: SUCCESS", ShadowLog.getLogsForTag("WorkManager").get(0).msg);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    // Issue 6 BootReceiver: another broadcast only initializes the settings; BOOT_COMPLETED resets them and marks
    // the boot
    @Test
    public void bootReceiver() {
        // Seeds values that the non-boot broadcast must leave alone, which makes the later reset
        // by BOOT_COMPLETED visible.
        prefs.edit().putString("firmwareVersion", "06.04.e").putBoolean("serviceInitialized", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, BootReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals("P", prefs.getString("environment", null));
        assertEquals("06.04.e", prefs.getString("firmwareVersion", null));
        assertTrue(prefs.getBoolean("serviceInitialized", false));
        assertFalse(prefs.contains("bootCompleted"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("", prefs.getString("firmwareVersion", null));
        assertFalse(prefs.getBoolean("serviceInitialized", true));
        assertTrue(prefs.getBoolean("bootCompleted", false));
    }

    // The log the boot receiver writes is one that deleteOldLogs finds (here at an age of 0 days)
    @Test
    public void oldLogsDeleted() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        File dir = app.getExternalFilesDir(null);
        // Exactly one error log exists after the boot, and deleting with a 0-day limit removes it.
        assertEquals(1, dir.listFiles((d, name) -> name.startsWith("L1_ErrorLog_")).length);
        FirmwareUtils.INSTANCE.deleteOldLogs(app, 0);
        assertEquals(0, dir.listFiles((d, name) -> name.startsWith("L1_ErrorLog_")).length);
    }

    // Issue 6 MyWorker: with the sensor attached a run marks the device for init
    @Test
    public void workerWithSensorRequiresInit() throws InterruptedException {
        SensorStandIn.attach(app, true);
        // Seeded as true so the worker's change to false can be seen.
        prefs.edit().putBoolean("deviceInitialized", true).commit();
        runWorker();
        assertFalse(prefs.getBoolean("deviceInitialized", true));
        assertTrue(prefs.getBoolean("initRequired", false));
    }

    // Issue 6 MyWorker: without a sensor a run changes nothing
    @Test
    public void workerWithoutSensorChangesNothing() throws InterruptedException {
        prefs.edit().putBoolean("deviceInitialized", true).commit();
        runWorker();
        assertTrue(prefs.getBoolean("deviceInitialized", false));
        assertFalse(prefs.contains("initRequired"));
    }

    // Issue 6 SdkServiceConnection: the screen's start binds the SDK service, which is told the device
    @Test
    public void startBindsSdkServiceAndSelectsDevice() {
        // The device the SDK service was told about during start-up is Fps_Iris.
        assertEquals(SdkDeviceType.Fps_Iris, startScreen().getSelectedDevice());
    }
}
