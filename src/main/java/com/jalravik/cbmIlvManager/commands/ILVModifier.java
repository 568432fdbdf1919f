/*
 * Edits ILV frames held as hex strings, where two hex digits make one byte. Each add method either
 * overwrites a fixed field at a set hex offset, or builds a tag-length-value string and inserts
 * it, then lets adjustLength rewrite the frame's length fields from the new size. Most TLVs go in
 * just before the last four hex digits, so they appear in call order, while addPidVersion inserts
 * at offset 38 ahead of them. Where input is checked, a failure goes to callback.onFailure and the
 * method returns null, so callers must check the result before chaining the next call.
 */
package com.jalravik.cbmIlvManager.commands;

import android.util.Log;

import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

public class ILVModifier{

	public static final String TAG = "ILV_ERROR";

	/**
	 * Upper bound checked by addTimeout; it is below 65535, so any accepted non-negative timeout
	 * fits the two-byte field.
	 */
	private static final int MAX_TIMEOUT_SECONDS = 42948; 

	/**
	 * The length field counts demographic_info's characters, while the value is the hex of its
	 * default-charset bytes. Example: 10 characters give intToByteArray(10) → 0000000A, digits
	 * 4..8 → 000A, swapped → 0A00, so the TLV starts DB0A00. Inserting at ilv.length() - 4 keeps
	 * the frame's last two bytes at the end.
	 */
	protected static String addDemographicInfo(String ilv, String demographic_info, MorphoSmartLiteCallback callback) {
		if(demographic_info != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(demographic_info.length());
			String demographic_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			demographic_length = ByteUtility.swapEndianness(demographic_length);
			tlv="DB" + demographic_length + ByteUtility.byteArrayToHexString(demographic_info.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			// Null is the only rejected input here; the caller gets null back and must not pass it
			// on.
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "demographic info is null");
			return null;
		}
	}

