/*
 * Holds six private non-null device strings; only additional_info can be read or replaced from
 * outside.
 */
package com.jalravik.registerdeviceservice.models

data class PidDataDeviceInfo (
    private val dc: String,
    private val dpId: String,
    private val mc: String,
    private val mi: String,
    private val rdsId: String,
    private val rdsVer: String,
    var additional_info: AdditionalInfo?
)
