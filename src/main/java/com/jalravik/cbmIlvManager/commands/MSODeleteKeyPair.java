/*
 * Deletes the key pair on the device and reports the outcome as a Boolean. deleteKeyPair picks USB
 * or UART from commType, sends the delete command from MSOCommandManager, turns the reply into a
 * hex string and passes it to parseDeleteKeyPair. That parser finds the status at an offset that
 * also depends on commType. Every failure path returns false, so only the callback tells a
 * rejected delete apart from missing USB permission or a failed exchange.
 */
package com.jalravik.cbmIlvManager.commands;

import android.content.Context;
import android.util.Log;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class MSODeleteKeyPair {

	CommType commType = CommType.USB;
	USBHandler mUSBHandler = new USBHandler();
	UARTController mUARTController = new UARTController();

	public CommType getCommType() {
		return commType;
	}

	public void setCommType(CommType commType) {
		this.commType = commType;
	}


	public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context)
	{

		mUSBHandler.initiate(callback, context);

	}


	/**
	 * This "deleteKeyPairUSB" method is for DELETE KEYPAIR in USB communication.
	 */
	private Boolean deleteKeyPairUSB(Context mContext, MorphoSmartLiteCallback callback)
	{
		String deleteKeyPaircommand = null;
		byte[] responseData = null;
		
		if(mUSBHandler.isPermissionObtained(mContext))
		{
			deleteKeyPaircommand = MSOCommandManager.getInstance().deleteKeyPairCmdViaUSB();
			mUSBHandler.send(ByteUtility.hexStringToByteArray(deleteKeyPaircommand), mContext, callback);
			responseData = mUSBHandler.instantReceive(mContext);

		}else {
			
			// Without permission nothing is sent, and false is returned right after the permission
			// request is started.
			mUSBHandler.setDeviceType(0);
			callback.onPermissionRequired(MorphoSmartErrors.Errors.USB_PERMISSION_REQUIRED);
			requestPermission(callback, mContext);
			return false;
		}
		
		String response = ByteUtility.byteArrayToHexString(responseData);

		return parseDeleteKeyPair(response, callback);
	}

	
	/**
	 * This "deleteKeyPairUART" method is for DELETE KEYPAIR in UART communication.
	 */
	private Boolean deleteKeyPairUART(Context mContext, MorphoSmartLiteCallback callback)
	{
		byte[] response = null;
		String deleteKeyPaircommand = "";
		try
		{
			deleteKeyPaircommand = MSOCommandManager.getInstance().deleteKeyPairCmdViaUART();

			response = mUARTController.bFpsMultiPacketSendReceive(ByteUtility.hexStringToByteArray(deleteKeyPaircommand), callback);

		}catch(Exception ex)
		{
			// Reports ERROR. The response stays null, so the method returns false without parsing.
			callback.onFailure(MorphoSmartErrors.Errors.ERROR);
		}

		if (response == null) return false;
		return parseDeleteKeyPair(ByteUtility.byteArrayToHexString(response), callback);
	}


	/**
	 * This "parseDeleteKeyPair" method is to parse the response received
	 * from device for communications.
	 */
	private Boolean parseDeleteKeyPair(String resp, MorphoSmartLiteCallback callback)
	{
		// Offsets are in hex characters, so the reply is read from its first byte over UART and
		// from byte 12 over USB.
		int start = 0;
		Boolean isDelete = false;
			
		if(commType == CommType.USB)
			start = 24;
		
		// Only a reply whose byte at start is CB is examined; any other reply returns false with
		// no callback.
		if (resp.substring(start, start+2).equalsIgnoreCase("CB"))
		{
				// The status is the fourth byte from start, so the two bytes between the CB byte
				// and the status are skipped.
				String status = resp.substring(start+6, start+8);      // STATUS 

				if (status.equalsIgnoreCase("00"))
				{
					Log.e("Key status", "DELETED");
					isDelete = true;
				}
				
				else if (status.equalsIgnoreCase("FF"))
				{
					callback.onFailure(MorphoSmartErrors.Errors.ILV_ERROR);
					return false;
				}
				else if (status.equalsIgnoreCase("E2"))
				{
					callback.onFailure(MorphoSmartErrors.Errors.ILVERR_SECU_CERTIF_NOT_EXIST);  // Secure certificate not exist on device
					return false;
				}
				else if (status.equalsIgnoreCase("B8"))
				{
					callback.onFailure(MorphoSmartErrors.Errors.ILVERR_KEY_NOT_FOUND);
					return false;
				}
		}
		// True only for status 00. Status values other than 00, FF, E2 and B8 return false without
		// a callback.
		return isDelete;
	}

	
	/**
	 * Any commType other than UART goes over USB.
	 */
	public synchronized Boolean deleteKeyPair(Context mContext, MorphoSmartLiteCallback callback)
	{
		if(commType == CommType.USB)
			return deleteKeyPairUSB(mContext, callback);
		else if(commType == CommType.UART)
			return deleteKeyPairUART(mContext, callback);
		else 
			return deleteKeyPairUSB(mContext, callback);
	}
}