	/**
	 * finger_data is inserted verbatim after the 3D tag, so it must be an even-length hex string.
	 */
	protected static String addExportImage(String ilv, String finger_data, MorphoSmartLiteCallback callback) {
		if(finger_data != null){
			String tlv="";
			// finger_data is already hex encoded, so its byte length is half its string length
			byte[] length_byte = ByteUtility.intToByteArray(finger_data.length() / 2);
			String finger_data_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			finger_data_length = ByteUtility.swapEndianness(finger_data_length);
			tlv="3D" + finger_data_length + finger_data;
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "UIDAI Cert ID is null");
			return null;
		}
	}

	/**
	 * The length field is the literal 1300, not computed from origin_time_stamp, and there is no
	 * null check, so a null timestamp throws NullPointerException at getBytes.
	 */
	protected static String addOriginTimeStamp(String ilv, String origin_time_stamp, MorphoSmartLiteCallback callback) {
		String tlv = "";
		int index = ilv.length() - 4;
		tlv="D7" + "13" + "00" + ByteUtility.byteArrayToHexString(origin_time_stamp.getBytes());
		StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
		return String.valueOf(adjustLength(result));
	}

	/**
	 * Same scheme as addExportImage with tag DF: cert_id is hex text inserted unchanged.
	 */
	protected static String addUIDAICertID(String ilv, String cert_id, MorphoSmartLiteCallback callback) {
		if(cert_id != null){
			String tlv="";
			// cert_id is already hex encoded, so its byte length is half its string length
			byte[] length_byte = ByteUtility.intToByteArray(cert_id.length() / 2);
			String cert_id_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			cert_id_length = ByteUtility.swapEndianness(cert_id_length);
			tlv="DF" + cert_id_length + cert_id;
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "UIDAI Cert ID is null");
			return null;
		}
	}	

	/**
	 * Overwrites the byte at hex 36..38 with the low byte of pid_block_format; digits 6..8 drop
	 * the higher bytes, so 0x1FF becomes FF. The frame size is unchanged, so adjustLength is not
	 * needed.
	 */
	protected static String addPidBlockFormat(String ilv, int pid_block_format) {
		byte[] format_byte = ByteUtility.intToByteArray(pid_block_format);
		String format_string = ByteUtility.byteArrayToHexString(format_byte).substring(6, 8);
		format_string = ByteUtility.swapEndianness(format_string);
		StringBuilder result = new StringBuilder(ilv).replace(36, 38,format_string);
		return String.valueOf(result);
	}

	/**
	 * Writes the low byte of number_of_fingers into hex 34..36, just before the block format byte;
	 * 256 would be written as 00.
	 */
	protected static String addNumberOfFingers(String ilv, int number_of_fingers) {
		byte[] no_of_fingers_byte = ByteUtility.intToByteArray(number_of_fingers);
		String no_of_fingers = ByteUtility.byteArrayToHexString(no_of_fingers_byte);
		no_of_fingers = no_of_fingers.substring(6, 8);
		no_of_fingers = ByteUtility.swapEndianness(no_of_fingers);

		StringBuilder result = new StringBuilder(ilv).replace(34,36,no_of_fingers);

		return String.valueOf(result);
	}

	protected static String addWADH(String ilv, String wadh_value, MorphoSmartLiteCallback callback) {
		if(wadh_value != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(wadh_value.length());
			String final_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			final_length = ByteUtility.swapEndianness(final_length);
			tlv="DA" + final_length + ByteUtility.byteArrayToHexString(wadh_value.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "wadh is null");
			return null;
		}
	}

	/**
	 * The value is finger_position's bytes plus a trailing 00, so a 3-character ASCII string gives
	 * length field 0400 and 8 value digits.
	 */
	protected static String addFingerPosition(String ilv, String finger_position, MorphoSmartLiteCallback callback) {
		if(finger_position != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(finger_position.length() + 1); // adding 1 because of the extra last byte (00)
			String finger_position_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			finger_position_length = ByteUtility.swapEndianness(finger_position_length);
			tlv="D9" + finger_position_length + ByteUtility.byteArrayToHexString(finger_position.getBytes()) + "00";
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "finger position is null");
			return null;
		}
	}

	/**
	 * Only the low two bytes of the length survive substring(4, 8), so inputs over 65535
	 * characters get a wrapped length field.
	 */
	protected static String addEncryptedDataPID(String ilv, String encrypted_data_pid, MorphoSmartLiteCallback callback) {
		if(encrypted_data_pid != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(encrypted_data_pid.length());
			String encrypted_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			encrypted_length = ByteUtility.swapEndianness(encrypted_length);
			tlv="E2" + encrypted_length + ByteUtility.byteArrayToHexString(encrypted_data_pid.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "encrypted Data is null");
			return null;
		}
	}

	/**
	 * Inserts the B2 TLV at fixed hex offset 38, directly after the block format byte, so it
	 * precedes every TLV appended at the end, whatever the call order.
	 */
	protected static String addPidVersion(String ilv, String pid_version, MorphoSmartLiteCallback callback) {
		if( pid_version == null || pid_version.length() > 5){
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "pid version length must not be greater than 5."
					+ " current pid version length is="+(pid_version == null ? "null" : String.valueOf(pid_version.length())));
			return null;
		}else{
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(pid_version.length());
			String version_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			version_length = ByteUtility.swapEndianness(version_length);
			tlv="B2" + version_length + ByteUtility.byteArrayToHexString(pid_version.getBytes());
			int index = 38;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}
	}

	protected static String addPinValue(String ilv, String pin_value, MorphoSmartLiteCallback callback) {
		if(pin_value != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(pin_value.length());
			String pin_value_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			pin_value_length = ByteUtility.swapEndianness(pin_value_length);
			tlv="E4" + pin_value_length + ByteUtility.byteArrayToHexString(pin_value.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "pin value info is null");
			return null;
		}
	}

	protected static String addAntiReplayTimeStamp(String ilv, String anti_replay_timestamp, MorphoSmartLiteCallback callback) {
		if(anti_replay_timestamp != null){
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(anti_replay_timestamp.length());
			String anti_timestamp_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			anti_timestamp_length = ByteUtility.swapEndianness(anti_timestamp_length);
			tlv="E3" + anti_timestamp_length + ByteUtility.byteArrayToHexString(anti_replay_timestamp.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "anti-replay time stamp is null");
			return null;
		}
	}

	/**
	 * A 48-character ID, the largest accepted, gives length field 3000 and 96 hex digits of value.
	 */
	protected static String addServiceID(String ilv, String service_id, MorphoSmartLiteCallback callback) {
		if(service_id == null || service_id.length() > 48){
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "service id length must not be greater than 48."
					+ " current pid version length is="+(service_id == null ? "null" : String.valueOf(service_id.length())));
			return null;
		}else{
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(service_id.length());
			String service_id_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			service_id_length = ByteUtility.swapEndianness(service_id_length);
			tlv="D8" + service_id_length + ByteUtility.byteArrayToHexString(service_id.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}
	}

	/**
	 * At the 15-character limit the length field is 0F00.
	 */
	protected static String addServiceVersion(String ilv, String service_version, MorphoSmartLiteCallback callback) {
		if(service_version == null || service_version.length() > 15){
			callback.onFailure(MorphoSmartErrors.Errors.ILVERR_BADPARAMETER);
			Log.e(TAG, "service version length must not be greater than 15."
					+ " current pid version length is="+(service_version == null ? "null" : String.valueOf(service_version.length())));
			return null;
		}else{
			String tlv="";
			byte[] length_byte = ByteUtility.intToByteArray(service_version.length());
			String service_version_length = ByteUtility.byteArrayToHexString(length_byte).substring(4, 8);
			service_version_length = ByteUtility.swapEndianness(service_version_length);
			tlv="B3" + service_version_length + ByteUtility.byteArrayToHexString(service_version.getBytes());
			int index = ilv.length() - 4;
			StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
			return String.valueOf(adjustLength(result));
		}
	}

	/**
	 * Overwrites hex 30..34 with timeout's low two bytes, swapped: 60 → 003C → 3C00. Only the
	 * upper bound is checked, so -1 is written as FFFF.
	 */
	protected static String addTimeout(String ilv, int timeout, MorphoSmartLiteCallback callback) {
		if(timeout <= MAX_TIMEOUT_SECONDS){
			byte[] timeout_byte = ByteUtility.intToByteArray(timeout);
			String timeout_string = ByteUtility.byteArrayToHexString(timeout_byte);
			timeout_string = timeout_string.substring(4, 8);
			timeout_string = ByteUtility.swapEndianness(timeout_string);
			StringBuilder result = new StringBuilder(ilv).replace(30,34,timeout_string);
			return String.valueOf(result);
		}else{
			callback.onFailure(MorphoSmartErrors.Errors.INVALID_TIMEOUT);
			return null;
		}
	}

	/**
	 * The value is the whole four-byte int, swapped, so the length field is constant;
	 * security_level 3 gives 42040003000000.
	 */
	protected static String addFFDSecurityLevel(String ilv, int security_level, MorphoSmartLiteCallback callback) {
		String tlv = "420400"; // tag 0x42, length 0x0004, followed by the 4-byte value in swapped byte order
		int index = ilv.length() - 4;
		tlv = tlv + ByteUtility.swapEndianness(ByteUtility.byteArrayToHexString(ByteUtility.intToByteArray(security_level)));
		StringBuilder result = new StringBuilder(ilv).insert(index, tlv, 0, tlv.length());
		return String.valueOf(adjustLength(result));
	}

	/**
	 * Uses the same "bytes minus 17" rule as adjustLength: an 80-digit string is 40 bytes and
	 * gives 23.
	 */
	protected static int getInnerILVLength(String ilv) {
		int hexlength = ilv.length()/2;
		int inner_hex_length = hexlength - 17; // excluding the 17 bytes of outer framing
		return inner_hex_length;
	}

	/** Rewrites the length fields of the frame to match its current size. */
	private static StringBuilder adjustLength(StringBuilder ilv) {
		// Every TLV insert ends here, because the inserted bytes make the stored lengths stale.
		// Halving the hex length gives bytes, so the string must have even length.
		int ilv_length = ilv.length() / 2;
		// For a 40-byte frame, the outer length is 26 and the inner length is 23.
		byte[] outer_length_byte = ByteUtility.intToByteArray(ilv_length - 14);
		byte[] inner_length_byte = ByteUtility.intToByteArray(ilv_length - 17);
		String outer_length = ByteUtility.byteArrayToHexString(outer_length_byte);
		String outer_complement = ByteUtility.onesComplement(outer_length);
		String inner_length = ByteUtility.byteArrayToHexString(inner_length_byte);
		outer_length = ByteUtility.swapEndianness(outer_length);
		outer_complement = ByteUtility.swapEndianness(outer_complement);
		inner_length = inner_length.substring(4, 8);
		inner_length = ByteUtility.swapEndianness(inner_length);
		// Hex 8..24 take the four-byte outer length and its ones' complement, both swapped;
		// replace mutates the caller's builder.
		StringBuilder ilv_string = ilv.replace(8,24,outer_length+outer_complement);
		// Only the low two bytes of the inner length are kept. Both rewritten ranges end by hex
		// 30, so they never touch the timeout, finger-count or format fields.
		StringBuilder ilv_string_1 = ilv_string.replace(26, 30, inner_length);
		return ilv_string_1;
	}
}
