/*
 * Drives fingerprint capture on a sensor reached over USB or UART: it builds hex-encoded ILV
 * command strings, sends them as bytes, and turns hex replies into RDCaptureResponseModel objects,
 * reporting failures, device status codes and finger-placement events through a
 * MorphoSmartLiteCallback. A single shared instance holds the transport choice in commType, and
 * every parser reads it to pick its starting offset: 24 hex characters of USB header, or none for
 * UART. captureL1 dispatches to the USB or UART path. The USB paths need requestPermission to have
 * succeeded first; otherwise they return null without any callback.
 */
package com.jalravik.cbmIlvManager.commands;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.jalravik.cbmIlvManager.enums.CommType;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;
import com.jalravik.cbmIlvManager.model.PidOptionsNative;
import com.jalravik.cbmIlvManager.model.RDCaptureResponseModel;
import com.jalravik.cbmIlvManager.usbdevice.USBHandler;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import java.io.IOException;

/**
 * Kept as a process-wide singleton reached through the two getInstance methods; the private
 * constructor stops other code from creating a second one, so commType and the transport handlers
 * are shared by all callers.
 */
public class MSOCapture {

    private static final int MAX_TIMEOUT_SECONDS = 42948;
    /**
     * Held in a static so every getInstance call returns the same object; both getInstance methods
     * are synchronized on the class, which guards its creation.
     */
    private static MSOCapture mMSOInstance = null;
    /**
     * Written only by the getInstance methods. The no-argument form resets it to null and the
     * byte-array form replaces it, so its value reflects whichever getInstance call came last.
     */
    private byte[] decryptionKeyBytes = null;
    /**
     * Defaults to USB and selects both the transport used by captureL1 and the header offset that
     * every parser skips before reading fields.
     */
    CommType commType =  CommType.USB;
    /**
     * Created once with the singleton, so requestPermission and the later USB capture calls all
     * work through the same handler object.
     */
    private final USBHandler mUSBHandler = new USBHandler();
    private final UARTController mUARTController = new UARTController();

    private MSOCapture() {
    }

