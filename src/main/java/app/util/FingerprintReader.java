/*
 * Holds the protocol constants and per-connection state for a fingerprint device reader. It also
 * picks one of two transports when it is built. Bluetooth mode keeps the caller's input and output
 * streams. USB_OTG mode takes an Android Context from the host setup object and builds a UsbDriver
 * from it. The static fields are shared by every instance, while each reader starts with its own
 * state, invalid mode, default timeouts and a configuration of 0 fingers with timeout byte 15.
 */
package app.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

import app.usb.UsbDriver;

public abstract class FingerprintReader {
    /**
     * Read once when the class is initialised, so later changes to DeviceSetupBase.debugLogging
     * are not seen here.
     */
    private static volatile boolean debugLogging = DeviceSetupBase.debugLogging;
    /**
     * These header arrays are static but not final, so all instances share one set of contents,
     * and any change to them affects every reader.
     */
    private static byte[] headerInit = {5, 1, 0, 0};
    private static byte[] headerProbe = {33, 26, 0, 0,0,0,0,1,1,0,
            -1, 52, 4, 0,-63, 0, 0, 0,56, 1,
            0, 110, 0,0,0,0,0,   0,0};

    private static byte[] headerGet = {33, 19, 0, 0,0,0,0,1,1,0,
            1,  52, 4, 0, -63, 0, 0, 0, 56, 1,
            0, 3};

    private static byte[] headerEnroll = {0x21,0x2E,0x0,0x0,0x0,0x0,0x64,0x1,0x1,0x0,
            0x1,0x38,0x1,0x0,0x6E,0x3D,0x6,
            0x0,0x0,0x3E,0x2,0x0,0x3C,0x0,
            0x34,0x4,0x0,(byte) 0xC1,0x0,0x0,0x0,
            0x44,0x4,0x0,0x12,0x0,0x0,0x0,
            (byte) 0xAE,0x01,0x0,0x4,0x0,0x0,0x0,
            0x0,0x0,0x0,0x0};

    private static final byte[] shuffleTableA = {0,33,66,99,-124,-91,-58,-25,8,41,74,107,-116,-83,-50,-17
            ,49,16,115,82,-75,-108,-9,-42,57,24,123,90,-67,-100,-1,-34
            ,98,67,32,1,-26,-57,-92,-123,106,75,40,9,-18,-49,-84,-115
            ,83,114,17,48,-41,-10,-107,-76,91,122,25,56,-33,-2,-99,-68
            ,-60,-27,-122,-89,64,97,2,35,-52,-19,-114,-81,72,105,10,43
            ,-11,-44,-73,-106,113,80,51,18,-3,-36,-65,-98,121,88,59,26
            ,-90,-121,-28,-59,34,3,96,65,-82,-113,-20,-51,42,11,104,73
            ,-105,-74,-43,-12,19,50,81,112,-97,-66,-35,-4,27,58,89,120
            ,-120,-87,-54,-21,12,45,78,111,-128,-95,-62,-29,4,37,70,103
            ,-71,-104,-5,-38,61,28,127,94,-79,-112,-13,-46,53,20,119,86
            ,-22,-53,-88,-119,110,79,44,13,-30,-61,-96,-127,102,71,36,5
            ,-37,-6,-103,-72,95,126,29,60,-45,-14,-111,-80,87,118,21,52
            ,76,109,14,47,-56,-23,-118,-85,68,101,6,39,-64,-31,-126,-93
            ,125,92,63,30,-7,-40,-69,-102,117,84,55,22,-15,-48,-77,-110
            ,46,15,108,77,-86,-117,-24,-55,38,7,100,69,-94,-125,-32,-63
            ,31,62,93,124,-101,-70,-39,-8,23,54,85,116,-109,-78,-47,-16};

