/*
 * Holds the URL, device id and host fingerprint for a device registration, plus three optional
 * fields. The primary constructor leaves those optional fields null unless given. The
 * three-argument constructor sets them to empty strings, so readers may meet either value.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class RegisterDeviceRequest(
    var url: String,
    var deviceIdValue: String,
    var hostFingerPrint: String,
    var ts: String? = null,
    var pchCertificate: String? = null,
    var idHash: String? = null
) {
    // Leaves the optional fields empty instead of null
    constructor(url: String, deviceIdValue: String, hostFingerPrint: String) :
        this(url, deviceIdValue, hostFingerPrint, "", "", "") {
        this.url = url
        this.deviceIdValue = deviceIdValue
        this.hostFingerPrint = hostFingerPrint
    }
}