    /**
     * Turns an unsolicited device message, one whose first byte after the header is 71, into
     * callbacks. The status byte follows that byte and its 2-byte length, at hex offset 30 for USB
     * and 6 for UART; only status 00 is handled, and anything else is ignored. The event id is the
     * first byte after the status and the event value the fourth, so for USB the id is at
     * characters 32 to 34 and the value at 38 to 40.
     */
    private void asynchronousMessage(String captureAsynchronous, MorphoSmartLiteCallback callback) {
        int start = 0;
        if(commType == CommType.USB){
            start= 30;
        }else {
            start= 6;
        }

        String  eventData  = captureAsynchronous.substring(start+2);

        String response = captureAsynchronous.substring(start, start + 2);

        if (response.equalsIgnoreCase("00")) {

            String eventId = eventData.substring(0,2);

            // Event 40 reports quality: the value byte is read as hex, so 3C gives 60 to
            // onQualityResponse.
            if (eventId.equalsIgnoreCase("40")) {
                String qval = eventData.substring(6,8);
                int quality = Integer.parseInt(qval, 16);
                callback.onQualityResponse(quality);
            }

            // Event 01 carries a placement hint: values 0 to 12 each map to one message, for
            // example 0A is 10 and becomes FINGER_MISPLACED. Any other value, or any event id
            // besides 40 and 01, produces no callback.
            if(eventId.equalsIgnoreCase("01")) {
                String eventValue = eventData.substring(6,8);
                if(Integer.parseInt(eventValue, 16) == 0) {
                    callback.onMessages(MorphoSmartErrors.Messages.NO_FINGER);
                }
                if(Integer.parseInt(eventValue, 16) == 1) {
                    callback.onMessages(MorphoSmartErrors.Messages.MOVE_UP);
                }
                if(Integer.parseInt(eventValue, 16) == 2) {
                    callback.onMessages(MorphoSmartErrors.Messages.MOVE_DOWN);
                }
                if(Integer.parseInt(eventValue, 16) == 3) {
                    callback.onMessages(MorphoSmartErrors.Messages.MOVE_LEFT);
                }
                if(Integer.parseInt(eventValue, 16) == 4) {
                    callback.onMessages(MorphoSmartErrors.Messages.MOVE_RIGHT);

                }
                if(Integer.parseInt(eventValue, 16) == 5) {
                    callback.onMessages(MorphoSmartErrors.Messages.PRESS_HARDER);
                }
                if(Integer.parseInt(eventValue, 16) == 6) {
                    callback.onMessages(MorphoSmartErrors.Messages.LATENT_DETECTED);
                }
                if(Integer.parseInt(eventValue, 16) == 7) {
                    callback.onMessages(MorphoSmartErrors.Messages.REMOVE_FINGER);
                }
                if(Integer.parseInt(eventValue, 16) == 8) {
                    callback.onMessages(MorphoSmartErrors.Messages.FINGER_OK);
                }
                if(Integer.parseInt(eventValue, 16) == 9) {
                    callback.onMessages(MorphoSmartErrors.Messages.FINGER_DETECTED);
                }
                if(Integer.parseInt(eventValue, 16) == 10) {
                    callback.onMessages(MorphoSmartErrors.Messages.FINGER_MISPLACED);
                }
                if(Integer.parseInt(eventValue, 16) == 11) {
                    callback.onMessages(MorphoSmartErrors.Messages.LIVE_OK);
                }
                if(Integer.parseInt(eventValue, 16) == 12) {
                    callback.onMessages(MorphoSmartErrors.Messages.NEXT_FINGER);
                }

            }
        }

    }
    /**
     * Sends the L1 capture command over UART and parses the reply in this class, whereas the USB
     * path gets its model from the handler. Any exception, including a substring out of range on a
     * short reply, ends in onFailure(ERROR) and null. If parseResponsePhase1 sees a finger event
     * it returns an empty, non-null model, and that model is passed back to the caller as the
     * capture result.
     */
    private RDCaptureResponseModel captureL1UART(Context context, final MorphoSmartLiteCallback callback, PidOptionsNative pOptions) {

        try {
            String ILVHex = MSOCommandManager.getInstance().getCaptureL1CmdViaUART(callback, pOptions);

                byte[] ILV =  ByteUtility.hexStringToByteArray(ILVHex);

            // The reply bytes are turned back into a hex string because parseResponsePhase1 and
            // the error parser index hex characters, two per byte.
            String rxCapture = ByteUtility.byteArrayToHexString(mUARTController.bFpsMultiPacketSendReceive(ILV,callback));
            // A null result here means parseResponsePhase1 has already reported an error, so this
            // branch adds no second callback.
            RDCaptureResponseModel captureL1 = parseResponsePhase1(rxCapture, callback);
            if (null != captureL1) {
                return captureL1;
            } else {
                MorphoSmartErrors.Errors errorType=MorphoSmartErrors.Errors.ERROR;
                Log.v("ILV else of captureL1->", errorType.toString());
                Log.v("UART", " else++++++++++");
            }
        }catch (Exception e){
            Log.v("UART"," catch++++++++++"+e);
            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }
        return null;
    }
    /**
     * USB variant of the L1 capture. Without permission it returns null and makes no callback. The
     * handler receives the reply and yields the model; a null model or an IOException is reported
     * as ERROR, while other exception types are not caught here.
     */
    private RDCaptureResponseModel captureL1USB(Context context, final MorphoSmartLiteCallback callback, PidOptionsNative pOptions) {
        try {

            if (mUSBHandler.isPermissionObtained(context)) {

                //ILV command for capture L1 need to be sent
                String ILVHex = MSOCommandManager.getInstance().getCaptureL1CmdViaUSB(callback, pOptions);
                byte[] ILV = ByteUtility.hexStringToByteArray(ILVHex);
                mUSBHandler.send(ILV, context, callback);
                RDCaptureResponseModel captureL1 = mUSBHandler.RDreceiveL1(context);
                if (null != captureL1) {
                    return captureL1;
                } else {
                    MorphoSmartErrors.Errors errorType=MorphoSmartErrors.Errors.ERROR;
                    Log.v("ILV else of captureL1->", errorType.toString());
                    callback.onFailure(errorType);
                }
            }
        } catch (IOException e) {

            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }

        return null;
    }
    /**
     * Lazily creates the singleton, synchronized on the class so two threads cannot each create
     * one. Every call clears decryptionKeyBytes, so a caller that needs a key must call the
     * byte-array overload after this one, not before.
     */
    public static final synchronized MSOCapture getInstance() {

        if (mMSOInstance != null) {
            mMSOInstance.decryptionKeyBytes = null;
            return mMSOInstance;
        }

        mMSOInstance = new MSOCapture();
        return mMSOInstance;
    }
    /**
     * Maps the status byte of a failed capture reply to an error. The reply must start with CC at
     * the transport offset (24 for USB, 0 for UART), otherwise the result is COMMUNICATION_ERROR.
     * The status is read six characters past that offset, after CC and its 2-byte length; for USB
     * that is characters 30 to 32. A reply too short for these reads makes substring throw
     * StringIndexOutOfBoundsException to the caller.
     */
    @SuppressLint("LongLogTag")

