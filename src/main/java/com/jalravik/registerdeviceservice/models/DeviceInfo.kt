/*
 * Mutable device record in which additional_info is the only nullable field.
 */
package com.jalravik.registerdeviceservice.models

data class DeviceInfo(
    var dc: String, var dpId: String, var mc: String, var mi: String, var rdsId: String,
    var rdsVer: String, var additional_info: AdditionalInfo?
) {
    companion object {
        /**
         * Shared by every instance, and reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var L1ModelIDConst:L1ModelIDConst
    }
}