    private static final byte[] shuffleTableB = {0,16,32,48,64,80,96,112,-127,-111,-95,-79,-63,-47,-31,-15
            ,18,2,50,34,82,66,114,98,-109,-125,-77,-93,-45,-61,-13,-29
            ,36,52,4,20,100,116,68,84,-91,-75,-123,-107,-27,-11,-59,-43
            ,54,38,22,6,118,102,86,70,-73,-89,-105,-121,-9,-25,-41,-57
            ,72,88,104,120,8,24,40,56,-55,-39,-23,-7,-119,-103,-87,-71
            ,90,74,122,106,26,10,58,42,-37,-53,-5,-21,-101,-117,-69,-85
            ,108,124,76,92,44,60,12,28,-19,-3,-51,-35,-83,-67,-115,-99
            ,126,110,94,78,62,46,30,14,-1,-17,-33,-49,-65,-81,-97,-113
            ,-111,-127,-79,-95,-47,-63,-15,-31,16,0,48,32,80,64,112,96
            ,-125,-109,-93,-77,-61,-45,-29,-13,2,18,34,50,66,82,98,114
            ,-75,-91,-107,-123,-11,-27,-43,-59,52,36,20,4,116,100,84,68
            ,-89,-73,-121,-105,-25,-9,-57,-41,38,54,6,22,102,118,70,86
            ,-39,-55,-7,-23,-103,-119,-71,-87,88,72,120,104,24,8,56,40
            ,-53,-37,-21,-5,-117,-101,-85,-69,74,90,106,122,10,26,42,58
            ,-3,-19,-35,-51,-67,-83,-99,-115,124,108,92,76,60,44,28,12
            ,-17,-1,-49,-33,-81,-65,-113,-97,110,126,78,94,46,62,14,30};



    private static boolean useAltProtocol = false;


    private static FpsConfig.TemplateType templateType = FpsConfig.TemplateType.ISO_FMR;
    private static boolean isoMode = true;
    /**
     * Static initialisers run in textual order, so this takes the templateType value set just
     * above and starts as ISO_FMR.
     */
    static FpsConfig.TemplateType activeTemplateType = FingerprintReader.templateType;

    /**
     * Volatile statics, so every thread and every reader instance sees the latest connected and
     * busy flags.
     */
    private static volatile boolean connected = false;
    private static volatile boolean busy = false;

    /**
     * Each command is ASCII text ending in CR LF, turned into bytes with the platform default
     * charset.
     */
    static final byte[] cmdProbeFir = "AT+PROBE+FIRFINGER+0+50+6\r\n".getBytes();
    static final byte[] cmdGetImage = "AT+GET+IMAGE+0\r\n".getBytes();
    static final byte[] cmdProbeFmr= "AT+PROBE+FMRFIRFINGER+0+50+6\r\n".getBytes();
    static final byte[] cmdGetFmrImage = "AT+GET+FMRFIRIMAGE+0\r\n".getBytes();

    static final byte[] cmdGetIsoFeature = "AT+GET+ISO_FEATURE+50\r\n".getBytes();
    static final byte[] cmdGetSn = "AT+GET+SN\r\n".getBytes();
    static final byte[] cmdFwVer = "AT+FWVER\r\n".getBytes();
    static final byte[] cmdGetDeviceInfo = "AT+GET+DEVICEINFO\r\n".getBytes();
    static final byte[] cmdModule = "AT+MODULE\r\n".getBytes();
    static final byte[] cmdSetUart = "AT+SET+UART+7\r\n".getBytes();

    /**
     * Same text as cmdModule but a separate array, so changing one leaves the other as it is.
     */
    static final byte[] cmdModuleAlt = "AT+MODULE\r\n".getBytes();

    static final byte[] cmdBlob = {(byte) 138, (byte) 201, (byte) 145, (byte) 4, (byte) 92};

    static final byte[] cmdLedOn = "AT+SET+LEDSTATUS+3+1\r\n".getBytes();
    static final byte[] cmdLedOff = "AT+SET+LEDSTATUS+3+0\r\n".getBytes();
    static final byte[] cmdEnroll = "AT+ENROLL+50+1+01\r\n".getBytes();
    static final byte[] cmdVerify = "AT+VERIFY+50+02\r\n".getBytes();

    static final byte[] cmdIdentify = "AT+IDENTIFY+50\r\n".getBytes();

    static final byte[] cmdGetValidTempCount = "AT+GET+VALID_TEMP_COUNT\r\n".getBytes();
    static final byte[] cmdGetUserTemp = "AT+GET+USER_TEMP+1+01\r\n".getBytes();
    static final byte[] cmdDelAllUsers = "AT+DEL_ALL_USER\r\n".getBytes();
    static final byte[] cmdDelUser = "AT+DEL_THE_USER+01\r\n".getBytes();
    static final byte[] cmdGetEnrolledList = "AT+GET+ENROLLED_LIST\r\n".getBytes();

