/*
 * Holds one software-version response as flat mutable properties: a request id, error fields and a
 * server time, then four matching groups of version, description, url, type, last date and
 * signature strings, and finally an overall signature, a retry count and one more string. Every
 * string starts as null and each number starts at zero, so a field that is never set reads as
 * absent.
 */
package com.jalravik.registerdeviceservice.requestandresponse

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; the
 * generated equals, hashCode, toString and copy cover all 31 properties.
 */
data class SoftwareVersionV2Response(
    var reqID: Long = 0,
    var error: String? = null,
    var errorMessage: String? = null,
    var managementServerTime: String? = null,
    var dallaVanUpdateVersion: String? = null,
    var dallaVanUpdateDescription: String? = null,
    var dallaVanUpdateUrl: String? = null,
    var dallaVanUpdateType: String? = null,
    var dallaVanUpdateLastDate: String? = null,
    var dallaVanUpdateSignature: String? = null,
    var firmwareUpdateVersion: String? = null,
    var firmwareUpdateDescription: String? = null,
    var firmwareUpdateUrl: String? = null,
    var firmwareUpdateType: String? = null,
    var firmwareUpdateLastDate: String? = null,
    var firmwareUpdateSignature: String? = null,
    var driverUpdateVersion: String? = null,
    var driverUpdateDescription: String? = null,
    var driverUpdateUrl: String? = null,
    var driverUpdateType: String? = null,
    var driverUpdateLastDate: String? = null,
    var driverUpdateSignature: String? = null,
    var managementClientUpdateVersion: String? = null,
    var managementClientUpdateDescription: String? = null,
    var managementClientUpdateUrl: String? = null,
    var managementClientUpdateType: String? = null,
    var managementClientUpdateLastDate: String? = null,
    var managementClientUpdateSignature: String? = null,
    var signature: String? = null,
    var firmwareRetryAttemptCount: Int = 0,
    var upgradeFWFromRDMC: String? = null,
)
