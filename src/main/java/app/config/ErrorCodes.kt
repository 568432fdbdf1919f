/*
 * Defines the capture service's error codes as string constants and looks up each one's message
 * from a fixed map of ManagementClientErrorCodes entries. A single eager instance serves every
 * lookup through getInstance().
 */
package app.config

import com.jalravik.registerdeviceservice.requestandresponse.ManagementClientErrorCodes

/**
 * The capture service's error codes and their messages, taken from the matching
 * ManagementClientErrorCodes entries. ERR_INVALID_VALUE, ERR_USB, ERR_TIMEOUT and ERR_CAPTURE
 * always come with their own message.
 */
class ErrorCodes private constructor() {

    /**
     * getValue throws NoSuchElementException for any code missing from messages. That includes
     * ERR_INVALID_VALUE, ERR_USB, ERR_TIMEOUT and ERR_CAPTURE, so callers must supply those
     * messages themselves.
     */
    fun getMessage(code: String): String = messages.getValue(code).errorDescription

    companion object {
        const val EMPTY_REQUEST_CODE = "1"
        const val ERR_INVALID_VALUE = "2"
        const val ERR_USB = "100"
        const val ERR_FINGER_TYPE = "110"
        const val ERR_FINGER_COUNT = "120"
        const val ERR_PID_VERSION = "150"
        const val ERR_POSH = "170"
        const val ERR_FORMAT = "190"
        const val ERR_DEMO = "200"
        const val ERR_TIMEOUT = "700"
        const val ERR_CAPTURE = "730"
        const val ERR_ENV = "740"
        const val ERR_FIRMWARE = "750"
        const val ERR_EXCEPTION = "999"

        /**
         * Ten of the fourteen codes have an entry. For example, "740" (ERR_ENV) maps to
         * DEVICE_NEEDS_RE_INITIALIZATION and "999" to INTERNAL_ERROR.
         */
        private val messages = mapOf(
            EMPTY_REQUEST_CODE to ManagementClientErrorCodes.REQUEST_INVALID_XML,
            ERR_FINGER_TYPE to ManagementClientErrorCodes.INVALID_VALUE_FOR_FTYPE,
            ERR_FINGER_COUNT to ManagementClientErrorCodes.INVALID_VALUE_FOR_FCOUNT,
            ERR_PID_VERSION to ManagementClientErrorCodes.INVALID_VALUE_FOR_PIDVER,
            ERR_POSH to ManagementClientErrorCodes.INVALID_VALUE_FOR_POSH,
            ERR_FORMAT to ManagementClientErrorCodes.INVALID_VALUE_FOR_FORMAT,
            ERR_DEMO to ManagementClientErrorCodes.INVALID_DEMO_STRUCTURE,
            ERR_ENV to ManagementClientErrorCodes.DEVICE_NEEDS_RE_INITIALIZATION,
            ERR_FIRMWARE to ManagementClientErrorCodes.FINGERPRINTS_NOT_SUPPORTED,
            ERR_EXCEPTION to ManagementClientErrorCodes.INTERNAL_ERROR
        )
        /**
         * Created when the companion object is initialised, after messages, so the single instance
         * can answer at once.
         */
        private val instance = ErrorCodes()

        fun getInstance(): ErrorCodes = instance
    }
}
