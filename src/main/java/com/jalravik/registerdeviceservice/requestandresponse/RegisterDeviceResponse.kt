/*
 * Mutable registration reply whose fields all have defaults: reqID is 0 and the strings are null
 * until assigned.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class RegisterDeviceResponse(
    var reqID: Long = 0,
    var error: String? = null,
    var errorMessage: String? = null,
    var deviceProviderId: String? = null,
    var deviceCode: String? = null
)
