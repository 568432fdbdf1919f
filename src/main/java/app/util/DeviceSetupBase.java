/*
 * Activates a device SDK from an AES-encrypted licence stream and then drives the attached
 * hardware through a pair of byte streams. activateFromStream decrypts the licence into text
 * fields, sets the licence mode and the verified and activation flags, enables peripherals from a
 * bitmask, and may post a dialog to the main thread. The hardware methods resetDevice, changeMode
 * and verifyDevice write fixed command frames and poll the input stream against a shared static
 * timeout flag set from a Timer, often after draining stale bytes with a short-lived flush thread.
 * resetDevice reads the serial and firmware strings to choose the device model, sensor vendor,
 * connection type and packet type, and changeMode then switches the active peripheral, tracked in
 * currentMode.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*  Base class where the licence file is parsed and the fingerprint
    sensor of the connected device (Morpho/Aratek) is determined.
    
    @method: activateFromRawResource(Context context,int ResID)
    @param: context as the calling activity
    @param: ResID raw resource holding the licence file
    @return: false when the licence file is not proper
*/

public abstract class DeviceSetupBase { 
	/**
	 * Each activation outcome, failed or not, sets this to true, so it records that activation ran
	 * rather than that it succeeded. The early return for an already initialised instance leaves
	 * it untouched.
	 */
	private boolean activationFlag = false;
	/**
	 * Only the full-mode branch at the end of activateFromStream sets this to true; every other
	 * outcome sets it to false.
	 */
	private boolean fullActivationFlag = false;
	
	/**
	 * Each flag below is switched on by one bit of the peripheral mask in activatePeripherals.
	 * changeMode returns -52 when the flag for the requested mode is false.
	 */
	private boolean printerEnabled = false;
	private boolean fpsEnabled = false;
	private boolean primarySmartCardEnabled = false;
	private boolean secondarySmartCardEnabled = false;
	private boolean serialPort1Enabled = false;
	private boolean serialPort2Enabled = false;
	private boolean samEnabled = false;
	private boolean contactlessEnabled = false;
	private boolean gpsEnabled = false; 
	
	/**
	 * Stored by both activate methods and returned by getContext.
	 */
	Context appContext; 
	
	/**
	 * Starts as the first constant; resetDevice switches to the second when the serial number has
	 * an 'A' at index 2 or 3.
	 */
	public enum SensorVendor {Morpho,Aratek}; 

	/**
	 * Static, so one value is shared by all instances; setConnectionType is the only writer shown.
	 */
	enum ConnectionType {BT_Morpho, BT_Aratek, UsbOtg_Morpho, UsbOtg_Aratek, UnAssigned};
	
	/**
	 * Stays INVALID_MODE, for which getModeIndex returns -25, until activation or resetDevice sets
	 * PRINTER_MAG_MODE; changeMode updates it only after the device confirms a switch.
	 */
	DeviceMode currentMode = DeviceMode.INVALID_MODE;
	private boolean modeChangePending = false;

	private boolean initPending = false;

	/**
	 * The ordinals line up with changeMode's iMode numbers: iMode 2 logs DeviceMode.values()[2],
	 * which is FPS_MODE, and getModeIndex maps FPS_MODE back to 2.
	 */
	enum DeviceMode {INVALID_MODE, PRINTER_MAG_MODE, FPS_MODE, PRIMARY_SMARTCARD_MODE, SECONDARY_SMARTCARD_MODE, SERIAL_PORT_1_MODE, 
		SERIAL_PORT_2_MODE,CLSCR_MODE,SAM_MODE};
		
	/**
	 * Chosen from the serial number prefix by parseDeviceModel; Unknown covers any prefix not in
	 * its table.
	 */
	enum DeviceModel {Impress, Leopard, Falcon, Lily, Identi5, Leopard_Mini, Pride, Legend, Impress_IBC, Unknown};
	/**
	 * Set from field 5 of the licence: Demo_Version, Full_Version and Device_List map to the first
	 * three constants.
	 */
	enum LicenseMode {DEMO_MODE, FULL_VERSION, DEVICE_LIST, VALIDITY};
	enum ControllerType { Freescale, Renasys}; 
	
	/**
	 * Five-byte mode frames sent by changeMode; defaultCommand is only the starting value of its
	 * commandData and is replaced in every accepted case. It holds the same bytes as
	 * primarySmartCardCommand.
	 */
	private static final byte[]defaultCommand = new byte[] {(byte)0x8A,(byte)0xC9,(byte)0x93,(byte)0x04,0x5E};
	private static final byte[] resetCommand = new byte[]  { (byte)0x8A,(byte)0xC9, (byte)0x92,(byte)0x04,(byte)0x5F};
	private static final byte[] primarySmartCardCommand = new byte[]  { (byte)0x8A, (byte)0xC9, (byte)0x93,(byte)0x04,(byte)0x5E};
	private static final byte[] secondarySmartCardCommand = new byte[]  { (byte)0x8A, (byte)0xC9, (byte)0x94, (byte)0x04,(byte)0x59 };
	private static final byte[] fpsCommand = new byte[]  { (byte)0x8A, (byte)0xC9, (byte)0x91,(byte)0x04,(byte)0x5C};
	private static final byte[] serialPort1Command = new byte[]  { (byte)0x8A, (byte)0xC9, (byte)0x96,(byte)0x04,(byte)0x5B};
	private static final byte[] serialPort2Command = new byte[]  { (byte)0x8A, (byte)0xC9, (byte)0x99,(byte)0x04,(byte)0x54};
	private static final byte[] samCommand = new byte[]  { (byte)0x8A,(byte)0xC9, (byte)0x90,(byte)0x04,(byte)0x5D};
	private static final byte[] clsCommand = new byte[]  { (byte)0x8A,(byte)0xC9, (byte)0x98,(byte)0x04,(byte)0x55};
	/**
	 * Three-byte frame that resetDevice sends with a response wait once the serial and firmware
	 * checks are done.
	 */
	private static final byte[] resetDeviceCommand = new byte[]{ (byte)0x8A,(byte)0xC8, (byte)0x04};
	
	private static String emptyText = "";
	/**
	 * Its bytes become the AES key in decryptLicenseLines, so its byte length must be 16, 24 or
	 * 32; any other length makes Cipher.init throw, and activateFromStream then falls into its
	 * demo catch path.
	 */
	private static String licenseKey = "YOUR_LICENSE_KEY";
	
	/**
	 * The three junk-flush members are created together by startJunkFlush and cleared by
	 * stopJunkFlush or by the stop task.
	 */
	private Timer junkTimer;
	private JunkFlushThread junkFlusher;
	private TimerTask junkTimerTask; 
	/**
	 * Static, so every instance shares one timeout timer reference; startTimeout replaces it and
	 * cancelTimeout cancels whichever timer it refers to.
	 */
	private static Timer timeoutTimer;
	private TimerTask timeoutTask;
	/**
	 * How long the flush thread runs before the stop task ends it: 300 ms, which is also the least
	 * time each flushJunkData call blocks.
	 */
	private long junkStartDelayMs = 300L;
	/**
	 * Volatile because the timer thread and the flush thread write it while flushJunkData polls it
	 * on the calling thread.
	 */
	private volatile boolean junkDone = false;
	
	boolean deviceReset = false;
	
	/**
	 * Defaults used until resetDevice overwrites packetType and deviceModel from the device's
	 * replies.
	 */
	PacketType packetType = PacketType.CMP_256;
	DeviceModel deviceModel = DeviceModel.Impress;
	ControllerType controllerType = ControllerType.Freescale; 

	private SensorVendor sensorVendor = SensorVendor.Morpho; 
	/**
	 * Result code of the last serial or firmware read: 10 on success, -11 on timeout, -1 on other
	 * failure.
	 */
	private int statusCode = 0;  
	/**
	 * Timeout sendCommand arms when it waits for a response; without a wait it arms 1500 ms
	 * instead.
	 */
	private long responseTimeoutMs = 3000L;
	/**
	 * Set to true by the timeout task on the Timer thread and polled by the read loops; volatile
	 * so the loops see the change, static so one flag serves all instances.
	 */
	private static volatile boolean timedOut = false;
	
    /**
     * Once true, verifyDevice returns 10 without talking to the device.
     */
    private volatile boolean verified = false;
    private InputStream savedInputStream = null;
    /**
     * The stream the flush thread drains; flushJunkData assigns it before starting the thread, and
     * both read sites lock on it.
     */
    InputStream junkStream;
    
    LicenseMode licenseMode = LicenseMode.DEMO_MODE;
    
