/*
 * Defines a fixed table of numbered error conditions, each constant carrying an integer code and a
 * message for the user, plus a static map from code to constant that is built once when the enum
 * class initializes. Callers read a constant's code and text through the two getters, or turn a
 * raw integer into a constant with errorsByCode.get, which yields null for a number no constant
 * carries. Because some codes are declared twice, the map holds the later declaration for each
 * shared code. A Companion holder and an entries list sit beside the map and offer no lookup of
 * their own.
 */
package com.jalravik.registerdeviceservice.requestandresponse;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Error codes exchanged with the management server and raised locally, each pairing a numeric code
 * with the text shown to the user. Codes are not unique: 200, 210 and 700 each appear twice. The
 * declaration order decides which constant wins in errorsByCode, so moving constants can change what
 * a code resolves to.
 */
public enum ManagementClientErrorCodes {
    /**
     * The message carries an embedded newline, so any display that shows the text verbatim splits
     * it into a token line and a helpdesk line. No other constant uses 7777, so
     * errorsByCode.get(7777) returns this constant.
     */
    HELP_DESK_MESSAGE_TOKEN_MISSING(7777,
            "Token missing in Response.\nPlease contact to support helpdesk team and try after some time."),
    /**
     * Codes are not declared in numeric order: 6 and 13 come first, and 1, 2, 3, 5 and 7 follow
     * further down. Before adding a constant, search every code in the enum, since reusing a
     * number silently redirects errorsByCode to whichever constant is declared last.
     */
    UNABLE_GET_UIDAI(6, "Unable to get UIDAI certificate from server"),
    INVALID_CUSTOMER_ID(13, "Invalid Customer ID"),
    /**
     * Codes 100 to 190 step by ten, and each names one request attribute in its spelled form, such
     * as fType or pidVer. None of these numbers repeats, so lookups for them are unambiguous.
     */
    UNAUTHORIZED_OR_UNCONNECTED_DEVICE(100, "Unauthorized or unconnected device"),
    INVALID_VALUE_FOR_FTYPE(110, "Invalid value for fType"),
    INVALID_VALUE_FOR_FCOUNT(120, "Invalid value for fCount"),
    INVALID_VALUE_FOR_ITYPE(130, "Invalid value for iType"),
    INVALID_VALUE_FOR_ICOUNT(140, "Invalid value for iCount"),
    INVALID_VALUE_FOR_PIDVER(150, "Invalid value for pidVer"),
    INVALID_VALUE_FOR_TIMEOUT(160, "Invalid value for timeout"),
    INVALID_VALUE_FOR_POSH(170, "Invalid value for posh"),
    FACE_MATCHING_IS_NOT_SUPPORTED(180, "Face matching is not supported"),
    INVALID_VALUE_FOR_FORMAT(190, "Invalid value for format"),
    /**
     * Shares code 200 with DEVICE_CODE_ATTRIBUTE_IS_MISSING_IN_REQUEST_STATUS, which is declared
     * later. A lookup of 200 in errorsByCode therefore returns that constant, not this one.
     */
    INVALID_DEMO_STRUCTURE(200, "Invalid Demo structure"),
    /**
     * UIDAICERTIFICATE_READING_PROBLEM, declared later, also uses 210, so errorsByCode.get(210)
     * never returns this constant. Code that holds this constant directly still gets 210 and the
     * protobuf message from the getters.
     */
    PROTOBUF_FORMAT_NOT_SUPPORTED(210, "Protobuf format not supported"),
    /**
     * A later CSR constant also uses 700, so turning this constant into its number and back
     * through errorsByCode does not round-trip: the lookup yields the CSR constant instead.
     */
    CAPTURE_TIMED_OUT(700, "Capture timed out"),
    /**
     * Codes 710 to 770 sit apart from the 701 to 704 block declared much later, so the 700s are
     * spread over two distant parts of the enum even though only 700 itself collides.
     */
    BEING_USED_BY_ANOTHER_APPLICATION(710, "Being used by another application"),
    DEVICE_NOT_READY(720, "Device not ready"),
    CAPTURE_FAILED(730, "Capture Failed"),
    DEVICE_NEEDS_RE_INITIALIZATION(740, "Device needs to be re-initialized"),
    FINGERPRINTS_NOT_SUPPORTED(750, "RD Service does not support fingerprints"),
    IRIS_NOT_SUPPORTED(760, "RD Service does not support Iris"),
    INVALID_URL(770, "Invalid URL"),
    /**
     * 999 is the only code in the 900s and stays distinct from the 9996 to 10000 run near the end.
     */
    INTERNAL_ERROR(999, "Internal error"),
    /**
     * Codes 1 to 7 describe faults in the request itself, judging by their texts. No constant uses
     * 4, so errorsByCode.get(4) returns null.
     */
    REQUEST_INVALID_XML(1, "Invalid XML format of request"),
    REQUEST_INVALID_REQ_ID_OR_MISSING(2, "Invalid request ID or missing value in request"),
    REQUEST_DEVICE_ID_MISSING(3, "DeviceID attribute is missing in request"),
    REQUEST_DEVICE_ID_INVALID(5, "Invalid format for deviceID in request"),
    UNKNOWN_DEVICE(7,
            "Device is not whitelisted. Please renew RD Service from https://renewal-portal.example/ for auto-whitelisting or contact support helpdesk."),
    /**
     * The static block puts INVALID_DEMO_STRUCTURE under 200 first and then overwrites it with
     * this constant, because values() lists constants in declaration order. This text also matches
     * code 400's text exactly, so the message alone cannot tell the two apart; compare codes
     * instead.
     */
    DEVICE_CODE_ATTRIBUTE_IS_MISSING_IN_REQUEST_STATUS(200, "device code attribute is missing in request"),
    DEVICE_CERTIFICATE_ATTRIBUTE_IS_MISSING_IN_REQUEST(201, "device certificate attribute is missing in request"),
    DEVICE_PROVIDER_CERTIFICATE_IS_MISSING_IN_REQUEST(202, "device provider certificate is missing in request\n"),
    UIDAI_CERTIFICATE_ATTRIBUTE_IS_MISSING_IN_REQUEST(203, "UIDAI certificate attribute is missing in request"),
    UIDAI_PRODUCTION_CERTIFICATE_ATTRIBUTE_IS_MISSING_IN_REQUEST(204,
            "UIDAI Production certificate attribute is missing in request"),
    UIDAI_PREPRODUCTION_CERTIFICATE_ATTRIBUTE_IS_MISSING_IN_REQUEST(205,
            "UIDAI PreProduction certificate attribute is missing in request"),
    UIDAI_STAGING_CERTIFICATE_ATTRIBUTE_IS_MISSING_IN_REQUEST(206,
            "UIDAI Staging certificate attribute is missing in request"),
    HASHDATA_ATTRIBUTE_IS_MISSING_IN_REQUEST(207, "Hashdata attribute is missing in request"),
    DEVICECERTIFICATE_READING_PROBLEM(208, "deviceCertificate reading problem"),
    DEVICEPROVIDERCERTIFICATE_READING_PROBLEM(209, "deviceProviderCertificate reading problem"),
    /**
     * Together with 208 to 213 this forms a consecutive run of certificate reading problems. This
     * constant holds the 210 slot in errorsByCode.
     */
    UIDAICERTIFICATE_READING_PROBLEM(210, "UIDAICertificate reading problem"),
    UIDAIPRODUCTIONCERTIFICATE_READING_PROBLEM(211, "UIDAIProductionCertificate reading problem"),
    UIDAIPREPRODUCTIONCERTIFICATE_READING_PROBLEM(212, "UIDAIPreProductionCertificate reading problem"),
    UIDAISTAGINGCERTIFICATE_READING_PROBLEM(213, "UIDAIStagingCertificate reading problem"),
    /**
     * 214's message gives advice rather than naming the fault, while 215 covers a malformed time
     * value; both numbers are unique.
     */
    ERROR_INVALID_TIME(214, "Please correct your host device time."),
    INVALID_TIME_FORMAT(215, "Invalid Time Format"),
    /**
     * Codes 300 to 303 report registration outcomes, and 400 to 405 the reverse operation, judging
     * by their messages.
     */
    DEVICE_ALREADY_REGISTERED(300, "device already registered"),
    ERROR_UIDAI_REGISTRATION(301, "Error in device registration with UIDAI, please try after some time."),
    COMMUNICATION_ERROR_BETWEEN_MS_UIDAI_SERVER(302, "Communication error between MS  & UIDAI server"),
    ERROR_DE_REGISTERED_FROM_CLIENT(303, "Already deregistered from client or backend."),
    DEVICE_CODE_ATTRIBUTE_IS_MISSING_IN_REQUEST_UNREGISTER(400, "device code attribute is missing in request"),
    INVALID_DEVICE_CODE(401, "invalid device code"),
    DEVICE_ALREADY_UNREGISTERED(402, "Device is already unregistered"),
    UIDAI_DEREGISTRATION_ERROR(403, "UIDAI de-registration error"),
    COMMUNICATION_ERROR_BETWEEN_MS_UIDAI_SERVER_WHILE_DEREGISTRATION(404,
            "Communication error between MS  & UIDAI server while de-registration"),
    DEVICE_NOT_REGISTER_FROM_CLIENT_OR_BACKEND(405, "Device not register from client or backend"),
    /**
     * The 500 block has no 508, so errorsByCode.get(508) returns null even though 507 and 509
     * exist.
     */
    DEVICEPROVIDERCERTIFICATEID_ATTRIBUTE_IS_MISSING_OR_EMPTY_IN_REQUEST(500,
            "DeviceProviderCertificateID attribute is missing or empty in request"),
    INVALID_DEVICE_PROVIDER_CERTIFICATE_ID_IN_REQUEST(501, "Invalid device provider certificate ID in request"),
    /**
     * 502, 503 and 509 share one message, as do 504 and 505. A user therefore sees the same text
     * for distinct faults, and only the code or constant name separates them.
     */
    ERROR_MISSING_OS_VERSION(502, "Please contact Device Support Team."),
    ERROR_OS_VERSION_NOT_SUPPORTED(503, "Please contact Device Support Team."),
    ERROR_MISSING_RD_SERVICE_VERSION(504, "Please use the latest RD service, or contact with support team."),
    ERROR_MISSING_FIRMWARE_VERSION(505, "Please use the latest RD service, or contact with support team."),
    DRIVER_VERSION_UNKNOWN(506, "Driver Version missing or unknown"),
    MC_VERSION_UNKNOWN(507, "Management Client Version missing or unknown"),
    ERROR_MISSING_HOST_VERSION(509, "Please contact Device Support Team."),
    FIRMWARE_MISMATCH(510, "Firmware Version downgraded manually"),
    /**
     * Codes 600 to 603 concern the software type and OS version attributes of a request. The
     * GETVERSION suffix keeps these names distinct from the 502 and 503 constants.
     */
    SOFTWARE_TYPE_ATTRIBUTE_IS_MISSING_OR_EMPTY_IN_REQUEST(600,
            "Software type attribute is missing or empty in request"),
    UNKNOWN_SOFTWARE_TYPE_IN_REQUEST(601, "Unknown software type in request"),
    OSVERSION_ATTRIBUTE_IS_MISSING_OR_EMPTY_IN_REQUEST_GETVERSION(602,
            "OSVersion attribute is missing or empty in request"),
    OS_VERSION_NOT_SUPPORTED_IN_REQUEST_GETVERSION(603, "Invalid OSVersion in request"),
    /**
     * Declared after CAPTURE_TIMED_OUT, so this constant is what errorsByCode returns for 700.
     */
    CSR_ATTRIBUTE_IS_MISSING_OR_EMPTY_IN_REQUEST(700, "CSR attribute is missing or empty in request"),
    /**
     * Codes 701 to 704 continue the CSR group that begins at 700. Because 700 resolves to the CSR
     * constant, every code from 700 to 704 maps into this later group.
     */
    INVALID_CSR_CONTENT_IN_REQUEST(701, "Invalid CSR content in request"),
    DEVICE_PUBLIC_KEY_MISSING_IN_CSR_IN_REQUEST(702, "Device public key missing in CSR in request"),
    DEVICE_IS_NOT_REGISTERED(703, "Device is not registered"),
    CSR_DECRYPTION_ERROR(704, "CSR decryption error"),
    /**
     * Codes 800 to 805 describe certificate and public-key problems in a request.
     * DEVICE_NOT_REGISTERED here and DEVICE_IS_NOT_REGISTERED at 703 are separate constants with
     * nearly identical texts and different codes.
     */
    DEVICE_CERT_MISSING(800, "device certificate attribute is missing or empty in request"),
    DEVICE_PROVIDER_CERT_MISSING(801, "device provider certificate identifier is missing or empty in request"),
    REQUEST_INVALID_DEVICE_CERT(802, "invalid device certificate content in request"),
    REQUEST_DEVICE_PUBKEY_MISSING(803, "device public key is missing in request"),
    REQUEST_DEVICE_PUBKEY_INVALID(804, "device certificate public key is invalid in request"),
    DEVICE_NOT_REGISTERED(805, "device not registered"),
    /**
     * Codes 1001 to 1010 concern header parameters. The pairs 1005 and 1006, 1007 and 1008, and
     * 1009 and 1010 each share one message.
     */
    RDS_VERSION_IS_MISSING_IN_HEADER(1001, "RDS Version parameter in header is missing."),
    RDS_VERSION_VALUE_IS_MISSING_IN_HEADER(1002, "RDS version parameter value in header is invalid/missing"),
    RDS_ID_VALUE_IS_MISSING_IN_HEADER(1003, "RDS ID parameter in header is missing"),
    RDS_ID_PARAMETER_IS_MISSING_IN_HEADER(1004, "RDS ID parameter value in header is missing"),
    AUTHENTICATION_FAILED_STEP_ONE(1005, "Please re-plug the fingerprint device or restart the RD Service."),
    AUTHENTICATION_FAILED_STEP_TWO(1006, "Please re-plug the fingerprint device or restart the RD Service."),
    HOST_ID_IN_HEADER_MISSING(1007, "Please contact Device Support Team."),
    HOST_ID_IN_HEADER_INVALID(1008, "Please contact Device Support Team."),
    TIMESTAMP_IN_HEADER_MISSING(1009, "Invalid or missing value in request"),
    TIMESTAMP_IN_HEADER_INVALID(1010, "Invalid or missing value in request"),
    /**
     * The 91xx codes are declared out of numeric order, with 9108 before 9105 and 9106, and no
     * constant uses 9107. errorsByCode keys them by number regardless of their position.
     */
    ERROR_NFU_MISSING_HOST_MOBILE_MAKE(9101, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_HOST_MOBILE_MODEL(9102, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_HOST_ANDROID_VERSION(9103, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_DEVICE_UPGRADE_FROM(9104, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_FW_UPGRADE_TIME(9108, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_DEVICE_UPGRADE_TO(9105, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_NFU_MISSING_FW_UPGRADE_STATUS(9106, "Please re-plug the fingerprint device or restart the RD Service."),
    /**
     * Codes 9018 down to 9012 are declared in descending order and 9008 follows. No constant uses
     * 9009 to 9011, or 9019 and 9020.
     */
    ERROR_DEVICE_ONHOLD(9018, "We are experiencing heavy load, try after some time."),
    ERROR_DEVICE_DE_WHITELISTED(9017,
            "Device is de-whitelisted due to RD service expiry. Please renew RD Service from https://renewal-portal.example/ for auto-whitelisting"),
    ERROR_DEVICE_TERMINATED(9016, "Your device is terminated; you cannot use this device."),
    ERROR_DEVICE_SUSPENDED(9015, "Device is Suspended. Please contact device support team."),
    ERROR_DEVICE_BLACKLISTED(9014,
            "Device is blacklisted due to repeated failed attempts. Please renew RD Service from https://renewal-portal.example/ for auto-whitelisting or contact support helpdesk."),
    ERROR_GENERATE_SIGNATURE_IDHASH(9013, "Please try after some time or contact Device support team."),
    IDHASH_NOT_VERIFIED(9012, "Invalid request"),
    ERROR_DECRYPT_CSR(9008, "Please try after some time or contact Device support team."),
    /**
     * Negative codes -1 to -3 cannot collide with any positive code, so they stay unambiguous in
     * errorsByCode.
     */
    RECEIVED_ERROR_FROM_SERVER(-1, "Received error from server"),
    RECEIVED_ERROR_FROM_FIRMWARE(-2, "Received error from Firmware"),
    DOWNLOAD_CANCELED(-3, "Download was Canceled"),
    /**
     * Codes 2000 to 2005 and the 2200 and 2300 blocks describe problems in a response, judging by
     * their texts.
     */
    INVALID_XML_FORMAT_OF_RESPONSE(2000, "Invalid XML format of response"),
    ERROR_UPGRADE_ACK_UNKNOWN_DEVICE(2001, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_UPGRADE_ACK_INVALID_UPGRADE_TIME(2002, "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_UPGRADE_ACK_INVALID_UPGRADE_TIMESTAMP(2003,
            "Please re-plug the fingerprint device or restart the RD Service."),
    ERROR_ATTRIBUTE_IS_MISSING(2004, "Error attribute is missing in response"),
    ERROR_ATTRIBUTE_IS_EMPTY(2005, "Error is empty in response"),
    CLIENTACTIONS_IS_MISSING(2200, "ClientActions attribute is missing"),
    CLIENTACTIONS_IS_EMPTY(2201, "ClientActions value is empty"),
    UNKNOWN_CLIENT_ACTION(2202, "Unknown client action"),
    /**
     * Codes 2203 to 2206 repeat the checks of 2300, 2302, 2303 and 2305 for one action value, with
     * the same length limits of 48 and 40 characters.
     */
    DEVICEPROVIDERID_IS_MISSING_ACTION_2(2203, "DeviceProviderID attribute is missing in response for action=0x0002"),
    DEVICEPROVIDERID_INVALID_SIZE_ACTION_2(2204,
            "DeviceproviderID  length is wrong (max is 48 characters) for action=0x0002"),
    DEVICECODE_IS_MISSING_ACTION_2(2205, "DeviceCode attribute is missing in response for action=0x0002"),
    DEVICECODE_INVALID_SIZE_ACTION_2(2206, "DeviceCode length is wrong (max is 40 characters) for action=0x0002"),
    DEVICEPROVIDERID_IS_MISSING(2300, "DeviceProviderID attribute is missing"),
    DEVICEPROVIDERID_IS_EMPTY(2301, "DeviceProviderID value is empty"),
    DEVICEPROVIDERID_INVALID_SIZE(2302, "DeviceproviderID  length is wrong (max is 48 characters)"),
    DEVICECODE_IS_MISSING(2303, "DeviceCode attribute is missing"),
    DEVICECODE_IS_EMPTY(2304, "DeviceCode value is empty"),
    DEVICECODE_INVALID_SIZE(2305, "DeviceCode length is wrong (max is 40 characters)"),
    /**
     * The 1500 to 1901 group is declared after the 2300 block and its numbers are sparse. No
     * constant uses 1502 to 1507, for example, so lookups for those return null.
     */
    RD_VERSION_MISSING(1500, "DallaVanVersion attribute is missing in response"),
    RD_VERSION_EMPTY(1501, "DallaVanVersion is empty in response"),
    FAILURE_VERSION_LIST_SIGNATURE_CHECK1(1508, "Signature check for software versions list failed."),
    GET_DEVICE_PROVIDER_CERT_FAILED(1550, "Get device provider certificate identifier failed."),
    SOFTWARE_DOWNLOAD_FAILED(1552, "Software Download Failed"),
    RESPONSE_SOFT_VERSION_MISSING(1600, "SoftwareVersion attribute is missing in response"),
    RESPONSE_SOFT_VERSION_EMPTY(1601, "SoftwareVersion is empty in response"),
    CHECK_SOFTWARE_SIGNATURE_FAILED(1604, "Software signature check failed"),
    FIRMWARE_INSTALL_FAILED(1605, "Firmware installation failed."),
    DRIVER_INSTALL_FAILED(1606, "Driver installation failed"),
    RD_INSTALL_FAILED(1607, "RD Service installation failed."),
    REQUEST_INVALID_DEVICE_PROVIDER_CERT_ID(1608, "Management Client installation failed."),
    GET_SOFTWARE_TYPE_FAILED_SOFT_DOWNLOAD(1650, "Get software type failed. "),
    CHECK_DEVICE_CERT_VALIDITY_FAILED(1850, "Check device certificate validity failed."),
    CHECK_DEVICE_PROVIDER_CERT_VALIDITY_FAILED(1851, "Check device provider certificate validity failed."),
    RESPONSE_CERT_MISSING1(1900, "All certificates attributes are missing in response"),
    RESPONSE_CERT_EMPTY1(1901, "All certificates are empty in response"),
    /**
     * Codes 9996 to 10000 form a contiguous run, and 10000 is the largest code in the enum.
     */
    MS_CONNECT_FAILED(9996, "Connection with MS Failed"),
    INTERNET_CONNECTION_FAILED(9997, "Device not connected or permission missing."),
    REQUEST_BUILT_FAILED(9998, "Build request failed."),
    SERVER_MS_COMM_FAILED(9999, "Communication with server failed."),
    ERROR_UNKNOWN(10000, "Unknown error. Please contact device support team."),
    /**
     * Codes 2500 to 2511 check the single attributes of a versions list. The constants from 2512
     * on repeat a fixed pattern per update group.
     */
    RDSERVICEVERSION_IS_MISSING(2500, "DallaVanVersion attribute is missing"),
    RDSERVICEVERSION_IS_EMPTY(2501, "DallaVanVersion value is empty"),
    FIRMWAREVERSION_IS_MISSING(2502, "FirmwareVersion attribute is missing "),
    FIRMWAREVERSION_IS_EMPTY(2503, "FirmwareVersion value is empty"),
    DRIVERVERSION_IS_MISSING(2504, "DriverVersion attribute is missing"),
    DRIVERVERSION_IS_EMPTY(2505, "DriverVersion value is empty"),
    MANAGEMENTCLIENTVERSION_IS_MISSING(2506, "ManagementClientVersion attribute is missing"),
    MANAGEMENTCLIENTVERSION_IS_EMPTY(2507, "ManagementClientVersion value is empty"),
    SIGNATURE_VERSION_IS_MISSING(2508, "Signature attribute is missing"),
    SIGNATURE_VERSION_IS_EMPTY(2509, "Signature value is empty"),
    SIGNATURE_VERSION_NOT_BASE64(2510, "The received signature is not Base64 encoded"),
    SIGNATURE_CHECK_VERSION_FAILED(2511, "Signature check for versions list failed"),
    /**
     * Codes 2512 to 2535 repeat six checks (version, description, URL, type, last date, signature)
     * for four update groups in the same order. Check n of group g, both counted from zero, is
     * therefore 2512 + 6g + n. For example, the driver URL check is group 2, check 2: 2512 + 12 +
     * 2 = 2526, which is DD_UPDATE_URL_MISSING.
     */
    RD_UPDATE_VERSION_MISSING(2512,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateVersion is missing or blank"),
    RD_UPDATE_DESC_MISSING(2513,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateDescription is missing or blank"),
    RD_UPDATE_URL_MISSING(2514,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateURL is missing or blank."),
    RD_UPDATE_TYPE_MISSING(2515,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateType is missing , blank or invalid."),
    /**
     * The description names DallaVanUpdateType, not DallaVanUpdateLastDate, as the optional
     * attribute. The matching Firmware, Driver and ManagementClient constants use the same
     * wording.
     */
    RD_UPDATE_LAST_DATE_MISSING(2516,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateType is optional but DallaVanUpdateLastDate is missing, blank or invalid."),
    RD_UPDATE_SIGNATURE_MISSING(2517,
            "Problem in DallaVanUpdate Parameter Group. Attribute DallaVanUpdateSignature is missing or blank."),
    FU_UPDATE_VERSION_MISSING(2518,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateVersion is missing or blank."),
    FU_UPDATE_DESC_MISSING(2519,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateDescription is missing or blank."),
    FD_UPDATE_URL_MISSING(2520,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateURL is missing or blank."),
    FD_UPDATE_TYPE_MISSING(2521,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateType is missing , blank or invalid."),
    FD_UPDATE_LAST_DATE_MISSING(2522,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateType is optional but FirmwareUpdateLastDate is missing, blank or invalid."),
    FD_UPDATE_SIGNATURE_MISSING(2523,
            "Problem in FirmwareUpdate Parameter Group. Attribute FirmwareUpdateSignature is missing or blank."),
    DU_UPDATE_VERSION_MISSING(2524,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateVersion is missing or blank."),
    DU_UPDATE_DESC_MISSING(2525,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateDescription is missing or blank."),
    DD_UPDATE_URL_MISSING(2526,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateURL is missing or blank"),
    DU_UPDATE_TYPE_MISSING(2527,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateType is missing , blank or invalid."),
    DU_UPDATE_LAST_DATE_MISSING(2528,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateType is optional but DriverUpdateLastDate is missing, blank or invalid."),
    DU_UPDATE_SIGNATURE_MISSING(2529,
            "Problem in DriverUpdate Parameter Group. Attribute DriverUpdateSignature is missing or blank."),
    /**
     * The ManagementClient group is g = 3, so by the same formula it runs from 2512 + 18 = 2530
     * for the version to 2535 for the signature.
     */
    MC_UPDATE_VERSION_MISSING(2530,
            " Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateVersion is missing or blank."),
    MC_UPDATE_DESC_MISSING(2531,
            "Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateDescription is missing or blank"),
    MC_UPDATE_URL_MISSING(2532,
            "Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateURL is missing or blank."),
    MC_UPDATE_TYPE_MISSING(2533,
            "Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateType is missing , blank or invalid."),
    MC_UPDATE_LAST_DATE_MISSING(2534,
            "Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateType is optional but ManagementClientUpdateLastDate is missing, blank or invalid."),
    MC_UPDATE_SIGNATURE_MISSING(2535,
            "Problem in ManagementClientUpdate Parameter Group. Attribute ManagementClientUpdateSignature is missing or blank."),
    /**
     * Codes 2600 to 2612 concern a software binary in a response. Codes 2608 to 2612 report
     * installation failures per component and partly restate 1605 to 1607 under different numbers.
     */
    SOFTWAREVERSION_IS_MISSING(2600, "SoftwareVersion attribute is missing"),
    SOFTWAREVERSION_IS_EMPTY(2601, "SoftwareVersion value is empty"),
    SIGNATURE_SOFTWARE_IS_MISSING(2602, "Signature attribute is missing"),
    SIGNATURE_SOFTWARE_IS_EMPTY(2603, "Signature value is empty"),
    RECEIVE_MULTI_PART_ERROR(2604, "Wrong Received Multi-Part Response"),
    NO_BINARY_RECEIVED(2605, "no file binary in response"),
    SIGNATURE_SOFTWARE_NOT_BASE64(2606, "The received signature is not Base64 encoded"),
    SIGNATURE_CHECK_SOFTWARE_FAILED(2607, "Signature check for Software failed"),
    FIRMWARE_INSTALLATION_FAILED(2608, "Firmware installation failed"),
    /**
     * This name breaks the all-capitals pattern of the other constants. Any reference, including a
     * valueOf lookup by name, must match its mixed case exactly, because constant names are
     * case-sensitive.
     */
    DallaVan_INSTALLATION_FAILED(2609, "DallaVan installation failed"),
    DRIVER_INSTALL_FAILS(2610, " Failure in driver installation"),
    RD_INSTALL_FAILS(2611, " Failure in Registered Device Service installation"),
    MC_INSTALL_FAILS(2612, " Failure in Management Client installation"),
    P7CONTAINER_IS_MISSING(2700, "P7Container attribute is missing"),
    P7CONTAINER_IS_EMPTY(2701, "P7Container value is empty"),
    P7CONTAINER_NOT_BASE64(2702, "The received P7Container is not Base64 encoded"),
    /**
     * The texts of 2703 and 2704 match those of 1850 and 1851 apart from the final period, so the
     * code, not the message, shows which check failed.
     */
    CHECK_DEVICE_CERTIFICATE_VALIDITY_FAILED(2703, "Check device certificate validity failed"),
    CHECK_DEVICE_PROVIDER_CERTIFICATE_VALIDITY_FAILED(2704, "Check device provider certificate validity failed"),
    CHECK_UIDAI_CERTIFICATE_VALIDITY_FAILED(2705, "Check UIDAI certificate validity failed"),
    /**
     * Codes 2900 to 2907 cover the three UIDAI certificate variants P, PP and S in the same order:
     * first missing or empty, then Base64 decoding, then validity.
     */
    ALL_UIDAICERTIFICATE_ARE_MISSING(2900, "All uidai certificates attributes are missing in response"),
    ALL_UIDAICERTIFICATE_ARE_EMPTY(2901, "All certificates values are empty in response"),
    UIDAICERTIFICATEP_NOT_BASE64(2902, "The received UIDAICertificateP is not Base64 encoded"),
    UIDAICERTIFICATEPP_NOT_BASE64(2903, "The received UIDAICertificatePP is not Base64 encoded"),
    UIDAICERTIFICATES_NOT_BASE64(2904, "The received UIDAICertificateS is not Base64 encoded"),
    CHECK_UIDAI_CERT_P_VALIDITY_FAILED(2905, "Check UIDAI P certificate validity failed"),
    CHECK_UIDAI_CERT_PP_VALIDITY_FAILED(2906, "Check UIDAI PP certificate validity failed"),
    CHECK_UIDAI_CERT_S_VALIDITY_FAILED(2907, "Check UIDAI S certificate validity failed."),
    /**
     * These four codes are declared after the 2900 block, out of numeric order. 2550 restates
     * 1550's text without the final period.
     */
    GET_DEVICEPROVIDERCERTID_FAILED(2550, "Get device provider certificate identifier failed"),
    GET_OS_VERSION_FAILED(2551, "Get OS version failed in Soft Version"),
    GET_SOFTWARE_TYPE_FAILED(2650, "Get Software Type failed"),
    GET_OS_VERSION_FAILED_IN_BINARY(2651, "Failure in get OS version in Binary"),
    /**
     * Codes 9000 to 9003 describe a missing or unknown request type or response error.
     */
    REQUEST_TYPE_MISSING(9000, "request type missing"),
    RESPONSE_ERROR_MISSING(9001, "response error missing"),
    REQUEST_TYPE_UNKNOWN(9002, "unknown request type"),
    RESPONSE_UNKNOWN(9003, "unknown response error"),
    /**
     * Codes 9021 to 9026 close the list. The semicolon after ERROR_SIGN_GENERATE ends the
     * constants, so a new constant must go before it with a trailing comma.
     */
    MISSING_SIGN_CERT_PARAM(9021, "Signing certificate parameter missing."),
    MISSING_SIGN_CERT_VALUE(9022, "Signing certificate value is missing."),
    MISSING_BLACK_GREEN__CERT(9023, "Black certificate is missing."),
    MISSING_LIGHT_GREEN__CERT(9024, "Light Green certificate is missing."),
    INVALID_CERT(9025, "certificate is invalid."),
    ERROR_SIGN_GENERATE(9026, "Error in generating signature.");

    /**
     * Enum constants are created before any static field, so the array from values() is complete
     * here, and the entries list wraps it once for the class's lifetime.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * One Companion is built by passing null to the constructor that takes a
     * DefaultConstructorMarker, which delegates to the private no-argument constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Static initializers run in textual order, so this map exists before the static block below
     * fills it. Moving the block above this line would make its put calls throw on a null map and
     * fail class initialization. An enum constructor cannot register itself here instead, because
     * Java forbids enum constructors from reading non-constant static fields. A lookup for an
     * unassigned code such as 4 or 508 returns null.
     */
    public static Map<Integer, ManagementClientErrorCodes> errorsByCode = new HashMap<>();
    /**
     * This code is set once per constant by the constructor. It is not unique across constants,
     * and it can be negative for the local codes -1 to -3.
     */
    private final int errorCode;
    /**
     * The text is returned exactly as declared, so embedded newlines and surrounding spaces reach
     * the user unchanged.
     */
    private final String errorDescription;

    // Index constants by numeric code; a later constant replaces an earlier one with the same code.
    static {
        // For 700, CAPTURE_TIMED_OUT is put first and then replaced by the CSR constant declared
        // after it, which is why the later declaration wins.
        for (ManagementClientErrorCodes code : values()) {
            errorsByCode.put(code.errorCode, code);
        }
    }

    /**
     * The constructor runs once per constant during class initialization and validates neither
     * argument, so a duplicate code or an empty text is accepted silently.
     */
    ManagementClientErrorCodes(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /**
     * This returns the same list on every call, in declaration order, unlike values(), which
     * copies its array each time.
     */
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Compare this number against codes from elsewhere rather than using ordinal(), since
     * declaration order does not follow the codes.
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * The stored text is returned unchanged, for example the two-line message of 7777.
     */
    public final String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Companion holds no state and no methods; in this file it is referenced only by the single
     * Companion field.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored, so passing null, as the static field does, is enough.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
