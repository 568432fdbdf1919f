/*
 * Reads the firmware name, firmware version and device type of the device. getFirmwareName and
 * getFirmwareVersion send a command from MSOCommandManager over USB or UART, depending on
 * commType, and convert the reply to hex. They then pass it to parse, which picks the value by its
 * tag and decodes it from hex to text. commType also sets the status offset that parse uses.
 * getCBMType sends nothing itself: it gets an identifier through ILVManager and maps it to a
 * DeviceType. The USB methods return an empty string without sending when permission is missing.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import java.io.IOException;

import com.jalravik.cbmIlvManager.ILVManager;
import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.enums.DeviceType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSODeviceFirmware {

	/**
	 * Read by the three dispatch methods and by parse; values other than UART are treated as USB.
	 */
	CommType commType = CommType.USB;
	USBHandler mUSBHandler = new USBHandler();
	UARTController mUARTController = new UARTController();
	
	public CommType getCommType() {
		return commType;
	}

	public void setCommType(CommType commType) {
		this.commType = commType;
	}

	
	/**
	 * This "getFirmwareNameUSB" method is to get the device's firmware name
	 * from MorphoSmart device.
	 */
	public String getFirmwareNameUSB(Context mContext,
			MorphoSmartLiteCallback callback) {

		String command = null;
		byte[] resp = null;

		if(mUSBHandler.isPermissionObtained(mContext))
		{
			command = MSOCommandManager.getInstance().getFWNameCmdViaUSB();

			mUSBHandler.send(ByteUtility.hexStringToByteArray(command), mContext, callback);
			resp = mUSBHandler.instantReceive(mContext);

		}else {
			
			mUSBHandler.setDeviceType(0);
			// Unlike the key-pair classes, no permission request is started here, and the name is
			// left empty.
			callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
			return "";
		}
		
		String response = ByteUtility.byteArrayToHexString(resp);

		return parse(response);
	}
	
	
	/**
	 * This "getFirmwareNameUART" method is to get the device's firmware name
	 * from MorphoSmart device.
	 */
	public String getFirmwareNameUART(Context mContext,
			MorphoSmartLiteCallback callback) {

		String command = null;
		byte[] resp = null;

		// Nothing in this method catches exceptions from the exchange, so they reach the caller. A
		// null reply gives an empty string.
		command = MSOCommandManager.getInstance().getFWNameCmdViaUART();
		resp = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(command), callback);
		if (resp == null) return "";
		String response = ByteUtility.byteArrayToHexString(resp);

		return parse(response);
	}

	public String getFirmwareName(Context mContext,
			MorphoSmartLiteCallback callback) throws IOException 
	{
		if(commType == CommType.USB)
			return getFirmwareNameUSB(mContext, callback);
		else if(commType == CommType.UART)
			return getFirmwareNameUART(mContext, callback);
		else
			return getFirmwareNameUSB(mContext, callback);
	}

	
	/**
	 * This "getCBMTypeUART" method is to get the device type
	 * from the MorphoSmart device's identifier.
	 */
	public DeviceType getCBMTypeUART(Context mContext,
			MorphoSmartLiteCallback callback) throws IOException {

		DeviceType deviceType = DeviceType.Unknown;
		// The identifier is matched by substring in a fixed order, E2 then E3 then E4, so the
		// first group with a match wins. No match leaves Unknown.
		String deviceSerialNumber = ILVManager.getInstance().getDeviceId_OldFw(callback, mContext);

		if (deviceSerialNumber.contains("293604959")) 
		{
			deviceType = DeviceType.CBM_E2;
		}else if (deviceSerialNumber.contains("293658783") || deviceSerialNumber.contains("293702953") || deviceSerialNumber.contains("293742506")) 
		{
			deviceType = DeviceType.CBM_E3;
		}else if (deviceSerialNumber.contains("293812353") || deviceSerialNumber.contains("293812431")) 
			
		{
			deviceType = DeviceType.CBM_E4;
		}

		return deviceType;
	}

	
	/**
	 * This "getCBMTypeUSB" method is to get the device type
	 * from the MorphoSmart device's identifier.
	 */
	public DeviceType getCBMTypeUSB(Context mContext,
			MorphoSmartLiteCallback callback) throws IOException {

		DeviceType deviceType = DeviceType.Unknown;
		// The body matches getCBMTypeUART line for line, so the choice between the two makes no
		// difference inside this class.
		String deviceSerialNumber = ILVManager.getInstance().getDeviceId_OldFw(callback, mContext);

		if (deviceSerialNumber.contains("293604959")) 
		{
			deviceType = DeviceType.CBM_E2;
		}else if (deviceSerialNumber.contains("293658783") || deviceSerialNumber.contains("293702953") || deviceSerialNumber.contains("293742506")) 
		{
			deviceType = DeviceType.CBM_E3;
		}else if (deviceSerialNumber.contains("293812353") || deviceSerialNumber.contains("293812431")) 
			
		{
			deviceType = DeviceType.CBM_E4;
		}

		return deviceType;
	}

	public DeviceType getCBMType(Context mContext,
			MorphoSmartLiteCallback callback) throws IOException {

		// Both branches end in the same lookup through ILVManager.
		if(commType == CommType.USB)
			return getCBMTypeUSB(mContext, callback);
		else if(commType == CommType.UART)
			return getCBMTypeUART(mContext, callback);
		else
			return getCBMTypeUSB(mContext, callback);
	}

	
	
	
	/**
	 * This "getFirmwareVersionUSB" method is to get the device's firmware version
	 * from MorphoSmart device.
	 */
	public String getFirmwareVersionUSB(Context mContext,
			MorphoSmartLiteCallback callback)
	{
		
		String command = null;
		byte[] resp = null;
		
		if(mUSBHandler.isPermissionObtained(mContext))
		{
			command = MSOCommandManager.getInstance().getFWVersionCmdViaUSB();

			mUSBHandler.send(ByteUtility.hexStringToByteArray(command), mContext, callback);
			resp = mUSBHandler.instantReceive(mContext);
			
		}else {
			
			// Returns an empty string without starting a permission request, as getFirmwareNameUSB
			// does.
			mUSBHandler.setDeviceType(0);
			callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
			return "";
		}
		
		String response = ByteUtility.byteArrayToHexString(resp);
		return parse(response);		
	}

	
	/**
	 * This "getFirmwareVersionUART" method is to get the device's firmware version
	 * from MorphoSmart device in UART communication.
	 */
	public String getFirmwareVersionUART(Context mContext,
			MorphoSmartLiteCallback callback) {
		
		String command = null;
		byte[] resp = null;
		
		command = MSOCommandManager.getInstance().getFWVersionCmdViaUART();
		resp = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(command), callback);
		// A null reply from the UART exchange gives an empty string instead of going through
		// parse.
		if (resp == null) return "";
		String response = ByteUtility.byteArrayToHexString(resp);
		return parse(response);

	}

	public String getFirmwareVersion(Context mContext,
			MorphoSmartLiteCallback callback) throws IOException 
	{
		if(commType == CommType.USB)
			return getFirmwareVersionUSB(mContext, callback);
		else if(commType == CommType.UART)
			return getFirmwareVersionUART(mContext, callback);
		else
			return getFirmwareVersionUSB(mContext, callback);
	}
	
	/**
	 * This "parse" method is to parse the response received
	 * from device for before mentioned APIs.
	 */
	public String parse(String response)
	{
		// Offsets count hex characters, so the status is byte 3 for UART and byte 15 for USB.
		// fwversion stays empty when the status is not 00 or the tag is none of the five handled.
		int index = 6;
		String fwversion = "";
		
		if(commType == CommType.USB)
			index = 30;
		
		if (response.substring(index, index+2).equalsIgnoreCase("00"))		// STATUS
		{	
			String tag = response.substring(index+2, index+4);
			
			if (tag.equalsIgnoreCase("BC")) 															// FW VERSION TAG
			{
				// The length is read from the two bytes after the tag and doubled to count hex
				// characters. The value is then capped at 22 hex characters, that is 11 bytes.
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(response.substring(index+4, index+8)));  // LENGTH
				fwversion = response.substring(index+8,(index+8+(length*2)));								// VALUE	
				
				if (fwversion.length() > 22)
					fwversion = fwversion.substring(0, 22);
			}
			else if(tag.equalsIgnoreCase("74")) 														// APPLICATION NAME TAG
			{
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(response.substring(index+4, index+8)));  // LENGTH
				fwversion = response.substring(index+8,(index+8+(length*2)));
				fwversion = fwversion.replace("0x00","");
			}
			else if(tag.equalsIgnoreCase("BA")) 														// HARDWARE VERSION TAG
			{
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(response.substring(index+4, index+8)));  // LENGTH 
				fwversion = response.substring(index+8,(index+8+(length*2)));  								// VALUE

				if (fwversion.length() > 22)
					fwversion = fwversion.substring(0, 22);
				
			}
			else if(tag.equalsIgnoreCase("BB"))
			{			      																					//SOFTWARE VERSION TAG
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(response.substring(index+4, index+8)));  					// LENGTH	
				fwversion = response.substring(index+8,(index+8+(length*2)));   								// VALUE

				// A trailing 00 byte is dropped before the 22-character cap, so a value of
				// 41424300 becomes 414243.
				if (fwversion.substring(fwversion.length()-2, fwversion.length()).equalsIgnoreCase("00")) {
					fwversion = fwversion.substring(0, fwversion.length()-2);
				}
				
				if (fwversion.length() > 22) {
					fwversion = fwversion.substring(0, 22);
				}
			}
			else if(tag.equalsIgnoreCase("B6")) 														// CONFIGURATION VERSION TAG
			{
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(response.substring(index+4, index+8)));  					// LENGTH	
				// The configuration value is kept whole, with neither trimming nor a length cap.
				fwversion = response.substring(index+8,(index+8+(length*2)));  								// VALUE
			}
		}
		// Decodes the selected hex value into text for every tag, so callers receive text rather
		// than hex.
		fwversion = ByteUtility.convertHexToString(fwversion);
		return fwversion;
	}
}