    /**
     * Set only at the end of a successful activation; after that activateFromStream returns true
     * at once without re-reading the licence.
     */
    private volatile boolean initialized = false;
    /**
     * Static switch that gates most diagnostic logging in this class.
     */
    static volatile boolean debugLogging = true;
    /**
     * Decrypted licence lines. Indexes 0 to 7 hold values with their labels removed, the
     * device-list messages read from index 9 on, and verifyDevice compares the device name against
     * every entry.
     */
    String [] licenseFields = new String[0];
    /**
     * Returned by getInputStream and getOutputStream.
     */
    InputStream inputStream = null; 
    OutputStream outputStream = null; 
    static ConnectionType connectionType = ConnectionType.UnAssigned; 
    
    boolean reservedFlagM = false;
    boolean reservedFlagN = false;
    boolean reservedFlagO = false;
    boolean reservedFlagP = false;
    /**
     * Returned by isDeviceOpened.
     */
    boolean deviceOpened = false;
    
    boolean reservedFlagR = false;
    boolean reservedFlagS = false;
    
    /**
     * Written by setDeviceReady and read by isDeviceReady.
     */
    boolean deviceReady = false;
    
    boolean reservedFlagU = false; 
    boolean reservedFlagV = false;
    boolean reservedFlagW = false;
    boolean reservedFlagX = false; 
    boolean reservedFlagY= false;
    boolean reservedFlagZ= false; 

	/**
	 * changeMode sets exactly one of these two to true when it confirms a switch into either smart
	 * card mode.
	 */
	boolean primarySmartCardActive = false; 
	boolean secondarySmartCardActive = false;

    /**
     * Declared to throw Exception, so every subclass constructor and every caller creating an
     * instance must declare or handle it.
     */
    public DeviceSetupBase() throws Exception
    {
		deviceReset = false; 
		initialized = false;
    	if (this.initialized)
    		throw new Exception(); 
    }
    
	/**
	 * Frame format chosen by selectPacketType; CMP_256 is the fallback for every case that does
	 * not qualify for CMP_2200.
	 */
	enum PacketType {CMP_256,CMP_2200,UN_CMP}; 
	
	/**
	 * Sends the three-byte firmware query, arms a 1500 ms timeout, then polls until bytes arrive.
	 * On timeout it returns null with statusCode -11. Unlike readSerialNumber, it does not drain
	 * stale bytes first.
	 */
	private String readFirmwareNumber(OutputStream os, InputStream is){
		int count = 0; 
		byte [] Resp = new byte[25];
		byte [] serCMD = new byte[]{(byte)0x8A, (byte)0xCA, 0x04};
		try{
        	timedOut =  false;
        	os.flush();
        	if(debugLogging)
        		FpsLog.logMessage("ProwessSDK1.0Setup","Get Firmware Number Command : " + HexUtils.toHex(serCMD));
        	os.write(serCMD);
        	 startTimeout(1500L);
        	 SystemClock.sleep(100L);
            // Locking the stream keeps other code that locks the same stream, such as the flush
            // thread, from reading between the available check and the read.
            synchronized (is) {
            	while(true)
            	{
            		if(timedOut)
            		{
            			statusCode = -1;
            			cancelTimeout();
            			statusCode = -11;
            			return null ;
            		}
            	
            		if(is.available() > 0)
            		{
            			cancelTimeout();
            			// A single read of up to 25 bytes; only what has arrived by then becomes
            			// the reply.
            			count = is.read(Resp);
            			break;
            		}
  
            	}	
			}
   		 	if(debugLogging)
   	         if(debugLogging)
           	 if(count > 0)
           		FpsLog.logMessage("ProwessSDK1.0Setup","Get Firmware Number Status: " + (HexUtils.toHex(Resp)));
        	if(count > 0)
        	{	
        		// Skips two leading bytes and the last byte before trimming: a 12-byte reply gives
        		// the 9 characters at indexes 2 to 10.
        		String fsNo = new String (Resp,2,count - 3);
        		fsNo = fsNo.trim(); 
        		if(debugLogging)
                	FpsLog.logMessage("ProwessSDK1.0Setup","Get Firmware Number Status: " + (fsNo));
        		statusCode = 10;
        		return fsNo; 
        		
        	}
       		statusCode = -1;
    	}
        catch(Exception e) {
        	if(debugLogging)
        		FpsLog.logMessage("ProwessSDK1.0Setup","Exception Generated...!");
          	e.printStackTrace();
        	statusCode = -1;
            return null; 
			
		}
		return null;
	}

	
	/**
	 * Drains stale input, sends the four-byte serial query, arms a 1500 ms timeout and polls for
	 * the reply. It returns the trimmed serial text, or null with statusCode -11 on timeout or -1
	 * on other failure. resetDevice relies on a null result to stop with -11.
	 */
	private String readSerialNumber(OutputStream os, InputStream is){
		int count = 0; 
		byte [] Resp = new byte[25];
		byte [] serCMD = new byte[]{(byte)0x8A, (byte)0xCD, (byte)0x99, 0x04};
		try{
			// Without this drain, bytes left over from an earlier command would be read as the
			// serial reply.
			flushJunkData(is);
        	timedOut = false; 
        	os.flush();
        	if(debugLogging)
        		FpsLog.logMessage("ProwessSDK1.0Setup","Get Serial Number Command : " + HexUtils.toHex(serCMD));
        	os.write(serCMD);
        	startTimeout(1500L);
        	SystemClock.sleep(200l);
            synchronized (is) {
            	while(true)
            	{
            		if(timedOut)
            		{
            			statusCode = -1;
            			cancelTimeout();
            			statusCode = -11;
            			return null ;
            		}
            	
            		if(is.available() > 0)
            		{
            			cancelTimeout();
            			count = is.read(Resp);
            			break;
            		}
  
            	}	
			}
   		 	if(debugLogging)
   	         if(debugLogging)
           		FpsLog.logMessage("ProwessSDK1.0Setup","Get Serial status: " + HexUtils.toHex(Resp));
        	if(count > 0)
        	{	
        		// Skips three leading bytes and the last byte: a 20-byte reply gives the 16
        		// characters at indexes 3 to 18, trimmed.
        		String ser = new String (Resp,3,count - 4);
        		ser = ser.trim(); 
        		if(debugLogging)
                	FpsLog.logMessage("ProwessSDK1.0Setup","Get Serial status: " + (ser));

        			
        		statusCode = 10;
        		return ser;    		
        	}
       		statusCode = -1;
    	}
        catch(Exception e) {
        	if(debugLogging)
        		FpsLog.logMessage("ProwessSDK1.0Setup","Exception Generated...!");
          	e.printStackTrace();
        	statusCode = -1;
            return null; 
			
		}
		return null;
	}
    
    /**
     * Builds a scrollable white panel with an image from the class resource named support, a
     * right-aligned bold title and the message, then shows it on the main thread and dismisses it
     * 3000 ms later from a background thread. If the resource read throws IOException, the image
     * view is left without a bitmap.
     */
    private void showInfoDialog(
		final Context context,
		final String title, 
		final String msg ){
    	
        InputStream mStream=null;
    	Bitmap mBitmap2=null;
        try 
        {
			mStream = DeviceSetupBase.class.getResource("support").openStream();
			mBitmap2 = BitmapFactory.decodeStream( mStream);
			mStream.close();
        } 
        catch (IOException e1) 
        {
			FpsLog.logReport("ProwessSDK1.0Setup","Image 1 Error");
			e1.printStackTrace();
		}
		    	

		// requestWindowFeature must come before setContentView, which is why the title bar is
		// removed first.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setPadding(5, 5, 5, 5);
		rootLayout.setBackgroundColor(Color.WHITE);
		
    	ScrollView rootScrollView = new ScrollView(context);
    	rootScrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	
		LinearLayout imgLayout = new LinearLayout(context);
		imgLayout.setOrientation(LinearLayout.HORIZONTAL);
		imgLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		imgLayout.setGravity(Gravity.LEFT);
		
		ImageView imgAlertImage= new ImageView(context);
		imgAlertImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		imgAlertImage.setImageBitmap(mBitmap2);
		imgAlertImage.setScaleType(ScaleType.FIT_XY);

		imgLayout.addView(imgAlertImage);
		rootLayout.addView(imgLayout);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleLayout.setGravity(Gravity.RIGHT);
		titleLayout.setPadding(5, 5, 5, 5);
		
		TextView titleText= new TextView(context);
		titleText.setText(title);
		titleText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(22f);
		titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD_ITALIC);

		titleLayout.addView(titleText);		
		rootLayout.addView(titleLayout);
		
		
		LinearLayout msgLayout = new LinearLayout(context);
		msgLayout.setOrientation(LinearLayout.HORIZONTAL);
		msgLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout.setGravity(Gravity.LEFT);
		msgLayout.setPadding(5, 5, 5, 5);
		
		TextView msgText= new TextView(context);
		msgText.setText(msg);
		msgText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		msgText.setTextColor(Color.BLACK);
		msgText.setTypeface(msgText.getTypeface(), Typeface.BOLD_ITALIC);

