/*
 * Wraps an optional list of ParamInfo entries, which is null by default.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class MNTCLTParameters(
       var customOptionParamList: List<ParamInfo>? = null
) {
}
