/*
 * Mutable result holder whose fields are all nullable and default to null, so it can carry either
 * error details or encrypted output.
 */
package com.jalravik.registerdeviceservice.models

import app.device.DeviceInfo2

data class EncryptedDataContainer(
    var errorCode: String? = null,
    var errorInfo: String? = null,
    var encryptedPid: String? = null,
    var signature: String? = null,
    var encryptedHMAC: String? = null,
    var certificateIdentifier: String? = null,
    var sessionKey: String? = null,
    var pidTimeStamp: String? = null,
    var deviceInfo : DeviceInfo2? = null,
    var minutiae:String? = null ,
    var qScore:String?=null
)
