/*
 * Holds a device status reply whose fields are all mutable with defaults, so Kotlin also generates
 * a no-argument constructor for it.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DeviceStatusResponse(
    var error:String?=null,
    var errorMessage:String?=null,
    var clientActions:String?=null,
    var deviceProviderId:String="",
    var deviceCode:String="",
    var reqID:Long =0,
    var serverTimeStamp:String="",
    var apiRetryAttempts: Int = 0,
    var apiRetryDelay: Long = 0,
    var notifyCycleAttempts: Int = 0,
    var notifyCycleDelay: Long = 0
)
