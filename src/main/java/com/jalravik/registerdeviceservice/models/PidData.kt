/*
 * Groups four non-null component objects and a non-null hmac string in read-only properties.
 */
package com.jalravik.registerdeviceservice.models

data class PidData(
    val dataDeviceInfo: PidDataDeviceInfo,
    val dataEncData: PidDataEncData,
    val dataSkey: PidDataSkey,
    val hmac: String,
    val pidDataResponse: PidDataResponse
)