    public MorphoSmartErrors.Errors parseRDCaptureErrorResponse(String hexResponse) {
        int start = 0;
        if(commType == CommType.USB){
            start= 24;
        }else {
            start= 0;
        }
        Log.v("parseRDCaptureErrorResponse ",hexResponse);

        if (hexResponse.substring(start, start +2).equalsIgnoreCase("CC")) {
            // Moving start eight characters past the offset leaves the status byte in the two
            // characters just before start and the following byte at start.
            start +=8;
            String hexErrorResponse = hexResponse.substring(start-2, start);
            if (hexErrorResponse.equalsIgnoreCase("FF")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILV_ERROR;
                Log.v("ILV FF ", errorType.toString());
                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B6")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_INVALID_FINGER_NUMBER;
                Log.v("ILV B6 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("C7")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_OPERATION_NOT_SUPPORTED;
                Log.v("ILV C7 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B5")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_INVALID_PID_VERSION;
                Log.v("ILV B5 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B4")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_INVALID_TIMEOUT;
                Log.v("ILV B4 ", errorType.toString());

                return errorType;
            }

            if (hexErrorResponse.equalsIgnoreCase("B3")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_INVALID_POSITION;
                Log.v("ILV B3 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("FA")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILV_ERROR_TIMEOUT;
                Log.v("ILV FA ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B2")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILV_ERROR_CAPTURE_FAILED;
                Log.v("ILV B2 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B8")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.KEY_NOT_FOUND;
                Log.v("ILV B8 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("B0")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_INVALID_CERTIF;
                Log.v("ILV B0 ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("AE")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_REGISTRATION_ERROR;
                Log.v("ILV AE ", errorType.toString());

                return errorType;
            }
            if (hexErrorResponse.equalsIgnoreCase("FE")) {
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_BADPARAMETER;
                Log.v("ILV FE ", errorType.toString());

                return errorType;
            }
            // With status 00 the result comes from the following byte: 00 then 23 gives
            // ILVSTS_MOIST_FINGER, while 00 then any byte other than 22 or 23 gives
            // ILVERR_BADPARAMETER.
            if (hexErrorResponse.equalsIgnoreCase("00")) {
                hexErrorResponse = hexResponse.substring(start, start+2);
                if (hexErrorResponse.equalsIgnoreCase("22")) {
                    MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVSTS_FFD;
                    Log.v("ILV 22 ", errorType.toString());

                    return errorType;
                }

                if (hexErrorResponse.equalsIgnoreCase("23")) {
                    MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVSTS_MOIST_FINGER;
                    Log.v("ILV 23 ", errorType.toString());

                    return errorType;
                }
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.ILVERR_BADPARAMETER;
                Log.v("ILV else of parseRDCaptureErrorResponse ", errorType.toString());
                return errorType;
            }
            else {
                // Any status byte not listed above is reported as COMMUNICATION_ERROR, the same
                // result as a reply that lacks CC.
                MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.COMMUNICATION_ERROR;
                Log.v("ILV else of parseRDCaptureErrorResponse-1", errorType.toString());
                return errorType;
            }
        }
        else {
            MorphoSmartErrors.Errors errorType= MorphoSmartErrors.Errors.COMMUNICATION_ERROR;
            Log.v("ILV else of parseRDCaptureErrorResponse-2", errorType.toString());
            return errorType;
        }

    }
    /**
     * Reads the optional DC, DD and DE blocks in that order, starting from the 2-character tag
     * window start to end. Each block is a tag, a 2-byte length counted in bytes (hence the
     * doubling to hex characters) and the value. A matched block moves the window onto the next
     * tag, while a missing one leaves it in place, so the following tag is tested at the same
     * spot. Fields of absent blocks stay unset in the model passed in, which is also the one
     * returned.
     */
    private RDCaptureResponseModel parseResponse(RDCaptureResponseModel rdCaptureResponseModel, String hexResponse, int start, int end) {
        String tagDC = hexResponse.substring(start, end);
        int rxDCLength;

        if (tagDC.equalsIgnoreCase("DC")) {

            // start now skips the 4-character length field that follows the tag, and the length is
            // read from end to start; for example a length of 16 bytes spans 32 characters of
            // session value.
            start = end + 4;

            rxDCLength = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hexResponse.substring(end, start)));
            rxDCLength = rxDCLength * 2;

            end = start + rxDCLength;
            String session = hexResponse.substring(start, end);
            // Only one trailing 00 byte is dropped from the value; a zero-length value would make
            // this substring throw.
            if (session.substring(session.length() - 2, session.length()).equalsIgnoreCase("00"))
                session = session.substring(0, session.length() - 2);

            rdCaptureResponseModel.setIdSessionKey(session);

            start = end;
            // The DC block is followed by an 8-byte certificate expiration date with no tag or
            // length of its own, read as 16 hex characters.
            end = start + 16;

            String certificateExpirationDate = hexResponse.substring(start, end);
            rdCaptureResponseModel.setCertificateExpirationDate(certificateExpirationDate);

            start = end;
            end = start + 2;
        }

        String tagDD = hexResponse.substring(start, end);

        if (tagDD.equalsIgnoreCase("DD")) {

            start = end + 4;

            // The length is read back from the four characters just skipped, the same field layout
            // as DC.
            end = start + (ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hexResponse.substring(start - 4, start))) * 2);

            String eHMAC = hexResponse.substring(start, end);
            if (eHMAC.substring(eHMAC.length() - 2, eHMAC.length()).equalsIgnoreCase("00"))
                eHMAC = eHMAC.substring(0, eHMAC.length() - 2);

            rdCaptureResponseModel.setEncryptedHMAC(eHMAC);

            start = end;
            end = start + 2;
        }

        String tagDE = hexResponse.substring(start, end);
        //todo: To check whether the function datatype conversion is correct or not.

        if (tagDE.equalsIgnoreCase("DE")) {

            start = end + 4;
            //todo: 4 bytes per spec 2 bytes for card
            String stringPIDLength = hexResponse.substring(start - 4, start);
            //Check for value "ffff"
            if (stringPIDLength.equalsIgnoreCase("ffff")) {
                // When the length field is ffff, the value length is in the next eight characters.
                // start jumps past all twelve; the fifth to tenth characters after the tag are
                // taken as the length, and the last two are not read.
                start = end + 12;
                stringPIDLength = hexResponse.substring(start - 8, start - 2);
                int rxPIDLength = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(stringPIDLength));
                end = start + (rxPIDLength * 2);
                String ePID = hexResponse.substring(start, end);
                if (ePID.substring(ePID.length() - 2, ePID.length()).equalsIgnoreCase("00"))
                    ePID = ePID.substring(0, ePID.length() - 2);

                rdCaptureResponseModel.setEncryptedPID(ePID);
            } else {
                // A length other than ffff is the 2-byte field itself, and the value follows it
                // immediately.
                int rxPIDLength = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hexResponse.substring(start-4, start)));
                end = start + (rxPIDLength * 2);
                String ePID = hexResponse.substring(start, end);
                if (ePID.substring(ePID.length() - 2, ePID.length()).equalsIgnoreCase("00"))
                    ePID = ePID.substring(0, ePID.length() - 2);

