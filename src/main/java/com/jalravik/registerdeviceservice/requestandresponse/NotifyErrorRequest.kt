/*
 * Carries an error report as strings: url, device identity, request type, response error, attempt
 * count, comment and fWUpgrade times.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class NotifyErrorRequest(
    val url: String,
    var deviceIdValue: String? = null,
    val serialNumber: String,
    val partNumber: String,
    val requestType :String,
    val responseError:String,
    val attemptsNumber: String,
    val errorComment: String,
    var fWUpgradeStartTime: String,
    var fWUpgradeEndTime: String,
    var fWUpgradeTime: String,
)
