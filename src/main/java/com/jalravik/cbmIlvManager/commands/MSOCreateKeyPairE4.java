/*
 * Creates a key pair on an E4 device and returns the signature and certificate from the reply as
 * hex strings in a DeviceKeyPairE4. getCreateKeyPair chooses USB or UART from commType, sends the
 * key-size command from MSOCommandManager and hands the raw reply to parseCreateKeyPair. commType
 * also decides the parser's status offset. A USB call made before permission is granted sends
 * nothing, starts a permission request and returns null.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.DeviceKeyPairE4;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSOCreateKeyPairE4 {

	/**
	 * Defaults to USB, and getCreateKeyPair treats any value other than UART as USB.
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

	/**
	 * This "createKeyPairUSB" method is for E4 devices for CREATE KEYPAIR
	 * in USB communication.
	 */
	private DeviceKeyPairE4 createKeyPairUSB(Context mContext,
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
			
			// Nothing is sent here. The call returns null right after starting the permission
			// request, so the caller retries once permission is granted.
			mUSBHandler.setDeviceType(0);
			callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
			requestPermission(callback, mContext);
			return null;
		}
		
		return parseCreateKeyPair(response, callback);

	}


	/**
	 * This "createKeyPairUART" method is for E4 devices for CREATE KEYPAIR
	 * in UART communication.
	 */
	private DeviceKeyPairE4 createKeyPairUART(Context mContext,
			MorphoSmartLiteCallback callback, int keySize) {

		String createKeyPaircommand = "";
		byte[] response = null;

		try {
			createKeyPaircommand = MSOCommandManager.getInstance()
					.getKeyPairCmdViaUART(keySize);
			response = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(createKeyPaircommand), callback);
		} catch (Exception e) {
			// A failure is reported as ERROR and leaves response null, which skips parsing and
			// returns null.
			callback.onFailure(MorphoSmartErrors.Errors.ERROR);
		}

		if (response == null) return null;
		return parseCreateKeyPair(response, callback);
	}
	

	/**
	 * This "getCreateKeyPair" method is for E4 devices CREATE KEYPAIR.
	 */
	public synchronized DeviceKeyPairE4 getCreateKeyPair(Context mContext,
			MorphoSmartLiteCallback callback, int keySize) {

		if (commType == CommType.USB)
			return createKeyPairUSB(mContext, callback, keySize);
		else if (commType == CommType.UART)
			return createKeyPairUART(mContext, callback, keySize);
		else
			return createKeyPairUSB(mContext, callback, keySize);

	}
	
	// This "parseCreateKeyPair" method parses the create key pair
	// response (signature and certificate) received from the device over
	// USB or UART; the status offset depends on the communication type.
	private DeviceKeyPairE4 parseCreateKeyPair(byte[] response,
			MorphoSmartLiteCallback callback) {

		// Created before the status is checked. A status of 00 with a tag other than ac, or any
		// status other than 00, ff or fe, therefore yields an object with neither field set rather
		// than null.
		DeviceKeyPairE4 dKeyPair = new DeviceKeyPairE4();
		String resp;

		int index = 6;
		
		if(commType == CommType.USB)
			index = 30;
		resp = ByteUtility.byteArrayToHexString(response);

		if (resp.substring(index, index + 2).equalsIgnoreCase("00")) // STATUS
		{
			if (resp.substring(index + 2, index + 4).equalsIgnoreCase("ac")) // TAG
			{
				// The signature length is read from the two bytes after the tag and counts bytes;
				// each byte is two hex characters, hence length * 2.
				int length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(resp.substring(index + 4, index + 8))); // LENGTH

				dKeyPair.setSignature(resp.substring(index + 8, index + 8 + (length * 2))); // VALUE

				// Moves index onto the byte right after the signature, where the certificate tag
				// is expected. For a 64-byte signature read over USB, index goes from 30 to 30 + 8
				// + 128 = 166.
				index = index + 8 + (length * 2);

				// Here index points at a tag rather than a status byte, so the length starts at
				// index + 2 and the value at index + 6. If this tag is not 50, the certificate
				// stays unset.
				if (resp.substring(index, index + 2).equalsIgnoreCase("50")) // TAG
				{
					length = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(resp.substring(index + 2, index + 6)));

					dKeyPair.setCertificate(resp.substring(index + 6, index + 6 + (length * 2)));
				}

			}
		} else if (resp.substring(index, index + 2).equalsIgnoreCase("ff")) {

			// Unlike the non-E4 parser, the ff and fe statuses return null instead of falling
			// through to the result.
			callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
			return null;
		} else if (resp.substring(index, index + 2).equalsIgnoreCase("fe")) {

			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			return null;
		}

		return dKeyPair;
	}


}
