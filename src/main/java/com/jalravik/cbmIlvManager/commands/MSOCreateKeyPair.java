/*
 * Creates a key pair on the device for a given key size and returns the value the device sends
 * back. getCreateKeyPair picks USB or UART from commType, sends the command built by
 * MSOCommandManager and passes the raw reply to parseCreateKeyPair. commType also sets where the
 * parser reads the status, so both steps depend on the same field. Over USB without permission,
 * nothing is sent: a permission request is started and null comes back, so the caller has to call
 * again once permission is granted.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOCreateKeyPair {

	/**
	 * Defaults to USB, and getCreateKeyPair sends any value other than UART over USB as well.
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


	public synchronized void requestPermission(MorphoSmartLiteCallback callback,
			Context context) {

		mUSBHandler.initiate(callback, context);

	}

	private byte[] createKeyPairUSB(Context mContext,
			MorphoSmartLiteCallback callback, int keySize) {

		String createKeyPaircommand = null;
		byte[] response = null;
		
		if(mUSBHandler.isPermissionObtained(mContext))
		{
			createKeyPaircommand = MSOCommandManager.getInstance()
					.getKeyPairCmdViaUSB(keySize);

			mUSBHandler.send(ByteUtility.hexStringToByteArray(createKeyPaircommand), mContext, callback);
			response = mUSBHandler.instantReceive(mContext);
			
		}else {
			
			// Without permission, the device type is reset to 0, the callback is told, a
			// permission request is started, and null is returned at once without waiting for the
			// user.
			mUSBHandler.setDeviceType(0);
			callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
			requestPermission(callback, mContext);
			return null;
		}
		
		return parseCreateKeyPair(response, callback);

	}


	private byte[] createKeyPairUART(Context mContext,
			MorphoSmartLiteCallback callback, int keySize) {

		String createKeyPaircommand = "";
		byte[] response = null;

		try {
			createKeyPaircommand = MSOCommandManager.getInstance()
					.getKeyPairCmdViaUART(keySize);
			response = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(createKeyPaircommand), callback);
		} catch (Exception e) {
			// Any exception while building or exchanging the command is reported as ERROR, and
			// response stays null, so the method returns null without parsing.
			callback.onFailure(MorphoSmartErrors.Errors.ERROR);
		}

		if (response == null) return null;
		return parseCreateKeyPair(response, callback);
	}
	
	public synchronized byte[] getCreateKeyPair(Context mContext,
			MorphoSmartLiteCallback callback, int keySize) {

		if (commType == CommType.USB)
			return createKeyPairUSB(mContext, callback, keySize);
		else if (commType == CommType.UART)
			return createKeyPairUART(mContext, callback, keySize);
		else
			return createKeyPairUSB(mContext, callback, keySize);

	}
	
	// This "parseCreateKeyPair" method parses the create key pair
	// response received from the device over USB or UART; the status
	// offset depends on the communication type.
	private byte[] parseCreateKeyPair(byte[] response,
			MorphoSmartLiteCallback callback) {

		// Offsets count hex characters, two per byte, so the status is byte 3 of a UART reply and
		// byte 15 of a USB reply.
		int index = 6;
		String resp;
		byte[] result = null;

		if(commType == CommType.USB)
			index = 30;
		
		resp = ByteUtility.byteArrayToHexString(response);

		if (resp.substring(index, index + 2).equalsIgnoreCase("00")) // STATUS
		{
			if (resp.substring(index + 2, index + 4).equalsIgnoreCase("14")) // TAG
			{
				
				// The two bytes after the tag hold the value length in bytes. A length of 4
				// selects the 8 hex characters from index + 8 up to index + 16.
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(resp.substring(index + 4, index + 8))); // LENGTH

				result = ByteUtility.hexStringToByteArray(resp.substring(index + 8, index + 8 + (length * 2))); // VALUE
			}

		} else if (resp.substring(index, index + 2).equalsIgnoreCase("ff")) {

			callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
		} else if (resp.substring(index, index + 2).equalsIgnoreCase("fe")) {

			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
		}

		// Stays null for any status other than 00, and for status 00 when the tag is not 14. Only
		// ff and fe also trigger a callback.
		return result;
	}


}