    static final byte[] cmdDownloadIsoFeature = "AT+DOWNLOAD+ISO_FEATURE+0\r\n".getBytes();
    private int state;
    byte statusByte = -6;
    byte startByte = 33;
    private int retries = 2;
    private byte[] responseBuffer = null;
    private byte[] requestBuffer = null;
    private int responseLength = 0;
    private ByteAccumulator fpsBuffer = null;
    private byte lastError = 0;
    private int lastCode = 0;
    boolean ready = false;
    private String deviceName = null;
    /**
     * Each reader starts with finger count 0 and timeout byte 15, plus the FpsConfig defaults for
     * template type and threshold.
     */
    FpsConfig config = new FpsConfig(0, (byte) 15);

    public int fingerCount = 0;
    private byte[] imageData = null;
    private byte[] templateData = null;
    private String defaultId = "FFFFFFFF6E";

    private enum DeviceMode {INVALID_MODE, Template_Mode, Compresed_Mode, Uncompressed_Mode, Wsq_Mode, Usb_Mode_Temp}

    /**
     * mode and previousMode are both set to INVALID_MODE in the constructor, before any other
     * setup.
     */
    private DeviceMode mode;
    private DeviceMode previousMode;
    private long timeoutMillis;

    private volatile boolean stopped;


    private int position = 0;

    private InputStream inStream;
    private OutputStream outStream;


    UsbDriver usbDriver = null;
    boolean usbMode = false;
    Context context = null;

    public enum ConnectionMode {Bluetooth, USB_OTG}

    ConnectionMode connectionMode = null;

    private boolean paused = false;
    private int offset = 0;
    byte[] pending = null;
    /**
     * A timeout of 17000 ms, which is far longer than the 200 ms timeoutMillis the constructor
     * sets.
     */
    private long responseTimeoutMillis = 17000;

    DeviceSetupBase host;

    /**
     * Passes everything to the four-argument constructor with Bluetooth mode, so both streams must
     * be non-null. The log line runs only after that setup succeeds.
     */
    public FingerprintReader(DeviceSetupBase host, OutputStream os, InputStream is) throws Exception {
        this(host, os, is, ConnectionMode.Bluetooth);
        FpsLog.logMessage("ProwessSDK1.0FPS", "FPS: The old BT way ");

    }


    /**
     * The defaults are set first, so they are in place even when a later check throws.
     * cMode.toString() runs before the host check, so a null cMode throws NullPointerException
     * instead of the message below.
     */
    public FingerprintReader(DeviceSetupBase host, OutputStream os, InputStream is, ConnectionMode cMode) throws Exception {

        this.state = 0;
        this.mode = DeviceMode.INVALID_MODE;
        this.previousMode = mode;
        this.timeoutMillis = 200L;
        this.stopped = false;

        FpsLog.logMessage("ProwessSDK1.0FPS", "FPS: 5 Param Constructor input connectionMode = " + cMode.toString());

        this.connectionMode = cMode;

        // The host is stored and its deviceReset flag is cleared before the null check. The guard
        // keeps this from dereferencing a null host.
        this.host = host;
        if (host != null)
            this.host.deviceReset = false;

        if (host == null) {
            throw new Exception("Null Parameters Setup or ConnectionMode");
        }

        // Bluetooth needs both streams. Any other mode leaves the streams null and relies on the
        // host's Context and the UsbDriver instead.
        if (cMode == ConnectionMode.Bluetooth) {
            if ((os == null) || (is == null)) {
                throw new Exception("Null Parameters outSt or inSt");
            }
            this.inStream = is;
            this.outStream = os;
        } else {
            Context ctx = host.getContext();
            this.context = ctx;
            if (ctx == null) {
                throw new Exception("Null Parameters Context");
            }
            // usbMode is set to true only on this branch, after a non-null Context has been
            // obtained.
            this.usbMode = true;
            this.usbDriver = new UsbDriver(ctx);
            FpsLog.logMessage("ProwessSDK1.0FPS", "FPS with USB Communication Initialization");
        }
    }
}