		msgLayout.addView(msgText);
		rootLayout.addView(msgLayout);
		
		rootScrollView.addView(rootLayout);
		
		dialog.setContentView(rootScrollView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// The method may run off the UI thread, so show is posted to the main looper.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				dialog.show();

				// Dialog.dismiss may be called from any thread, so a plain thread can close the
				// dialog after its sleep.
				Thread t = new Thread(){
					public void run() {
						try
						{
						    if(debugLogging)
						    	FpsLog.logMessage("ProwessSDK1.0Setup","Before Sleep 3000");

							SystemClock.sleep(3000L);

						    if(debugLogging)
						    	FpsLog.logMessage("ProwessSDK1.0Setup","After Sleep 3000");
							
							dialog.dismiss();

						    if(debugLogging)
						    	FpsLog.logMessage("ProwessSDK1.0Setup","Is it done.....!....?");
						}
						catch(Exception ex)
						{
						    if(debugLogging) {
						    	
						    	FpsLog.logMessage("ProwessSDK1.0Setup","Oops EXCEPTION ....!");
						    	ex.printStackTrace();
						    }	
						}
					};
				};
				t.start();
			}
		});
    }
      
	/**
	 * Writes one command frame, waiting for a reply only when waitForResp is true, and is
	 * synchronized so calls on one instance do not interleave. With no wait the poll loop exits at
	 * once, and the method sleeps 500 ms and returns null. With a wait it returns null on timeout
	 * or exception; otherwise it returns the bytes read, after a further 1000 ms pause.
	 */
	private synchronized byte[] sendCommand(byte[] command, OutputStream os, InputStream iStream, boolean waitForResp) {
		
		// Sends a command and, if asked, waits for the response
		int count = 0; 
		byte read_data[] = new byte[25];
		try {
		    if(debugLogging)
		        FpsLog.logMessage("ProwessSDK1.0Setup", "Command is " + HexUtils.toHex(command));
            
		    timedOut = false;
		    os.flush();

		    SystemClock.sleep(50L);
		    // The timer is armed before the write, so time spent writing counts toward the limit:
		    // 3000 ms when waiting for a reply, 1500 ms otherwise.
		    startTimeout(waitForResp ? responseTimeoutMs : 1500L);
		    os.write(command);
		    synchronized (iStream) {
                while(true) {
                    if (timedOut) {
                        cancelTimeout(); 
                        if(debugLogging)
                            FpsLog.logMessage("ProwessSDK1.0Setup", "No Response ");
                        return null;
                    }
                    if(!waitForResp || iStream.available() > 0)
                        break;
                }

                cancelTimeout();
                SystemClock.sleep(500L);
                if(waitForResp)
                    count = iStream.read(read_data);
            }
		    
		    if(count > 0 && waitForResp) {
                SystemClock.sleep(1000L);
                if(debugLogging)
                    FpsLog.logMessage("ProwessSDK1.0Setup","Response is : " + count + " : " + HexUtils.toHexRange(read_data, 0, count));
            } else
                if(debugLogging)
                    FpsLog.logMessage("ProwessSDK1.0Setup", "Response is not Expected");
		}
		catch(Exception ex) {
		    if(debugLogging)
		        FpsLog.logMessage("ProwessSDK1.0Setup", "sendrecv Exception Generated : " + ex);
		    ex.printStackTrace();
		    return null;
		}
		// The hex round trip trims the 25-byte buffer to the bytes read: count 4 yields a 4-byte
		// array.
		return (waitForResp ? HexUtils.fromHex(HexUtils.toHexRange(read_data, 0, count)) : null);
	}
	
	/**
	 * Static and logs without checking debugLogging, so each connection type change is always
	 * logged.
	 */
	static void setConnectionType(ConnectionType type){
		FpsLog.logMessage("ProwessSDK1.0Setup"," ||>>> Identified = " + type.toString());
		connectionType = type; 
	}
	
	void setSensorVendor(SensorVendor v){
		FpsLog.logMessage("ProwessSDK1.0Setup"," ||>>> Identified = " + v.toString());
		sensorVendor = v; 
	}

	void setLicenseMode(LicenseMode mode) {
		licenseMode = mode;
	}

	void setActivated(boolean activationFlag) {
		this.activationFlag = activationFlag;
	}
	
	void setDeviceReset(boolean reset) {
			deviceReset = reset; 
	}
	
	void setVerified(boolean  verified) {
			this.verified = verified; 
	}	
	
	void setFullActivated(boolean flag){
		this.fullActivationFlag = flag;
	}
	
	 void setDeviceReady(boolean flag){
			this.deviceReady = flag;
	 }	
	
	/**
	 * Starts the flush thread and then schedules the stop task junkStartDelayMs later. Any
	 * exception is swallowed, so the caller's wait on junkDone depends on both steps having
	 * started.
	 */
	private void startJunkFlush() {
	    try {
	        this.junkFlusher = new JunkFlushThread();
	        this.junkFlusher.start();
	        this.junkTimer = new Timer();
	        this.junkTimerTask = createJunkStopTask();
	        this.junkTimer.schedule(this.junkTimerTask, this.junkStartDelayMs);
	    }
	    catch(Exception ex) {
	        
	    }
	}
	
	/**
	 * Creates a new Timer on each call and schedules a task that sets timedOut after the given
	 * delay. Callers reset timedOut to false before arming and call cancelTimeout once data
	 * arrives.
	 */
	private void startTimeout(long millis) {
        try {
            timeoutTimer = new Timer();
            timeoutTask = createTimeoutTask();
            if(debugLogging)
                FpsLog.logMessage("ProwessSDK1.0Setup", "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
            timeoutTimer.schedule(timeoutTask, millis);
        }
        catch(Exception ex) {
            
        }
    }
	
	/**
	 * Opens the raw resource and delegates. An unknown id throws Resources.NotFoundException here,
	 * before activateFromStream's catch can handle it.
	 */
	public boolean activateFromRawResource(Context context,int ResID) {
		appContext = context; 
	    return activateFromStream(context, context.getResources().openRawResource(ResID));
	}

	/**
	 * Returns true only when the licence decrypts, its first field matches the expected tag, and
	 * field 5 is Demo_Version, Full_Version, Device_List or Validity; every other outcome returns
	 * false. Any exception, including a licence with fewer than 8 lines, goes to the catch, which
	 * applies demo settings. Only the success path sets initialized, so a failed call can be
	 * retried.
	 */
	public boolean activateFromStream(final Context context,InputStream inStream) {
		appContext = context; 
		if(initialized)
			return true; 
		try {
			String appName  = "Prowess";
			boolean fullActivation = false;
			boolean activationAlert = false; 
			boolean demoActivation = false; 
			
			BufferedInputStream bufInputStream = new BufferedInputStream(inStream);
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Enq/Deq Just Started....!");
	           
	        // The code below reads fields 0 to 7 directly, so a shorter licence throws
	        // ArrayIndexOutOfBoundsException here and lands in the catch.
	        licenseFields=decryptLicenseLines(bufInputStream, licenseKey);
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 0 Library: " + licenseFields[0]);

			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 1 Cutomer Name: " + licenseFields[1]);
	        
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 2 Customer Address: " + licenseFields[2]);
			
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 3 Customer City: " + licenseFields[3]);

			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 4 Status Alert Box: " + licenseFields[4]);

			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 5 Demo/Full Versoin: " + licenseFields[5]);
	
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 6 Peripherals: " + licenseFields[6]);
			
			
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup 7 Version: " + licenseFields[7] + "\n");
			
			// A wrong tag leaves the instance in demo mode with verified set, posts the demo alert
			// to the main thread, and returns false without enabling any peripheral.
			if(!licenseFields[0].equals("Prowess_Licence")){
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Setup Improper License String");
				setActivated(true);
				setFullActivated(false);
				setLicenseMode(LicenseMode.DEMO_MODE);
				setVerified(true);
			
				appName = "Prowess"; 
				Runnable r = new Runnable()
				{
					@Override
					public void run() 
					{                       
	 					Looper.getMainLooper();
						showDemoAlert(context,"Prowess SDK", "The "+ "Prowess" +" SDK library being used by this Application is a demo version only.\n" +		  										
						"Rights reserved by Northwind Devices Inc.");
					}
				};
				
			Handler handler = new Handler(context.getMainLooper());
			handler.post(r);
			return false;	
			}
				

			System.out.println("Proper Library");
			
			// Only the exact value Dont_Disp_AlertBox suppresses the info dialog; any other text
			// turns it on.
			if(licenseFields[4].equals("Dont_Disp_AlertBox")){
				FpsLog.logMessage("ProwessSDK1.0Setup","blActivateLibrary: show alert box");
				activationAlert = false; 
			} else {
				activationAlert = true; 
			}

			// Demo_Version sets demo mode and marks the device verified, so verifyDevice then
			// returns 10 without querying the hardware.
			if(licenseFields[5].equals("Demo_Version")){
				FpsLog.logMessage("ProwessSDK1.0Setup","blActivateLibrary: if condition - Demo version");
				demoActivation = true; 
				fullActivation = false; 
				setLicenseMode(LicenseMode.DEMO_MODE);
				setVerified(true);
			}
			else {
				demoActivation = false; 
			}
			

			// All three values end with fullActivation true at the end of this block, including
			// Device_List, which first sets it false. Device_List leaves verified false so that
			// verifyDevice must match the device name; Validity changes neither the mode nor the
			// verified flag here.
			if(licenseFields[5].equals("Full_Version") || 
					licenseFields[5].equals("Device_List") ||
					licenseFields[5].equals("Validity")){
				FpsLog.logMessage("ProwessSDK1.0Setup","blActivateLibrary: if condition - full version");
				
				if(licenseFields[5].equals("Full_Version")){
					fullActivation = true; 
					setLicenseMode(LicenseMode.FULL_VERSION);
					setVerified(true);
				}
				else if(licenseFields[5].equals("Device_List")){
					FpsLog.logMessage("ProwessSDK1.0Setup","blActivateLibrary: else condition - Device list");
					fullActivation = false; 
					setLicenseMode(LicenseMode.DEVICE_LIST);
					setVerified(false);
					String msg = "";
					msg = "Prowess SDK is Licensed to "+licenseFields[1]+" "+licenseFields[3];
					
							
					if (!msg.contains("Northwind"))
						msg = msg +
					    " Issued by Northwind Devices Inc. Example City";

					    // The device list shown in the log starts at index 9; these messages are
					    // only logged, not displayed.
					    String infoMsg = ""; 
					    infoMsg = infoMsg + "\n" +
					        	"Licensed to connect with below devices".toString() +
					        	"\n\n";
					    for (int i=9; i<licenseFields.length; i++)
					    {
					       infoMsg += licenseFields[i].trim() + "\n";
					    }
					   
					    FpsLog.logReport("ProwessSDK1.0Setup",msg);
					    FpsLog.logReport("ProwessSDK1.0Setup",infoMsg);
				}
				
				fullActivation = true; 
			} else {
				fullActivation = false; 
			}
			
			// FFFF makes activatePeripherals read byte 0xFF, so all eight mask bits are set and
			// every peripheral is enabled; it fails only if the hex cannot be parsed.
			if(!activatePeripherals("FFFF")) {
				setActivated(true);
				setFullActivated(false);
				return false;
			}
			
			String statusMsg = "";
			String customerName = "";
			String customerCity = "";

			// Builds the dialog text only when the alert is enabled. A demo licence gets the demo
			// wording; a value that is neither demo nor full gets the inactive wording; a full
			// licence keeps just the header line.
			if (activationAlert)
			{
				customerName = licenseFields[1];
				customerCity = licenseFields[3];
				
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup Show Aleart Box");
				
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup Name: " + customerName);

				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup City: " + customerCity);
				
				String msg = "";

				msg = msg + "Northwind Devices Inc. \n";
				
				if (demoActivation)
				{
					msg = msg + "This License is a Demo Version of " + appName + " SDK\n" ;
				    msg = msg + "Partially Activated";
				}
				
				else if (!fullActivation)
				{
					msg = "This is an Illegal Version of "+ appName +" SDK and is Inactivated";
				}

				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup",">>>>>>>>>>>>>>> Msg Preparation ????");
				
				if (fullActivation)
				{
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",">>>>>>>>>>>>>>> In Full mode");
				    
					if (licenseFields[5].equals("Device_List"))
					{
						setLicenseMode(LicenseMode.DEVICE_LIST);
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",">>>>>>>>>>>>>>> Type Device_List ");

						statusMsg = "";
				        statusMsg = statusMsg + "Northwind Devices Inc. \n";               
					            
				        String deviceListMsg = "";
				        deviceListMsg = deviceListMsg + "\n" +
				        	"Licensed to connect with below devices".toString() +
				        	"\n\n";
				        for (int i=9; i<licenseFields.length; i++)
				        {
				        	deviceListMsg += licenseFields[i].trim() + "\n";
				        }
				    }
				}
				// Device_List licences show statusMsg, which holds only the header line; the
				// device list built above is not added to it.
				if(licenseMode != LicenseMode.DEVICE_LIST) {
						showInfoDialog(context, "Version: "+"1.0", msg);
						FpsLog.logReport("ProwessSDK1.0Setup",msg);
				}
				else
				{
						showInfoDialog(context, "Version: "+"1.0", statusMsg);
				}
				// After the dialogs statusMsg takes the general message, which from here on is
				// used only in the log lines below.
				statusMsg = msg;
			}
			
			// Three outcomes: a demo licence continues in demo mode; a licence neither demo nor
			// full returns false; a full licence sets the full flag and continues.
			if (demoActivation && !fullActivation)
			{
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup Running in Demo Mode " + statusMsg);
				
				setLicenseMode(LicenseMode.DEMO_MODE);
	    		setVerified(true);
				setActivated(true);
	    		setFullActivated(false);
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup Hi.demo......... " + activationFlag);
			}
			else if(!fullActivation) {
					setActivated(true);
					setLicenseMode(LicenseMode.DEMO_MODE);
		    		setVerified(true);
		    		setFullActivated(false);
		    		if(debugLogging)
		    			FpsLog.logMessage("ProwessSDK1.0Setup","Setup Improper Library1");
					return false;	
			}
				
			else {
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Setup Running in Full Mode " + statusMsg);
					setFullActivated(true);
					setActivated(true);
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Setup Hi.full......... " + fullActivationFlag);
			}

			// After activation the device is treated as being in printer mode, and initialized
			// makes later calls return true at once.
			currentMode = DeviceMode.PRINTER_MAG_MODE;
			
			initialized = true; 
			return true;
		}
		catch(Exception s) 
		{
			setActivated(true);
			setFullActivated(false);
			setLicenseMode(LicenseMode.DEMO_MODE);
    		
    		this.activatePeripherals("8FC7");
    		setVerified(true);
			
			Runnable r = new Runnable()
			{
				@Override
				public void run() 
				{

					showDemoAlert(context,"Prowess SDK", "The "+"Prowess" +" SDK library being used by this Application is a demo version only.\n" +		  										
					"Rights reserved by Northwind Devices Inc.");				
				}
			};
			
			Handler handler = new Handler(context.getMainLooper());
			handler.post(r);			
			if(debugLogging) {

				FpsLog.logMessage("ProwessSDK1.0Setup","Setup Activation Exception");
				s.printStackTrace();
				FpsLog.logMessage("ProwessSDK1.0Setup", "blActivateLibrary: "+s.getMessage());
			}	
		}
		return false;		
	}
	
	protected boolean isDeviceOpened(){
		return deviceOpened; 
	}
	
	boolean isReset() {
		return deviceReset; 
	}
	
	protected boolean isVerified() {
		return verified; 
	} 
	
	boolean isFpsEnabled() {
		return fpsEnabled; 
	}

	boolean isDeviceReady(){
		return deviceReady;
	}
	
	boolean isPrinterEnabled() {
		return printerEnabled; 
	}

	boolean isPrimarySmartCardEnabled() {
		return primarySmartCardEnabled; 
	}

	boolean isSamEnabled() {
		return samEnabled; 
	}
	
	boolean isSecondarySmartCardEnabled() {
		return secondarySmartCardEnabled; 
	}
	
	boolean isSerialPort1Enabled() {
		return serialPort1Enabled; 
	}

	boolean isSerialPort2Enabled() {
		return serialPort2Enabled; 
	}
 
	Context getContext()
	{
		return appContext; 
	}
	
	public SensorVendor getSensorVendor() {
		return sensorVendor; 
	}
	
	protected LicenseMode getLicenseMode() {
		return licenseMode;
	}
	
	/**
	 * Tests the prefixes in order and returns Unknown when none match. For example, LEA1234 gives
	 * Leopard and SLNO99 gives Impress. The prefixes do not overlap, so the order does not change
	 * the result.
	 */
	DeviceModel parseDeviceModel(String serNo) {
		DeviceModel devModel = DeviceModel.Unknown; 
		
		if (serNo.startsWith("SLNO"))
			devModel = DeviceModel.Impress;
		
		else if ((serNo.startsWith("LEP")) || (serNo.startsWith("LEA")))
			devModel = DeviceModel.Leopard;
		
		else if ((serNo.startsWith("LMP")) || (serNo.startsWith("LMA")))
			devModel = DeviceModel.Leopard_Mini;
		
		else if ((serNo.startsWith("FIMP")) || (serNo.startsWith("FIMA")))
			devModel = DeviceModel.Falcon;
		
		else if ((serNo.startsWith("IIMP")) || (serNo.startsWith("IIMA")))
			devModel = DeviceModel.Identi5;
		
		else if ((serNo.startsWith("LIMP")) || (serNo.startsWith("LIMA")))
			devModel = DeviceModel.Lily;

		else if ((serNo.startsWith("PG")) || (serNo.startsWith("PE")))
			devModel = DeviceModel.Pride;
		
		return  devModel; 
		
	}

	/**
	 * Returns CMP_2200 only for models and firmware versions that pass the thresholds below;
	 * otherwise it returns CMP_256. Impress, a null firmware string, or one without a 'V' returns
	 * CMP_256 at once. An 'R' anywhere in the string selects the first controller branch,
	 * otherwise the second. The version is the text after the last 'V'. The local packetType and
	 * controllerType shadow the fields, so this method changes no instance state.
	 */
	PacketType selectPacketType(DeviceModel devModel, String firmwareNo) {
		PacketType packetType = PacketType.CMP_256; 
		ControllerType controllerType = ControllerType.Freescale; 
		
		if (devModel == DeviceModel.Impress)
			return packetType;

		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup","Device : " + devModel + ", Firmware : " + firmwareNo ); 

		if (firmwareNo == null || !(firmwareNo.contains("V"))) {
			return packetType;
		}

		if(firmwareNo.contains("R"))
			controllerType = ControllerType.Renasys; 
		else
			controllerType = ControllerType.Freescale ; 
		
		// For V0.05R the split gives an empty string and 0.05R, so sVer is 0.05R.
		String[] firmware = firmwareNo.split("V");
		String sVer = firmware[firmware.length-1]; 
		
		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup","Version Only : " + sVer ); 
		
		if (controllerType == ControllerType.Renasys) 
		{
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Controller : " + controllerType ); 
		
			switch(devModel) {
		
			// Leopard_Mini needs 8 or more: V0.08R becomes 0.08, then 008, then 8, which gives
			// CMP_2200.
			case Leopard_Mini:
				if (firmwareNo.contains("R")) { 
					String s = sVer.replaceAll("R", "");
	
					s = s.replace(".","");
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
					
					// The regex splits between a digit and a following non-digit, so only the
					// leading digit run is kept: 008B becomes 008 and then 8. A version with no
					// leading digit makes parseInt throw, and the exception reaches the caller.
					s = s.split("(?<=\\d)(?=\\D)")[0].trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
					
					int val = Integer.parseInt(s); 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

					if (val >= 8) { 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V0.08R and above]: " + sVer + 
								", returning " + PacketType.CMP_2200 ); 
							return PacketType.CMP_2200; 
					}
				} 
				break;
		
			// Leopard needs 5 or more: V0.05R becomes 005, which is 5, so it gets CMP_2200; V0.04R
			// becomes 4 and falls back to CMP_256.
			case Leopard:
				if (firmwareNo.contains("R")) { 
					String s = sVer.replaceAll("R", "");
					s = s.replace(".","").trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
					
					s = s.split("(?<=\\d)(?=\\D)")[0].trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
					
					int val = Integer.parseInt(s); 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

					if (val >= 5) { 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V0.05R and above]: " + sVer + 
								", returning " + PacketType.CMP_2200 ); 
							return PacketType.CMP_2200; 
					}
				} 
				break; 

			// Pride accepts any value of 1 or more, so V0.01R already gives CMP_2200.
			case Pride:
				if (firmwareNo.contains("R")) { 
					String s = sVer.replaceAll("R", "");
					s = s.replace(".","").trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
					
					s = s.split("(?<=\\d)(?=\\D)")[0].trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
					
					int val = Integer.parseInt(s); 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

					if (val >= 1) { 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V0.08R and above]: " + sVer + 
								", returning " + PacketType.CMP_2200 ); 
							return PacketType.CMP_2200; 
					}
				} 
				break;

			// Firmware containing RV first gets a threshold of 5. V0.05RV splits to sVer 0.05R;
			// removing V and dots gives 005R, which cuts to 5, so it returns CMP_2200. A value
			// below 5 falls through to the general test below, which needs 8. Without RV, V0.08R
			// becomes 008 and then 8, which also returns CMP_2200.
			case Falcon: 
				if (firmwareNo.contains("R")) {
					// # V0.05RV and above
					// ## V0.08RV and above
					
					String s = sVer.replaceAll("R", "");
					
					if (firmwareNo.contains("RV")) {
						s = sVer.replaceAll("V", "");
						s = s.trim();
						s = s.replace(".","");
						s = s.trim();
					
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
						
						s = s.split("(?<=\\d)(?=\\D)")[0].trim();
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
						
						int val = Integer.parseInt(s); 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

						if (val >= 5) { 
							if(debugLogging)
								FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V0.05RV and above]: " + sVer + 
									", returning " + PacketType.CMP_2200); 
								return PacketType.CMP_2200; 
						}
					}
					s = s.replace(".", "");
					s = s.trim();
				
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
					
					s = s.split("(?<=\\d)(?=\\D)")[0].trim();
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
					
					int val = Integer.parseInt(s); 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

					if (val >= 8) { 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V0.08RV and above]: " + sVer + 
								", returning " + PacketType.CMP_2200); 
						return PacketType.CMP_2200; 
					}
				}
				break;

				// Any other model with this controller returns CMP_256.
				default:    
			
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified DEFAULT : " + sVer +  
							", returning " + PacketType.CMP_256); 

				return PacketType.CMP_256; 
			}
		}
		
		else if (controllerType == ControllerType.Freescale) {
		
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Controller : " + controllerType ); 
		
			switch(devModel) {
			// Falcon needs 19 or more after the dots are removed: V1.9 gives 19 and V1.10 gives
			// 110, so both return CMP_2200, while V1.8 gives 18 and returns CMP_256.
			case Falcon:
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", sVer : " + sVer  ); 

				 // V1.9 and above
				String s = sVer.replace(".","");
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", s : " + s  ); 
				
				s = s.split("(?<=\\d)(?=\\D)")[0].trim();
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
				
				int val = Integer.parseInt(s); 
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

				if (val >= 19) { 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V1.9 and above]: " + sVer + 
							", returning " + PacketType.CMP_2200  ); 
				
				return PacketType.CMP_2200; 
				} 
			
				break; 
	
			// Leopard uses the digits and the first letter after them. V1.9 gives 19, which is
			// above 18, so it returns CMP_2200. V1.8F gives 18 and F, whose byte value 70 reaches
			// the 70 threshold, so it also returns CMP_2200. V1.8E gives 69, so it breaks to
			// CMP_256.
			case Leopard:
				s = sVer.replace(".","").trim();
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Final val : " + s  ); 
				
				String [] invString = s.split("(?<=\\d)(?=\\D)");
				int invVal = 0; 
				
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","part[0] : " + invString[0].trim() ); 

				if (invString.length > 1) {
				
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","part[1] : " + invString[1].trim() ); 
					
					invVal = ((int)(invString[1].trim()).getBytes()[0] & 0xFF);
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","part[1] (A65 B66 C67 D68 E69 F70 G71) INT val : " + invVal ); 
				
					invVal = invVal >= 70 ? 1 : 0; 
				}
				
				val = Integer.parseInt(invString[0].trim()); 
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Final val INT : " + val  ); 

				boolean is_V18_F_Above = val >= 18; 
				
				if (val > 18) { 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V1.8F and above]: " + sVer + 
							", returning " + PacketType.CMP_2200  ); 
				
				return PacketType.CMP_2200; 
			
				} else if (is_V18_F_Above && invVal == 1) { 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup",devModel + ", Identified [V1.8F and above]: " + sVer + 
							", returning " + PacketType.CMP_2200  ); 
				
				return PacketType.CMP_2200; 
			
				} 
					
				break; 

			// Leopard_Mini with this controller always ends at the final CMP_256.
			case Leopard_Mini:
				break;

			default:    
				return PacketType.CMP_256; 
			}
		}

		return PacketType.CMP_256; 
		
	}

	protected InputStream getInputStream() {
		return inputStream; 
	}
	
	protected OutputStream getOutputStream() {
		return outputStream; 
	}
	
	/**
	 * Returns the changeMode number for the current mode, for example 2 for FPS_MODE, or -25 for
	 * INVALID_MODE.
	 */
	protected int getModeIndex() {
		switch(currentMode) {
			case PRINTER_MAG_MODE:
				return 1; 
			case FPS_MODE:
				return 2; 
			case PRIMARY_SMARTCARD_MODE:
				return 3; 
			case SECONDARY_SMARTCARD_MODE:
				return 4; 
			case SERIAL_PORT_1_MODE:
				return 5; 
			case SERIAL_PORT_2_MODE:
				return 6; 
			case CLSCR_MODE:
				return 7; 
			case SAM_MODE:
				return 8; 
		}
		
		return -25;
	}
	

	/**
	 * Switches the device to mode iMode, numbered as in getModeIndex. It returns 10 when the
	 * switch is confirmed or the device is already in that mode, -52 when the peripheral is not
	 * enabled, and -1 for an unknown number, an I/O error, a timeout or an unconfirmed reply. It
	 * is synchronized and blocks at least as long as the junk flush.
	 */
	public synchronized int changeMode(int iMode,OutputStream os, InputStream iStream) {

		byte read_data[]=new byte[8192];
		int count=0;
		byte[] commandData = defaultCommand; 

		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup","iModeChange From " + currentMode.name());
		
		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup","iModeChange to " + DeviceMode.values()[iMode]	);
	
		// The drain runs before any check, even for requests that then return early, so the first
		// byte read after the command belongs to the reply.
		flushJunkData(iStream);
	
		switch(iMode) {
	
		case 1:
			// Mode 1 checks the printer flag before the current mode; the other modes check the
			// current mode first, so they return 10 when already active even if their flag is now
			// off.
			if (!isPrinterEnabled())
				return -52;

			if (currentMode == DeviceMode.PRINTER_MAG_MODE) {
				return 10; 
			}
			
			// Printer mode is entered with the reset frame.
			commandData = resetCommand; 
			break;
		
		case 2:
			if (currentMode == DeviceMode.FPS_MODE) {
				return 10; 
			}
	
			if (!isFpsEnabled())
				return -52;
			
			commandData = fpsCommand; 
			break;
	
		case 3:
			if (currentMode == DeviceMode.PRIMARY_SMARTCARD_MODE) {
				return 10; 
			}
					
			if (!isPrimarySmartCardEnabled())
				return -52;

			commandData = primarySmartCardCommand;
	
			break;

		case 4:
			if (currentMode == DeviceMode.SECONDARY_SMARTCARD_MODE) {
				return 10; 
			}
	
			if (!isSecondarySmartCardEnabled())
				return -52;

			commandData = secondarySmartCardCommand;
	
			break; 
	
		case 5:
			if (currentMode == DeviceMode.SERIAL_PORT_1_MODE) {
				return 10; 
			}
	
			if (!isSerialPort1Enabled())
				return -52;

			commandData = serialPort1Command; 
			break;
		
		case 6:
			if (currentMode == DeviceMode.SERIAL_PORT_2_MODE) {
				return 10; 
			}
	
			if (!isSerialPort2Enabled())
				return -52;

			commandData = serialPort2Command;
			break;
		case 7:
			if (currentMode == DeviceMode.CLSCR_MODE) {
				return 10; 
			}
	
			if (!isContactlessEnabled())
				return -52;

			commandData = clsCommand;
			break;
		case 8:
			if (currentMode == DeviceMode.SAM_MODE) {
				return 10; 
			}
	
			if (!isSamEnabled())
				return -52;

			commandData = samCommand;
			break;
		default:
				return -1;
		}
	
		try {

			timedOut = false;
			os.flush();
			SystemClock.sleep(20L);
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Mode change  command: " + HexUtils.toHex(commandData));
			os.write(commandData);

			// The pause happens before the 3000 ms timer is armed, so an FPS switch can wait up to
			// about 5.5 s and the other modes about 3.2 s.
			synchronized (iStream) {
				// FPS mode takes longer before it responds
				if(iMode == 2)
					SystemClock.sleep(2500L);
				else
					SystemClock.sleep(200L);

				// Mode change fails when no response arrives within 3 seconds
				startTimeout(3000L);

				while (true) {
					if (timedOut) {
						cancelTimeout(); 
						if(debugLogging)
							FpsLog.logMessage("ProwessSDK1.0Setup", "Mode Change No Response ");

						// A timeout is treated as success only for printer mode, which is recorded
						// as current without any reply.
						if (iMode == 1) {
							currentMode = DeviceMode.PRINTER_MAG_MODE;
							if(debugLogging)
								FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 1 " + currentMode);
							return 10; 
						}
						
						return -1;
					}
					if (iStream.available() > 0) {
						break;
					} 
				}
				
				cancelTimeout();
				
				count = iStream.read(read_data);

				if(count > 0) { 
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","Mode change resp: " + HexUtils.toHexRange(read_data, 0, count));
				} 
			}
		} 
		catch (IOException exc) {
				exc.printStackTrace();
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Mode change Exception is Generated.....!");
			return -1;
		}

		// For serial port modes 5 and 6 the first reply byte must be 0x80; for every other mode
		// the last byte read must be. For example, a 4-byte FPS reply ending in 0x80 sets FPS_MODE
		// and returns 10.
		if((iMode != 5) && (iMode != 6) ? read_data[count-1] == (byte)-128 : read_data[0] == (byte)-128) { 
				switch (iMode) {
				case 1:
					currentMode = DeviceMode.PRINTER_MAG_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 1 " + currentMode);
					break;
				case 2:
					currentMode = DeviceMode.FPS_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 2 " + currentMode);
					break;
				case 3:
					currentMode = DeviceMode.PRIMARY_SMARTCARD_MODE;
					primarySmartCardActive = true; 
					secondarySmartCardActive = false; 
					
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 3 " + currentMode);
					break;
				case 4:
					currentMode = DeviceMode.SECONDARY_SMARTCARD_MODE;
					primarySmartCardActive = false; 
					secondarySmartCardActive = true;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 4 " + currentMode);
					break;
				case 5:
					currentMode = DeviceMode.SERIAL_PORT_1_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 5 " + currentMode);
					break;
				case 6:
					currentMode = DeviceMode.SERIAL_PORT_2_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 6 " + currentMode);
					break;
				case 7:
					currentMode = DeviceMode.CLSCR_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 8 " + currentMode);
					break;
				case 8:
					currentMode = DeviceMode.SAM_MODE;
					if(debugLogging)
						FpsLog.logMessage("ProwessSDK1.0Setup","check current mode command: 7 " + currentMode);
					break;
				}

				return 10; 			
		} 
		else {
				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","Mode change Fail");
			return -1;
		}

	}

	/**
	 * Returns 10 at once when the licence already marked the device verified. Otherwise it returns
	 * -1 for null streams and -52 if the device cannot be put into printer mode first. It then
	 * reads the device name with the serial query and returns 10 only when the name equals one of
	 * the trimmed licence fields, which also sets verified.
	 */
	protected synchronized int verifyDevice(String serNum, OutputStream os, InputStream iStream) {
		
		if(isVerified())
			return 10;

		if(iStream == null || os == null)
			return -1;

		savedInputStream = iStream;

		byte [] Resp = new byte[30];
		int res; 
		String deviceName = "";
		
		if(this.getModeIndex() != 1) {
			if(this.changeMode(1, os, iStream) != 10)
				return -52;
		}
		
		try {
			
			os.flush();
			SystemClock.sleep(100L);
			// serial number command
			byte [] serCMD = new byte[]{(byte)0x8A, (byte)0xCD, (byte)0x99, 0x04};
			
	    	os.write(serCMD);
	    	// There is no timeout here: the method waits a fixed 1000 ms and then makes one read
	    	// of up to 30 bytes.
	    	SystemClock.sleep(1000L);
			synchronized (iStream) {
				res = iStream.read(Resp);
			}
			
			
		 	if(debugLogging)
		 		FpsLog.logMessage("ProwessSDK1.0Setup","Response 1 is " + HexUtils.toHexRange(Resp, 0, res));
			
		 	byte [] deviceBytes = new byte[30];
	        // Twenty bytes are taken from offset 3. Unfilled positions are zero, and trim removes
	        // them because it strips every character at or below a space.
	        System.arraycopy(Resp, 3, deviceBytes, 0, 20);
	        
		 	if(debugLogging)
		 		FpsLog.logMessage("ProwessSDK1.0Setup","Response 2 is " + HexUtils.toHex(deviceBytes));
			
	        deviceName = new String(deviceBytes);
	        
		 	if(debugLogging)
		 		FpsLog.logMessage("ProwessSDK1.0Setup","Response 3 is " + deviceName.trim());
	        
	        deviceName = deviceName.trim();
	    	// Keeps the text after the first colon, for example ID:AB12 becomes AB12; without a
	    	// colon, indexOf gives -1, so the whole name is kept.
	    	deviceName = deviceName.substring(deviceName.indexOf(":") +1);
        
		} 
		catch (IOException exc) {
			
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup","Exception Generated...!");				

	      exc.printStackTrace();
		  return -1;
		}
		
		String[] deviceList = licenseFields;	
		
		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup",">>>> The device is : " + deviceName);
		
		// Every licence field is compared, including the header values at indexes 0 to 7, not just
		// the device list.
		for (int i=0; i<deviceList.length; i++) {
			if (deviceName.equals(deviceList[i].trim())) {
				setVerified(true);

				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","The impress device " + deviceList[i] + " is verified");

				if(debugLogging)
					FpsLog.logMessage("ProwessSDK1.0Setup","The impress device " + deviceName + " is verified");
				
				setVerified(true);
				return 10;
			}
		}
		
		if(debugLogging)
			FpsLog.logMessage("ProwessSDK1.0Setup","The impress device " + deviceName + " is NOT verified");
		
	
		return -1;    
	}
	
	/**
	 * Decodes the embedded hex image into the dialog icon and shows a non-cancelable alert whose
	 * OK button closes it. It must run on a looper thread, which is why the activation paths post
	 * it to the main looper.
	 */
	private void showDemoAlert(Context context,String title, String msg){
		Bitmap image = null;

		byte [] alarmImgData = HexUtils.fromHex("89504E470D0A1A0A0000000D49484452000000240000002408020000006E620FCF0000000373424954050605330B8D80000005AB494441544889BD973F681B591EC7BF1B5EE027D0C133B818C116799062674971635244E2B658C16EA1C0C2DADCC1D95C11442A7395778B8B538521D5944EB5F116BBC8CDE22D16ECE638A550D0140A3307393C01072B85610409E88105F3033F78578C2CC992ECD8DCB13FC48FE1CD9BF779BF3FEFF77BFAC45A8BDF4BC435E7738FE33E77BB838800000BC51209592A2E91299170FE2F301D1EEFA63AECEA08458681EB54178A1555F4489408F28A2B7D640A9B5EFCA1D17ED78061069474DDC59AE7AC20074C8AF938EF938B63C6CDE367C987861EA4241600AA3875CF592392DD77DDB0151E1C1EB046F236AEDCAD6426BBFF55B5FC4515E252AA9D27FDD3A3E7712DE8B89B4D15846E235ECEB2236B6D1446E57B55220240822040428E9E1D476DFE63333BC9E6AE69AD9D63596F1037DED40166EE030525ABAB77B6B4E695E595E68B260962C3671A6C30F50CA0F9A25DFE93F771CBD22C0A422F08BD205441C7DD3BDCB0D6469D88882030B609133681CE46C67A776777D6B273B0ECF428E8787EA8365B4E10BABBC9FA98846124CE518920208B92882647F2E7C64F8DCB608DD7AB41E8FA2D2708DDE771CDDA2C3BE97B773D08CCEE3DD792E4B4C534D651184DAE3FCE9BB8B79D0EE27ED65F282CB0E1FBB71F03E43FF5E357F1F9380DB55C949FBB9F6759561085E6CB8958F258AFFC75E5E8F0689C9C2317365E2F072D3708DDA0A5760FEBD6DAAC9F911865DD384EE5BBE5A813596BEDE9D9D727D67FE293A0FC37697DF0349876639436FCD00D42D76F29BFA50EDEEF596BD7FFBE2EA504818AE348AC3F5CBF28B3DBCDF69874B63FF7B63B7C7D7A96FA3BFF59EB7392FB015858BFFB2F003060C344C40C02D8300CE238A69BC4A74C05E28CE90F677E031368FBC7EDED9FB78723673E8FC2C8BBE7C14000D0A69B991E1B0648B3AE7EBA3674F1C87B04000402A3F64D6D141B08CCC6728A4482F6F7F7BD7B1E1BBE0100AC35A74492A1A52029D505D50630D0039DEB7C5D292409728A0E3313E690D870FB653BF7AD0090E83604E9414F16A5662651BA1046A37A419AF5581B3D3763739DBE4F010C2D23011826926C20852CCC56F409B968C54B74F226018304DD00D0374C20364C00B3A64B3BC57549B9CEBB810050A2520C96F93BA2BE4925DC3C42300090675A3EB2F1FD46411400D04D1A56003009E28C87BBB9497CCA003293154401378727010202000907823473EE7D3DE8A188F865BCF4C5D2E4EEA494DDC3AEFFD4BFCCF02939DFDB6E00507209204904C352C8741001908E9CF286D67AFB87ED8FAEAF7BFAFED7F7593330DD456F0000A45B5CCA3DAB99D341CCA6A76EA9D2ADD214EFBB47DFF5DEF52E87D5BEADB5C37649959257C9D4AB1C06B5589579361269EEE6C6F98FFCD9687B65EF221E6BAE942BDD37DDBCD62C9597767ED839376354D9B63A553F549B4DC70FD556A76CADCD4E32754B61545531AEB0AB7F5E6DB7DAA36FA338AA3FA8635E0F5AFD7675541BC7B0A3FE9EDF5241A8365B8E1FAA83F7BBD6DABDDFF626EA3D4D74E7AB6AFF893FBF79EE26F5CDA61384CA6F395B9D72FFF4C85A5B7FB09E9FBC6B31725D7F509F5CFFFCB5204B9FBFAE052D15846ED071770FEBD666D6DAFADFEA93BD43922441435D9444E44807188E8F6656BFACDAF317AD990BCF49B41597375B2A88DD20548D64B59F1D596BEB0FEB73F64E44828632D9C98836BEDF986D7873EE8DE9C9C1F3B8B6F5DADD8A5DBFA51AC97266D33C7EEE6D779237DB9701D4BEAA0DFBF88CCCBF11B3E9ED1F3FEEEA66DE3524A9CAA7EBEEE23280E63F9B3BBFECB45FB493B7C9E4A9F0FEE855BFACAEFD65CDBB37EFC608E0F2EB7777B0DF3C7E06EE6B66004A566B9F3D268CFFAA24FF4E78C0EE1D97245D04B8226C880C8F9F1D7C68F60609098281EBD4DCC59A9215E04A806BC186C8AE6EC7BD5F538EF26E4920252BA5A2AB162B302469810DE7A7F0924D5C1176C6343DCD693A48D8F4D34142020C2A912210154B0BA2E4142F0CD8B561FFA3FC17F26EDC58405B2F180000000049454E44AE426082");
		image = BitmapFactory.decodeByteArray(alarmImgData , 0 , alarmImgData .length);		
		BitmapDrawable bitmapDrawable = null; 

		bitmapDrawable = new BitmapDrawable(context.getResources(), image);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context); 
		
		dialog.setTitle(title); 
		dialog.setIcon(bitmapDrawable).setMessage(msg)
		.setCancelable(false).setPositiveButton("OK",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		
		dialog.cancel();
		}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		}
	
	// Enables the peripherals flagged in the second byte of the hex string
	private boolean activatePeripherals(String periphrals) {
		try {
        if(debugLogging)
            FpsLog.logMessage("ProwessSDK1.0Setup","ActivatePeriphrals Input: " + periphrals);        
		byte[] periph = HexUtils.fromHex(periphrals);
        
		String strPer = "Enabled Periphrals : \n";
		byte bPer = periph[1];
        if((bPer & 0x01) != 0) {
			fpsEnabled = true;
			strPer += "FPS \n";
        }
        if((bPer & 0x02) != 0) {
			primarySmartCardEnabled = true;
        	strPer += "Primary SmartCard \n";
        }
        if((bPer & 0x04) != 0) {
			secondarySmartCardEnabled = true;
        	strPer += "Secondary SmartCard \n";
        }
        if((bPer & 0x08) != 0) {
			gpsEnabled = true;
        	strPer += "GPS \n";
        }
        if((bPer & 0x10) != 0) {
        	contactlessEnabled = true;
        	strPer += "ContactLess Card \n";
        }
        if((bPer & 0x20) != 0) {
			samEnabled = true;
        	strPer += "SAM Module \n";
        }
        if((bPer & 0x40) != 0) {
			printerEnabled = true;
        	strPer += "Printer and Magnetic Card \n";
        }
        if((bPer & 0x80) != 0) {
			serialPort1Enabled = true;
			serialPort2Enabled = true;
        	strPer += "Peripheral Serial Port 1 & 2 \n";
		}
        if(debugLogging)
            FpsLog.logMessage("ProwessSDK1.0Setup", "Dev Peripherals Enabled: " + strPer);
        return true;
		}
		catch(Exception ex) {
			gpsEnabled = false;
			contactlessEnabled = false;
			samEnabled = false;
			serialPort2Enabled = false;
			serialPort1Enabled = false;
			secondarySmartCardEnabled = false;
			primarySmartCardEnabled = false;
			fpsEnabled = false;
			printerEnabled = false;
		}
		return false;
	}
	
    /**
     * Interrupts the flusher, cancels the stop timer and marks the flush done. Once the fields are
     * null, a later call throws on the timer inside the try, and the exception is swallowed.
     */
    private void stopJunkFlush() {
        try {
            if (this.junkFlusher != null)
                this.junkFlusher.interrupt();
            this.junkFlusher = null;
            this.junkTimer.cancel();
            this.junkTimerTask = null;
            this.junkTimer = null;
            this.junkFlusher = null;
            this.junkDone = true;
        }
        catch(Exception ex) {
            
        }
    }
	
	/**
	 * Called both from the read loops and from the timeout task itself; if the timer is already
	 * null, the exception is swallowed.
	 */
	private void cancelTimeout()
	{
		try
		{
			timeoutTimer.cancel();
			timeoutTask=null;
			timeoutTimer=null;
			if(debugLogging)
				FpsLog.logMessage("ProwessSDK1.0Setup", "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
		}
		catch(Exception ex)
		{

		}
	}
    /**
     * The first 16 bytes of the stream are the IV, and the remainder is decrypted with AES in CFB8
     * mode without padding, so the output length matches the input length. The text is split on
     * newlines, and each of the first 8 lines keeps only what follows its first colon, trimmed:
     * Name: Foo becomes Foo, and a line without a colon is kept whole. Lines from index 8 on are
     * returned as they are.
     */
    private static String[] decryptLicenseLines(InputStream lStream, String keyString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher         c;
        CipherInputStream cIn;
        StringBuffer     sb = null;
        int                 numRead = 0;

        byte[] iv = new byte[16];
        lStream.read(iv);

        if(debugLogging)
        	FpsLog.logMessage("ProwessSDK1.0Setup",">>> Decrypting");

        c = Cipher.getInstance("AES/CFB8/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyString.getBytes(), "AES"), 
                new IvParameterSpec(iv));

        cIn = new CipherInputStream(lStream, c);

        byte[] buffer = new byte[1024];
        sb = new StringBuffer();
        while((numRead = cIn.read(buffer)) >= 0) {

        	// Each chunk is decoded with the platform default charset and appended in order.
        	sb.append(new String(buffer, 0, numRead));
        }
        String dataString = sb.toString();

        if(debugLogging)
        	FpsLog.logMessage("ProwessSDK1.0Setup","Decoded Data : \n" + dataString);

        
        String[] licenseFields = dataString.split("\n");

        if(debugLogging)
        	FpsLog.logMessage("ProwessSDK1.0Setup","Decoded Data Lines: " + licenseFields.length);
        

        for(int i = 0 ; i<licenseFields.length;i++){
        	if(i < 8)
	        	licenseFields[i] = (licenseFields[i].substring(licenseFields[i].indexOf(":")+1).trim());
        	if(debugLogging)
        		FpsLog.logMessage("ProwessSDK1.0Setup","Data i : " + (i+1) + " : " +licenseFields[i].trim());
        }

        if(debugLogging)
        	FpsLog.logMessage("ProwessSDK1.0Setup",">>> Decrypting Over " + licenseFields.length);

        return licenseFields;
    }
	
    /**
     * Runs on the timer thread junkStartDelayMs after the flusher starts, interrupts it and sets
     * junkDone, which ends both the flusher loop and the wait in flushJunkData.
     */
    private TimerTask createJunkStopTask() {
        return new TimerTask() {

            @Override
            public void run() {
                junkFlusher.setUncaughtExceptionHandler(null);
                junkFlusher.interrupt();
                junkFlusher=null;
                junkDone = true;
            }
       };
    }
    
    /**
     * Runs on the timer thread when the delay expires, sets the shared timedOut flag for the
     * polling loop and releases the timer.
     */
    private TimerTask createTimeoutTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
            	if(debugLogging)
            		FpsLog.logMessage("ProwessSDK1.0Setup", "<<<<<<<<<<<<<<<< Timeout Happened >>>>>>>>>>>>>>>");
            	timedOut = true;
            	cancelTimeout();
            }
        };
    }
    
    protected boolean isContactlessEnabled() {
    	return contactlessEnabled; 
    }
    
    /**
     * Repeatedly checks how many bytes are waiting, then reads and discards them until junkDone
     * becomes true. SystemClock.sleep ignores interrupts, so the loop normally ends through the
     * junkDone check; an exception from the stream also sets junkDone.
     */
    private class JunkFlushThread extends Thread {
        
        @Override 
        public void run() {
            try{
                while (true) {
                            
                    int count = 0;
                    
                    synchronized(junkStream) {
                        count = junkStream.available();
                    }
                    SystemClock.sleep(25L);
                    // When nothing is waiting, the loop keeps sampling until the stop task sets
                    // junkDone.
                    if ((count == 0) && !junkDone)
                        continue;
                    
                    if(junkDone)
                        break;
                
                    if (count > 0 && !junkDone) {
                        byte[] junk   = new byte[count];
                        int    read = 0;
                                                
                        synchronized(junkStream){
                            read = junkStream.read(junk);
                        }
                        
                        FpsLog.logReport("ProwessSDK1.0Setup","Something Junk is Available.......: "+count + ", and read: " + read);
                    }
    
                    SystemClock.sleep(15L);
                }
            }
            catch(Exception ex)
            {
        		if(debugLogging)
        			FpsLog.logMessage("ProwessSDK1.0Setup","SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
                junkDone = true;
                ex.printStackTrace();
            }
            super.run();
        }
    }
    /**
     * Blocks the calling thread in 25 ms steps until the stop task sets junkDone, which is about
     * 300 ms after the start, and then tears the flush down. Every mode change and serial read
     * pays this delay.
     */
    private void flushJunkData(InputStream is)
    {
        try{
            junkStream = is;
            FpsLog.logReport("ProwessSDK1.0Setup","FlushJunkData");
            junkDone = false;
            startJunkFlush();
            do{
                SystemClock.sleep(25L);
            }while(!junkDone);
            stopJunkFlush();
            stopJunkFlush();
            SystemClock.sleep(10L);
            FpsLog.logReport("ProwessSDK1.0Setup","Junk Over ......!");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

	protected boolean isActivated() {
	    return activationFlag;
	}

	/**
	 * Returns 10 at once if the device was already reset. Otherwise it puts the device in printer
	 * mode, reads the serial number, which must succeed or the method returns -11, and derives the
	 * model, firmware, packet type and sensor vendor. A serial with 'A' at index 2 or 3 selects
	 * the second vendor and returns without the device reset frame. Otherwise it sends the reset
	 * frame and waits 3000 ms for Impress or 1500 ms for other models.
	 */
	protected int resetDevice(OutputStream os, InputStream is)
	{
		 if(isReset()) {
			 return 10; //success if already reset. 
		 }

		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","Resetting");

		 byte [] Resp = sendCommand(resetCommand, os, is, false);
		 if(Resp != null) {
			 if(debugLogging)
				 FpsLog.logMessage("ProwessSDK1.0Setup", "Printer Mode: " + HexUtils.toHex(Resp));
		 }
		 
		 String serNo = readSerialNumber(os,is);
		 if (serNo == null)
			 return -11; 

		 // Impress keeps the empty firmware string, which selectPacketType never reads because it
		 // returns CMP_256 for Impress first.
		 String fsNo = ""; 
		 long delayTime = 3000L; 
		 deviceModel = parseDeviceModel(serNo);
		 
		 setSensorVendor(SensorVendor.Morpho);
		 setConnectionType(ConnectionType.BT_Morpho);

		 FpsLog.logMessage("ProwessSDK1.0Setup","doDeviceReset: DEVICE = " + deviceModel.name() + ", FPS SENSOR = " + getSensorVendor());
		 
		 if(deviceModel != DeviceModel.Impress) { 
			 delayTime = 1500L; 
			 fsNo = readFirmwareNumber(os,is); 
		 }
		 
		 packetType = selectPacketType(deviceModel, fsNo);
		 
		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","SerNo : " + serNo + ", F/w No : " + fsNo);
		 
		 // For example, LEA1234 has 'A' at index 2 and switches to the second vendor, while SLNO99
		 // has 'N' and 'O' there and stays with the default.
		 if( (serNo.charAt(3) == 'A') ||  (serNo.charAt(3) == 'a') ||
		     (serNo.charAt(2) == 'A') ||  (serNo.charAt(2) == 'a') ) {
			 
			 setSensorVendor(SensorVendor.Aratek);
			 setConnectionType(ConnectionType.BT_Aratek);
			 setDeviceReset(true);
			 return 10;
		 }

		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","pCurrentPacket >>>>>> " + packetType); 
		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","eCurrentDevice >>>>>> " + deviceModel); 

		 SystemClock.sleep(300L);

		 Resp = sendCommand(resetDeviceCommand, os, is, true);
		 if(Resp != null) {
			 if(debugLogging)
				 FpsLog.logMessage("ProwessSDK1.0Setup","Reset Deivce : " + HexUtils.toHex(Resp));
		 }


		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","Delay starts : " + delayTime); 

		 SystemClock.sleep(delayTime);

		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","Delay ends : " + delayTime); 

		 setDeviceReset(true);
		 
		 if(debugLogging)
			 FpsLog.logMessage("ProwessSDK1.0Setup","Device is Reset");
		 
		 // The device restarts in printer mode, so the tracked mode is reset to match.
		 currentMode = DeviceMode.PRINTER_MAG_MODE; 
		 
		 return 10;  
	}	
}
