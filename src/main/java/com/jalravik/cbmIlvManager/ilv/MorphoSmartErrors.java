package com.jalravik.cbmIlvManager.ilv;

/**
 * The outcomes that the library reports to its callbacks. An enum constant's toString() is its
 * name, which ILVManager.ffdErrorCode compares with the FfdErrors names.
 */
public class MorphoSmartErrors {

    public enum Errors {
        COMMUNICATION_ERROR,
        ERROR,
        ILV_ERROR,
        ILV_ERROR_CAPTURE_FAILED,
        ILV_ERROR_TIMEOUT,
        INVALID_TIMEOUT,
        KEY_NOT_FOUND,
        SECU_CERTIFICATE_NOT_EXIST,
        USB_PERMISSION_REQUIRED,
        ILVERR_BADPARAMETER,
        ILVERR_BAD_SIGNATURE,
        ILVERR_CMD_INPROGRESS,
        ILVERR_INVALID_CERTIF,
        ILVERR_INVALID_FINGER_NUMBER,
        ILVERR_INVALID_PID_VERSION,
        ILVERR_INVALID_POSITION,
        ILVERR_INVALID_TIMEOUT,
        ILVERR_INVALID_TIMESTAMP,
        ILVERR_KEY_NOT_FOUND,
        ILVERR_OPERATION_NOT_SUPPORTED,
        ILVERR_REGISTRATION_ERROR,
        ILVERR_SECU_ASN1,
        ILVERR_SECU_BAD_STATE,
        ILVERR_SECU_CERTIF_NOT_EXIST,
        ILVSTS_FFD,
        ILVSTS_MOIST_FINGER,
        ILVSTS_MOVED_FINGER,
        ILVSTS_SATURED_FINGER,
        ILVSTS_INVALID_FINGER
    }

    /** Finger guidance, in the order of the device's guidance codes 0 to 12. */
    public enum Messages {
        NO_FINGER,
        MOVE_UP,
        MOVE_DOWN,
        MOVE_LEFT,
        MOVE_RIGHT,
        PRESS_HARDER,
        LATENT_DETECTED,
        REMOVE_FINGER,
        FINGER_OK,
        FINGER_DETECTED,
        FINGER_MISPLACED,
        LIVE_OK,
        NEXT_FINGER
    }

    public enum Response {
        SUCCESS
    }

    public enum BTError {
        BTD_CONNECTED,
        BTD_DISCONNECTED,
        BTD_ERROR,
        BTD_NOT_FOUND,
        BTD_PairRequest_CANCLE
    }
}