                rdCaptureResponseModel.setEncryptedPID(ePID);
            }

        }

        return rdCaptureResponseModel;

    }
    /**
     * Parses a capture reply into a model or routes it elsewhere. A reply with CC at the transport
     * offset and two 00 status bytes is parsed; when the length field is ffff, the status bytes
     * are looked for after a 4-byte length instead. Any other CC reply, and any reply that is
     * neither CC nor 71, goes to onRDCaptureError and null is returned. A 71 reply is a finger
     * event: it is handed to asynchronousMessage and an empty model is returned, so callers
     * receive a non-null model with no capture data.
     */
    @SuppressLint("SuspiciousIndentation")
    public RDCaptureResponseModel parseResponsePhase1(String hexResponse, MorphoSmartLiteCallback callback) {

        RDCaptureResponseModel rdCaptureResponseModel = new RDCaptureResponseModel();
        int start = 0;
        int end = 0;
        int rxMinutiaeLength;

        if(commType == CommType.USB){
            start= 24;
        }else {
            start= 0;
        }

        end = start + 2;

        if (hexResponse.substring(start, end).equalsIgnoreCase("CC")) {


            // Skipping the 2-byte length puts start on the first status byte; for USB that is
            // characters 30 to 32, with the second status byte at 32 to 34.
            start = end + 4;

            end = start + 2;
            //todo: Change to user configurable if possible
            if (hexResponse.substring(start, end).equalsIgnoreCase("00")
                    && hexResponse.substring(end, end + 2).equalsIgnoreCase("00")) {

                //todo: reserved tobe used.
                start = end + 4;

                // start has moved past the second status byte and one more byte, so for USB the
                // tag is read from characters 36 to 38.
                end = start + 2;

                String tagE0 = hexResponse.substring(start, end);

                // E0, when present, comes ahead of the DC, DD and DE blocks; its value goes to
                // setRDMinutiaeNumber as hex text, and start is moved past it before parseResponse
                // runs. Without E0 the same window is passed on, so a DC tag there is still found.
                if (tagE0.equalsIgnoreCase("E0")) {

                    start = end;

                    end = start + 4;

                    rxMinutiaeLength = ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hexResponse.substring(start, end)));

                    // The length is decoded a second time here instead of reusing
                    // rxMinutiaeLength; both give the same byte count, doubled to characters.
                    rdCaptureResponseModel.setRDMinutiaeNumber(hexResponse.substring(end, end + (ByteUtility.hexStringToInt(ByteUtility.swapEndianness(hexResponse.substring(start, end))) * 2)));

                    start = end + (rxMinutiaeLength * 2);

                    end = start + 2;
                    Log.d("RESPONSE","CONTENTS FROM device "+hexResponse);
                    rdCaptureResponseModel = parseResponse(rdCaptureResponseModel, hexResponse, start, end);
                } else {

                    rdCaptureResponseModel = parseResponse(rdCaptureResponseModel, hexResponse, start, end);
                }

                return rdCaptureResponseModel;
            }
            else if(hexResponse.substring(start - 4, start).equalsIgnoreCase("ffff")){

                // Extended-length layout: six more characters separate the "ffff" marker from the
                // two status bytes. Both must be 00, otherwise their error goes to the callback and
                // null is returned.
                int lengthStart = start;
                start = end + 6;
                end = start + 2;
                if (hexResponse.substring(start, end).equalsIgnoreCase("00")) {

                    //todo: reserved tobe used.
                    start = end;
                    end = start + 2;
                    if (hexResponse.substring(start, end).equalsIgnoreCase("00")) {
                        // One reserved byte after the second status byte is skipped, so for USB
                        // the first tag sits at characters 44 to 46. Unlike the short-length
                        // layout, no E0 block is looked for here.
                        start = end + 2;
                        end = start + 2;

                        rdCaptureResponseModel = parseResponse(rdCaptureResponseModel, hexResponse, start, end);

                        return rdCaptureResponseModel;
                    }

                }

                // The error parser reads the status right after the 2-byte length, so the 4-byte
                // length is cut out of what it is given.
                callback.onRDCaptureError(parseRDCaptureErrorResponse(hexResponse.substring(0, lengthStart) + hexResponse.substring(lengthStart + 8)));
            }
            else {
                // A CC reply in the short-length layout whose status bytes are not both 00; the
                // error parser reads its status at the same offset.
                callback.onRDCaptureError(parseRDCaptureErrorResponse(hexResponse));
            }
        } else {
            // 71 marks an asynchronous message; asynchronousMessage finds its status at offset 30
            // for USB and 6 for UART, the same layout as a CC reply.
            if (hexResponse.substring(start,end).equalsIgnoreCase("71")) {
                asynchronousMessage(hexResponse,callback); // finger event messages
                return rdCaptureResponseModel;
            }
            else{
                // Neither CC nor 71 at the offset, so the error parser also fails to find CC and
                // reports COMMUNICATION_ERROR.
                callback.onRDCaptureError(parseRDCaptureErrorResponse(hexResponse));
            }
        }

        return null;
    }


    /**
     * Builds the L0 capture request by passing a fixed hex template through ILVModifier, each call
     * taking the string the previous one returned, then sends it over USB and receives with
     * RDreceiveL1. Timeout, finger count, format, PID version, timestamp and service fields are
     * always applied; the rest are added only when their option is non-null and non-empty. The USB
     * path is used whatever commType holds. Without permission it returns null with no callback; a
     * null model or an IOException gives onFailure(ERROR).
     */
    public synchronized RDCaptureResponseModel captureL0H(Context context, final MorphoSmartLiteCallback callback, PidOptionsNative pOptions) {
        String formatStringSecond = "53594E430E00000008FFFFFFCC04001400010034040001000000454E";


        try {
            if (mUSBHandler.isPermissionObtained(context)) {

                String UIDAICertificate_id = "";

                formatStringSecond = ILVModifier.addTimeout(formatStringSecond, pOptions.getTimeout(), callback);
                formatStringSecond = ILVModifier.addNumberOfFingers(formatStringSecond, pOptions.getfCount());

                formatStringSecond = ILVModifier.addPidBlockFormat(formatStringSecond, pOptions.getFormat());
                formatStringSecond = ILVModifier.addPidVersion(formatStringSecond, pOptions.getPidVersion(),callback);

                formatStringSecond = ILVModifier.addOriginTimeStamp(formatStringSecond, pOptions.getTimeStamp(),callback);
                formatStringSecond = ILVModifier.addServiceID(formatStringSecond, pOptions.getServiceId(),callback);
                formatStringSecond = ILVModifier.addServiceVersion(formatStringSecond, pOptions.getServiceVersion(),callback);

                if ((pOptions.getFingersPosition() != null) && (!pOptions.getFingersPosition().isEmpty()) ) {
                    formatStringSecond = ILVModifier.addFingerPosition(formatStringSecond, pOptions.getFingersPosition(),callback);
                }
                if ((pOptions.getWrapperDataHash() != null) && (!pOptions.getWrapperDataHash().isEmpty())) {

                    formatStringSecond = ILVModifier.addWADH(formatStringSecond, pOptions.getWrapperDataHash(),callback);
                }
                if ((pOptions.getDemographicInfo() != null) && (!pOptions.getDemographicInfo().isEmpty())) {

                    formatStringSecond = ILVModifier.addDemographicInfo(formatStringSecond, pOptions.getDemographicInfo(),callback);
                }
                if ((pOptions.getPinValue() != null) && (!pOptions.getPinValue().isEmpty())) {

                    formatStringSecond = ILVModifier.addPinValue(formatStringSecond, pOptions.getPinValue(),callback);

                }
                // The certificate type is matched without regard to case: PP becomes 01, S becomes
                // 02, and any other non-empty text becomes 00, so a value is always sent once the
                // option is set.
                if((pOptions.getUidaiCertificateType() != null) && (!pOptions.getUidaiCertificateType().isEmpty())) {
                    UIDAICertificate_id = pOptions.getUidaiCertificateType();
                    if(UIDAICertificate_id.equalsIgnoreCase("PP")){
                        UIDAICertificate_id = "01";

                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }
                    else if(UIDAICertificate_id.equalsIgnoreCase("S")){
                        UIDAICertificate_id = "02";
                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }
                    else{
                        UIDAICertificate_id = "00";
                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }

                }
                try {
                    // Only an all-digit string is parsed, so signs and spaces cause the field to
                    // be skipped. A digit string too large for an int, such as 99999999999, throws
                    // NumberFormatException, which is caught, and the request is then sent without
                    // the FFD level.
                    if ((pOptions.getFfdSecurityLevel() != null) && (!pOptions.getFfdSecurityLevel().isEmpty()) && (pOptions.getFfdSecurityLevel().matches("[0-9]*"))) {

                        formatStringSecond = ILVModifier.addFFDSecurityLevel(formatStringSecond, Integer.parseInt(pOptions.getFfdSecurityLevel()),callback);
                    }
                } catch (final NumberFormatException e) {
                }

                if ((pOptions.getEncryptedDataPID() != null) && (!pOptions.getEncryptedDataPID().isEmpty())) {

                    formatStringSecond = ILVModifier.addEncryptedDataPID(formatStringSecond, pOptions.getEncryptedDataPID(),callback);

                }

                if ((pOptions.getAntiReplayTimestamp() != null) && (!pOptions.getAntiReplayTimestamp().isEmpty())) {

                    formatStringSecond = ILVModifier.addAntiReplayTimeStamp(formatStringSecond, pOptions.getAntiReplayTimestamp(),callback);
                }
                if ((pOptions.getExportImage() != null) && (!pOptions.getExportImage().isEmpty())) {

                    formatStringSecond = ILVModifier.addExportImage(formatStringSecond, pOptions.getExportImage(),callback);
                }

                // Conversion to bytes happens only after every modifier has run, since the
                // modifiers work on the hex string.
                byte[] ILV =  ByteUtility.hexStringToByteArray(formatStringSecond);
                mUSBHandler.send(ILV, context ,callback);
                RDCaptureResponseModel captureL0 = mUSBHandler.RDreceiveL1(context);
                if (null != captureL0) {
                    return captureL0;
                } else {
                    callback.onFailure(MorphoSmartErrors.Errors.ERROR);
                }
            }
        } catch (IOException e) {

            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }

        return null;
    }
    /**
     * Builds the same request as captureL0H but stops after the certificate type, with no PIN, FFD
     * level, encrypted PID, anti-replay timestamp or export image, and receives with RDreceiveOld
     * instead of RDreceiveL1. Permission and failure handling match captureL0H.
     */
    public synchronized RDCaptureResponseModel captureL0HOld(Context context, final MorphoSmartLiteCallback callback, PidOptionsNative pOptions) {
        String formatStringSecond = "53594E430E00000008FFFFFFCC04001400010034040001000000454E";

        try {
            if (mUSBHandler.isPermissionObtained(context)) {

                String UIDAICertificate_id = "";

                formatStringSecond = ILVModifier.addTimeout(formatStringSecond, pOptions.getTimeout(), callback);
                formatStringSecond = ILVModifier.addNumberOfFingers(formatStringSecond, pOptions.getfCount());

                formatStringSecond = ILVModifier.addPidBlockFormat(formatStringSecond, pOptions.getFormat());
                formatStringSecond = ILVModifier.addPidVersion(formatStringSecond, pOptions.getPidVersion(),callback);

                formatStringSecond = ILVModifier.addOriginTimeStamp(formatStringSecond, pOptions.getTimeStamp(),callback);
                formatStringSecond = ILVModifier.addServiceID(formatStringSecond, pOptions.getServiceId(),callback);
                formatStringSecond = ILVModifier.addServiceVersion(formatStringSecond, pOptions.getServiceVersion(),callback);

                if ((pOptions.getFingersPosition() != null) && (!pOptions.getFingersPosition().isEmpty()) ) {
                    formatStringSecond = ILVModifier.addFingerPosition(formatStringSecond, pOptions.getFingersPosition(),callback);
                }
                if ((pOptions.getWrapperDataHash() != null) && (!pOptions.getWrapperDataHash().isEmpty())) {

                    formatStringSecond = ILVModifier.addWADH(formatStringSecond, pOptions.getWrapperDataHash(),callback);
                }
                if ((pOptions.getDemographicInfo() != null) && (!pOptions.getDemographicInfo().isEmpty())) {

                    formatStringSecond = ILVModifier.addDemographicInfo(formatStringSecond, pOptions.getDemographicInfo(),callback);
                }

                if((pOptions.getUidaiCertificateType() != null) && (!pOptions.getUidaiCertificateType().isEmpty())) {
                    UIDAICertificate_id = pOptions.getUidaiCertificateType();
                    if(UIDAICertificate_id.equalsIgnoreCase("PP")){
                        UIDAICertificate_id = "01";

                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }
                    else if(UIDAICertificate_id.equalsIgnoreCase("S")){
                        UIDAICertificate_id = "02";
                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }
                    else{
                        UIDAICertificate_id = "00";
                        formatStringSecond = ILVModifier.addUIDAICertID(formatStringSecond, UIDAICertificate_id,callback);
                    }

                }


                byte[] ILV =  ByteUtility.hexStringToByteArray(formatStringSecond);
                mUSBHandler.send(ILV, context ,callback);
                RDCaptureResponseModel captureL0 = mUSBHandler.RDreceiveOld(context);
                if (null != captureL0) {
                    return captureL0;
                } else {
                    callback.onFailure(MorphoSmartErrors.Errors.ERROR);
                }
            }
        } catch (IOException e) {

            callback.onFailure(MorphoSmartErrors.Errors.ERROR);
        }

        return null;
    }

    /**
     * Chooses the transport from commType; any value other than USB or UART, null included, falls
     * back to USB. Because it is synchronized on the singleton, it cannot overlap with itself,
     * captureL0H, captureL0HOld or requestPermission.
     */
    @SuppressLint("LongLogTag")
    public synchronized RDCaptureResponseModel captureL1(Context context, final MorphoSmartLiteCallback callback, PidOptionsNative pOptions) {

        if(commType == CommType.USB){
            return captureL1USB(context, callback, pOptions);
        } else   if(commType == CommType.UART){

            return captureL1UART(context, callback, pOptions);

        }

        return captureL1USB(context, callback, pOptions);

    }
    public CommType getCommType() {
        return commType;
    }


    /**
     * Starts the USB permission step through the handler. The USB capture methods check
     * isPermissionObtained and return null without a callback until that check passes.
     */
    public synchronized void requestPermission(MorphoSmartLiteCallback callback, Context context) {
        mUSBHandler.initiate(callback, context);
    }


    /**
     * Takes effect on the next captureL1 and on every parse after it, since each parser reads
     * commType when it runs; captureL0H and captureL0HOld use USB regardless.
     */
    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    /**
     * Creates the singleton if needed and stores the given array reference itself, not a copy, so
     * later changes the caller makes to that array are seen here. A later call to the no-argument
     * getInstance clears it.
     */
    public static final synchronized MSOCapture getInstance(byte[] decryptionKeyBytes) {
        if (mMSOInstance == null) {
            mMSOInstance = new MSOCapture();
        }

        mMSOInstance.decryptionKeyBytes = decryptionKeyBytes;
        return mMSOInstance;
    }

}
