/*
 * Drives CaptureAndInfoActivity under Robolectric, with the sensor connection shadowed, and checks
 * the PID_DATA, DEVICE_INFO and RD_SERVICE_INFO extras it sets as its result. Before each test a
 * fresh ManagementServerStandIn is started and a SensorStandIn is attached. Most tests then run
 * runManagementClient to register the sensor and time-sync it. Each then launches the activity
 * with a CAPTURE or INFO intent and pumps the main looper in result until the activity finishes.
 * The returned XML is read with the regex helpers attr and text, not with a parser.
 * runManagementClient, start, result and expiryDialogSettings are package-static so that other
 * test classes can reuse them.
 */
package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.jalravik.registerdeviceservice.models.EncryptedDataContainer;
import com.jalravik.registerdeviceservice.models.PidOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.device.DeviceCaptureListener;
import device.capture.CaptureManager;
import device.capture.CapturePresenter;
import sensor.SensorStandIn;
import usb.UsbPermissionManager;
import sensor.ShadowSensorConnection;
import server.ManagementServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorConnection.class)
public class CaptureAndInfoActivityTest {
    static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    /**
     * Shared Opts attributes for a valid one-finger request: fCount 1, fType 2, format 0 and
     * pidVer 2.0. Tests append timeout, env, posh or otp to it, or change single values to hit a
     * validation rule.
     */
    private static final String OPTS = "fCount=\"1\" fType=\"2\" format=\"0\" pidVer=\"2.0\"";

