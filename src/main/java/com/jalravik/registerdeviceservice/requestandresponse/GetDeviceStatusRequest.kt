/*
 * Mutable request data for a device status call: a required URL plus optional device, certificate,
 * fingerprint, hash and timestamp strings. Data-class equality, hashing and copy cover all twelve
 * primary-constructor properties.
 */
package com.jalravik.registerdeviceservice.requestandresponse

/**
 * Every field except url defaults to null, so callers may set only the values they have and fill
 * the rest later through the var properties.
 */
data class GetDeviceStatusRequest(
    var url: String,
    var deviceIdValue: String?=null,
    var deviceCodeValue: String?=null,
    var deviceCertificateValue: String?=null,
    var deviceProviderCertificateValue: String?=null,
    var deviceUIDAICertificateValue: String?=null,
    var uIDAICertificatePValue: String?=null,
    var uIDAICertificatePPValue: String?=null,
    var uIDAICertificateSValue: String?=null,
    var hostFingerPrint: String?=null,
    var hashDataValue: String?=null,
    var clientTimeStamp: String?=null

) {
    /**
     * Overload for callers that have every value except the timestamp; it requires non-null
     * strings and delegates with clientTimeStamp passed as null, so that field stays null unless
     * assigned afterwards.
     */
    constructor(
        url: String,
        deviceIdValue: String,
        deviceCodeValue: String,
        deviceCertificateValue: String,
        deviceProviderCertificateValue: String,
        deviceUIDAICertificateValue: String,
        UIDAICertificatePValue: String,
        UIDAICertificatePPValue: String,
        UIDAICertificateSValue: String,
        hostFingerPrint: String,
        hashDataValue: String
    ) : this(
        url,
        deviceIdValue,
        deviceCodeValue,
        deviceCertificateValue,
        deviceProviderCertificateValue,
        deviceUIDAICertificateValue,
        UIDAICertificatePValue,
        UIDAICertificatePPValue,
        UIDAICertificateSValue,
        hostFingerPrint,
        hashDataValue,
        null
    ) {
        this.url = url
        this.deviceIdValue = deviceIdValue
        this.deviceCodeValue = deviceCodeValue
        this.deviceCertificateValue = deviceCertificateValue
        this.deviceProviderCertificateValue = deviceProviderCertificateValue
        this.deviceUIDAICertificateValue = deviceUIDAICertificateValue
        this.uIDAICertificatePValue = UIDAICertificatePValue
        this.uIDAICertificatePPValue = UIDAICertificatePPValue
        this.uIDAICertificateSValue = UIDAICertificateSValue
        this.hostFingerPrint = hostFingerPrint
        this.hashDataValue = hashDataValue
    }
}
