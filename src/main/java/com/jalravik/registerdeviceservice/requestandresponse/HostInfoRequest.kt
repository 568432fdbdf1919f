/*
 * Carries host phone details and a firmware upgrade's progress, all as strings; identity and
 * version fields are fixed at construction, while status, timing and retry fields stay mutable.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class HostInfoRequest(
    val url: String, val deviceId: String,
    val hostMobileMake: String, val hostMobileModel: String,
    val hostAndroidVersion: String,
    val deviceFWUpgradeFrom: String, val deviceFWUpgradeTo: String,
    var fWUpgradeStatus: String, var errorCode: String, var fWUpgradeTime: String,
    var retryCount: String, var finalFWwithCoherence: String, var rFU1: String,
    var rFU2: String
)