    /**
     * The one application context that the sensor, the management client and every launched
     * activity share, so settings written by one flow are read by the next.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ManagementServerStandIn server;
    private String baseUrl;
    private SensorStandIn sensor;

    @Before
    public void startStandIns() throws Exception {
        // A new server per test; start returns the base URL that runManagementClient hands to
        // UiSteps.configure.
        server = new ManagementServerStandIn();
        baseUrl = server.start();
        // The returned sensor object is how tests read lastTimeout, oemSn and certificates, and
        // how they inject captureFault or firmwareVersion.
        sensor = SensorStandIn.attach(app, true);
    }

    @After
    public void stopServer() {
        // Stops the server started in startStandIns, so the next test's server starts from a fresh
        // state.
        server.stop();
    }

    private void registeredAndSynced() throws Exception {
        // The full flow with sync on, after which captures and INFO requests find a registered,
        // synced device.
        runManagementClient(app, baseUrl, true);
    }

    /**
     * The management client as a user runs it against the server stand-in: launched with TIME_SYNC, its Init
     * registers the sensor, and with sync the launch intent's time sync follows (proceedAfterPermissions, the step
     * after the configuration), each behind UiSteps.configure.
     */
    static void runManagementClient(Context app, String baseUrl, boolean sync) throws Exception {
        // The SDK service has to be registered before the activity is built, because the activity
        // binds it on start.
        sdkservice.SdkServiceStandIn.register(app);
        // Turns automatic time on; the ManagementClientActivityTest check-button test shows that
        // with it off, a time sync dialog appears instead.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ManagementClientActivity client = Robolectric.buildActivity(ManagementClientActivity.class,
                new Intent("android.intent.action.TIME_SYNC")).setup().get();
        // Lets the work posted during setup finish before the Init click.
        ShadowLooper.idleMainLooper();
        UiSteps.runAndWait(() -> {
            UiSteps.configure(app, baseUrl);
            client.findViewById(R.id.init_button).performClick();
        });
        // With sync false the sensor is registered but the time sync step never runs;
        // gatesBeforeCapture relies on this to get the "not synced" error.
        if (sync) {
            UiSteps.runAndWait(() -> {
                UiSteps.configure(app, baseUrl);
                client.proceedAfterPermissions();
            });
        }
    }

    /**
     * setup takes the activity through create, start and resume, so it begins handling the request
     * intent right away.
     */
    static ActivityController<CaptureAndInfoActivity> start(Intent request) {
        return Robolectric.buildActivity(CaptureAndInfoActivity.class, request).setup();
    }

    // Runs the main looper until the activity finishes (captures run on a worker thread); then it is destroyed
    static Intent result(ActivityController<CaptureAndInfoActivity> controller) {
        Activity activity = controller.get();
        // A 15-second wall-clock cap. A capture that never finishes falls through to the
        // assertTrue and fails there instead of spinning forever.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                // A short sleep lets the capture worker thread make progress between two looper
                // idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked because result declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        assertTrue(activity.isFinishing());
        // The activity is destroyed before its result is read; the shadow still holds the intent
        // passed to setResult.
        controller.destroy();
        return shadowOf(activity).getResultIntent();
    }

    /**
     * One complete CAPTURE round trip, giving the PID_DATA string of the result.
     */
    private static String capture(String pidOptions) {
        return result(start(new Intent(CAPTURE).putExtra("PID_OPTIONS", pidOptions))).getStringExtra("PID_DATA");
    }

    private static String attr(String xml, String tag, String name) {
        // Matches the first tag that starts with the given name (\b stops "Resp" from matching a
        // longer tag name), then any characters short of '>', then whitespace and name="value".
        // The whitespace before the name stops "Code" from matching inside "errCode". Example: for
        // <Resp errCode="0" fCount="1"/>, tag Resp and name fCount give "1". A missing tag or
        // attribute gives null.
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\s" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String text(String xml, String tag) {
        // Gives the text of the first such element only when it holds no child elements ([^<]*).
        // For <status>READY</status> it gives READY, and an element that holds child tags gives
        // null.
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The checks for a successful capture. nmPoints grows with the finger count: 40 for one finger
     * and 80 for two, as the callers pass.
     */
    private static void assertCaptured(String pid, String fCount, String nmPoints) {
        assertEquals("0", attr(pid, "Resp", "errCode"));
        assertEquals(fCount, attr(pid, "Resp", "fCount"));
        assertEquals("85", attr(pid, "Resp", "qScore"));
        assertEquals(nmPoints, attr(pid, "Resp", "nmPoints"));
        assertEquals("20301231", attr(pid, "Skey", "ci"));
        // The Skey and Hmac texts must have a fixed length of 44 characters whatever the request
        // was.
        assertEquals(44, text(pid, "Skey").length());
        assertEquals(44, text(pid, "Hmac").length());
        assertFalse(text(pid, "Data").isEmpty());
    }

    private String deviceCertificate() {
        // NO_WRAP keeps the Base64 on one line, so it compares equal to the mc attribute.
        return Base64.encodeToString(sensor.certificates.get(SensorStandIn.DEVICE_CERT), Base64.NO_WRAP);
    }

    // Job 1: one and two fingers; PID data with Resp, Skey, Hmac, Data and DeviceInfo (the device code, provider id
    // and device certificate of the program's registration); the request's timeout reaches the sensor
    @Test
    public void captureOneAndTwoFingers() throws Exception {
        registeredAndSynced();
        // A timeout of 5000 in the request reaches the sensor as 5, so the value is divided by
        // 1000 on the way.
        String one = capture("<PidOptions ver=\"1.0\" env=\"P\"><Opts " + OPTS + " timeout=\"5000\"/></PidOptions>");
        assertCaptured(one, "1", "40");
        assertEquals("2", attr(one, "Resp", "fType"));
        assertEquals("X", attr(one, "Data", "type"));
        assertEquals(5, sensor.lastTimeout);
        // dc is the device code the server issued for this sensor's OEM serial number, so the
        // comparison proves that the registration's data reaches the PID block.
        String[][] deviceInfo = {{"dc", server.deviceCodes.get(sensor.oemSn)}, {"dpId", ManagementServerStandIn.PROVIDER_ID},
                {"mc", deviceCertificate()}, {"mi", "CBME3RD"}, {"rdsId", "NXP.NIMBUS.001"}, {"rdsVer", "1.1.5"}};
        // The attribute name is the assertion message, so a failure shows which DeviceInfo field
        // differs.
        for (String[] a : deviceInfo) assertEquals(a[0], a[1], attr(one, "DeviceInfo", a[0]));

        // This request has no timeout, and the assertion on lastTimeout that follows shows the
        // sensor then gets 10.
        String two = capture("<PidOptions ver=\"1.0\"><Opts fCount=\"2\" fType=\"0\" format=\"0\" pidVer=\"2.0\" posh=\"LEFT_INDEX,RIGHT_INDEX\"/></PidOptions>");
        assertCaptured(two, "2", "80");
        assertEquals(10, sensor.lastTimeout);

        // Options given as elements: the timeout after the pidVer element still belongs to Opts
        assertCaptured(capture("<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"0\"><pidVer>2.0</pidVer>"
                + "<timeout>5000</timeout></Opts></PidOptions>"), "1", "40");
        assertEquals(5, sensor.lastTimeout);
        // An empty fType, which validation accepts, captures as type 0
        assertCaptured(capture("<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"\" format=\"0\" pidVer=\"2.0\"/></PidOptions>"), "1", "40");
    }

    // Job 2: demographic options as XML (format 0) and protobuf (format 1); custom options with bt_capture and modes
    @Test
    public void captureWithDemographicAndCustomOptions() throws Exception {
        registeredAndSynced();
        String demo = "<Demo lang=\"06\"><Pi ms=\"E\" name=\"Asha Rao\" gender=\"F\" dob=\"1990-05-21\"/></Demo>";
        assertCaptured(capture("<PidOptions ver=\"1.0\"><Opts " + OPTS + "/>" + demo + "</PidOptions>"), "1", "40");
        // The format="1" request returns Data type "P", where the format 0 requests above return
        // "X".
        String proto = capture("<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"1\" pidVer=\"2.0\" otp=\"123456\"/>"
                + "<Demo><Pi ms=\"E\" name=\"Asha Rao\" gender=\"F\" age=\"35\"/></Demo></PidOptions>");
        assertCaptured(proto, "1", "40");
        assertEquals("P", attr(proto, "Data", "type"));
        // A USB sensor is attached here, and with bt_capture Y these mode values (2 before, 1
        // after) pass. captureModesCheckedWithoutUsb shows values that fail once the USB device is
        // gone.
        assertCaptured(capture("<PidOptions ver=\"1.0\"><Opts " + OPTS + "/><CustOpts><Param name=\"bt_capture\" value=\"Y\"/>"
                + "<Param name=\"mode_before_capture\" value=\"2\"/><Param name=\"mode_after_capture\" value=\"1\"/></CustOpts></PidOptions>"), "1", "40");
    }

    // Job 3: each rejected request gives its code and message in Resp
    @Test
    public void validationErrors() throws Exception {
        registeredAndSynced();
        // Each row holds a request, the errCode it must give and the errInfo it must give. The
        // empty request gives code 1. A PidOptions with no Opts passes into processing and gives
        // 999.
        String[][] cases = {
                {"", "1", "Invalid XML format of request"},
                {"<PidOptions ver=\"2.0\"><Opts " + OPTS + "/></PidOptions>", "150", "Invalid value for pidVer"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"2\" pidVer=\"2.0\"/></PidOptions>", "190", "Invalid value for format"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"0\" pidVer=\"1.0\"/></PidOptions>", "150", "Invalid value for pidVer"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"11\" fType=\"0\" format=\"0\" pidVer=\"2.0\"/></PidOptions>", "120", "Invalid value for fCount"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"3\" fType=\"2\" format=\"0\" pidVer=\"2.0\"/></PidOptions>", "120", "Invalid value for fCount"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"0\" fType=\"0\" format=\"0\" pidVer=\"2.0\"/></PidOptions>", "120", "Please send at least one finger count"},
                {"<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"3\" format=\"0\" pidVer=\"2.0\"/></PidOptions>", "110", "Invalid value for fType"},
                {"<PidOptions ver=\"1.0\" env=\"X\"><Opts " + OPTS + " env=\"X\"/></PidOptions>", "2", "Invalid value for env"},
                {"<PidOptions ver=\"1.0\" env=\"S\"><Opts " + OPTS + "/></PidOptions>", "740",
                        "Env value passed is different from the current Configured environment for RD. Device needs to be re-initialized"},
                {"<PidOptions ver=\"1.0\"><Opts " + OPTS + " posh=\"A,B,C,D,E,F,G,H,I,J,K\"/></PidOptions>", "170", "Invalid value for posh"},
                {"<PidOptions ver=\"1.0\"><Opts " + OPTS + " otp=\"123\"/></PidOptions>", "2", "Invalid value for OTP"},
                {"<PidOptions ver=\"1.0\"><Opts " + OPTS + "/><Demo lang=\"99\"/></PidOptions>", "200", "Invalid Demo structure"},
                {"<PidOptions ver=\"1.0\"><Opts " + OPTS + "/><Demo lang=\"06\"><Pi gender=\"X\"/></Demo></PidOptions>", "200", "Invalid Demo structure"},
                {"<PidOptions ver=\"1.0\"><Opts " + OPTS + "/><Demo><Pi name=\"A\" lname=\"B\"/></Demo></PidOptions>", "200", "Invalid Demo structure"},
                {"<PidOptions ver=\"1.0\"/>", "999", "Internal error"},
        };
        for (String[] c : cases) {
            // Each case launches its own activity, so one rejection cannot affect the next.
            String pid = capture(c[0]);
            // The request string is the assertion message, so a failing row identifies itself.
            assertEquals(c[0], c[1], attr(pid, "Resp", "errCode"));
            assertEquals(c[0], c[2], attr(pid, "Resp", "errInfo"));
        }
    }

    private static String info(String extra) {
        // Each call launches a fresh INFO activity and returns one named extra of its result.
        return result(start(new Intent(INFO))).getStringExtra(extra);
    }

    // Job 4: the device info of a device that the program registered; a sensor it has not registered is not ready (3)
    @Test
    public void infoOfReadyAndUnregisteredDevice() throws Exception {
        registeredAndSynced();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><DeviceInfo dc=\"" + server.deviceCodes.get(sensor.oemSn)
                + "\" dpId=\"" + ManagementServerStandIn.PROVIDER_ID + "\" mc=\"" + deviceCertificate() + "\" "
                + "mi=\"CBME3RD\" rdsId=\"NXP.NIMBUS.001\" rdsVer=\"1.1.5\"><additional_info/></DeviceInfo>", info("DEVICE_INFO"));
        assertEquals("READY", text(info("RD_SERVICE_INFO"), "status"));
        // Attaching a fresh sensor replaces the one that was registered. INFO then gives no
        // DEVICE_INFO, and the status NOTREADY with info 3.
        SensorStandIn.attach(app, true);
        assertNull(info("DEVICE_INFO"));
        // The regex removes everything up to and including the RDService opening tag, and
        // everything from the first Param element on, so only the status and info elements remain
        // to compare.
        assertEquals("<status>NOTREADY</status><info>3</info>", info("RD_SERVICE_INFO").replaceAll(".*<RDService>|<Param.*", ""));
    }

    // A registration without time sync, a sensor that the program has not registered (3) and a sensor with an
    // incompatible firmware (8) hold a capture back
    @Test
    public void gatesBeforeCapture() throws Exception {
        String request = "<PidOptions ver=\"1.0\"><Opts " + OPTS + "/></PidOptions>";
        // Registered but not synced, so the capture is refused with the sync message below.
        runManagementClient(app, baseUrl, false);
        assertEquals("Management Client not synced with Management Server please refresh manually", attr(capture(request), "Resp", "errInfo"));
        // The refused capture also starts the management client with the TIME_SYNC action, and the
        // test reads that intent from the application's started-activity queue.
        assertEquals("android.intent.action.TIME_SYNC", shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        SensorStandIn.attach(app, true);
        assertEquals("740", attr(capture(request), "Resp", "errCode"));
        // A sensor with firmware version 03.00.a, newly attached and registered without sync,
        // reports info 8 to INFO and gets code 750 on capture.
        SensorStandIn.attach(app, true).firmwareVersion = "03.00.a";
        runManagementClient(app, baseUrl, false);
        assertEquals("8", text(info("RD_SERVICE_INFO"), "info"));
        assertEquals("750", attr(capture(request), "Resp", "errCode"));
    }

    // The expiry dialog's two settings have no source in the tree, so they are set here; the management client's
    // dialogs are forgotten, so that the next one is the capture's
    static void expiryDialogSettings(Context app) {
        // commit writes synchronously, so the capture that follows reads both values.
        app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).edit().putString("maxTimeoutSeconds", "30")
                .putString("thresholdValue", "10").commit();
        // Clears the dialogs recorded so far, so getLatestDialog returns only a dialog opened
        // afterwards.
        ShadowDialog.reset();
    }

    // The server's validity makes the time sync store an expiry 10 days ahead
    private ActivityController<CaptureAndInfoActivity> expiringCapture() throws Exception {
        // With an expiry 10 days ahead and thresholdValue 10 from expiryDialogSettings, the
        // capture shows its expiry dialog before it proceeds.
        server.validityDays = 10;
        registeredAndSynced();
        expiryDialogSettings(app);
        ActivityController<CaptureAndInfoActivity> activity = start(new Intent(CAPTURE).putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts " + OPTS + "/></PidOptions>"));
        // Pumps the looper with no sleep for up to 15 seconds until any dialog appears. The tests
        // then read that dialog.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        return activity;
    }

    // Job 5: near expiry the dialog shows the expiry text, and OK captures
    @Test
    public void expiryDialogThenOkCaptures() throws Exception {
        ActivityController<CaptureAndInfoActivity> activity = expiringCapture();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString()
                .matches("RD Service will expire on .+\\. Please contact your provider to renew the RD Service\\."));
        // OK lets the held capture continue, so result sees a normal PID block.
        dialog.findViewById(R.id.okButton).performClick();
        assertCaptured(result(activity).getStringExtra("PID_DATA"), "1", "40");
    }

    // Without OK the dialog closes after 30 s and the capture goes on
    @Test
    public void expiryDialogContinuesAfter30Seconds() throws Exception {
        ActivityController<CaptureAndInfoActivity> activity = expiringCapture();
        // 29 seconds of looper time stays under maxTimeoutSeconds 30, so the dialog is still
        // showing.
        ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One more second reaches 30 seconds, and the dialog closes by itself.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertCaptured(result(activity).getStringExtra("PID_DATA"), "1", "40");
    }

    // Job 6: a sensor timeout or failed capture reaches PID_DATA as its error code
    @Test
    public void sensorErrorsReachPidData() throws Exception {
        registeredAndSynced();
        // Each pair is the fault code the sensor is made to return and the Resp errCode expected
        // for it.
        int[][] faults = {{0xFA, 700}, {0xB2, 730}};
        for (int[] fault : faults) {
            // captureFault stays set for the next loop pass, which overwrites it.
            sensor.captureFault = fault[0];
            String pid = capture("<PidOptions ver=\"1.0\"><Opts " + OPTS + "/></PidOptions>");
            assertEquals(String.valueOf(fault[1]), attr(pid, "Resp", "errCode"));
        }
    }

    // Without a USB sensor (Bluetooth capture) the capture modes are checked
    @Test
    public void captureModesCheckedWithoutUsb() throws Exception {
        registeredAndSynced();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Removes the first USB device, which leaves the capture with no USB sensor.
        shadowOf(usb).removeUsbDevice(usb.getDeviceList().values().iterator().next());
        // Each row holds a mode parameter, a value the check rejects and the errCode for it. Mode
        // 1 before capture gives 1000, and mode 3 after capture gives 1001.
        String[][] cases = {{"mode_before_capture", "1", "1000"}, {"mode_after_capture", "3", "1001"}};
        for (String[] c : cases) {
            String pid = capture("<PidOptions ver=\"1.0\"><Opts " + OPTS + "/><CustOpts><Param name=\"bt_capture\" value=\"Y\"/>"
                    + "<Param name=\"" + c[0] + "\" value=\"" + c[1] + "\"/></CustOpts></PidOptions>");
            assertEquals(c[2], attr(pid, "Resp", "errCode"));
            assertEquals("Invalid value for " + c[0], attr(pid, "Resp", "errInfo"));
        }
    }

    // A sensor without permission: the request waits for it; a denial closes the screen
    @Test
    public void usbPermissionGrantedOrDenied() throws Exception {
        registeredAndSynced();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        // Without permission the INFO request cannot touch the sensor and waits for the permission
        // broadcast.
        shadowOf(usb).revokePermission(device, app.getPackageName());
        ActivityController<CaptureAndInfoActivity> controller = start(new Intent(INFO));
        Activity denied = controller.get();
        assertFalse(denied.isFinishing());
        // setPackage limits the broadcast to this app, where the activity's receiver gets it.
        // EXTRA_PERMISSION_GRANTED false stands for a denial.
        app.sendBroadcast(new Intent(UsbPermissionManager.Companion.getPermissionAction()).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        ShadowLooper.idleMainLooper();
        // A denial finishes the activity with RESULT_CANCELED and a toast, and sets no result
        // extras.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
        assertTrue(denied.isFinishing());
        assertEquals("Permission deny", ShadowToast.getTextOfLatestToast());
        controller.destroy();

        ActivityController<CaptureAndInfoActivity> granted = start(new Intent(INFO));
        // Permission is granted on the USB shadow before the granted broadcast, so the INFO
        // request that resumes can open the sensor.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbPermissionManager.Companion.getPermissionAction()).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertEquals("READY", text(result(granted).getStringExtra("RD_SERVICE_INFO"), "status"));
    }

    // validationPassed is reset, so a good request after a rejected one on the same manager is validated
    @Test
    public void secondRequestOnOneManagerIsValidated() {
        List<String> seen = new ArrayList<>();
        // Records only error codes and the "validated" marker, in order; the other callbacks are
        // ignored.
        CaptureManager.CaptureFinishListener listener = new CaptureManager.CaptureFinishListener() {
            public void onResult(app.device.DeviceInfo2 info, int result) { }
            public void onData(EncryptedDataContainer data) { }
            public void onError(String code, String message, PidOptions options) { seen.add(code); }
            public void onCompleted() { }
            public void onValidated(PidOptions options) { seen.add("validated"); }
            public void onMessage(String message) { }
        };
        CaptureManager manager = new CaptureManager();
        // Rejected because of ver 2.0, which gives code 150, as in validationErrors.
        manager.processCaptureRequest(app, "<PidOptions ver=\"2.0\"><Opts " + OPTS + "/></PidOptions>", listener);
        // The same manager gets a valid request, which has to reach onValidated.
        manager.processCaptureRequest(app, "<PidOptions ver=\"1.0\"><Opts " + OPTS + "/></PidOptions>", listener);
        assertEquals(List.of("150", "validated"), seen);
    }

    // Closing the presenter tells the view so, and later callbacks no longer reach it
    @Test
    public void closedPresenterLetsViewGo() {
        List<String> seen = new ArrayList<>();
        // A dynamic proxy stands for the view and records the name of every method called on it.
        DeviceCaptureListener view = (DeviceCaptureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceCaptureListener.class}, (proxy, method, args) -> {
                    seen.add(method.getName());
                    return null;
                });
        CapturePresenter presenter = new CapturePresenter(view, new CaptureManager());
        presenter.close();
        // A callback after close; the assertion proves it was not passed on to the view.
        presenter.onMessage("Place finger");
        assertEquals(List.of("onCancel"), seen);
    }
}
