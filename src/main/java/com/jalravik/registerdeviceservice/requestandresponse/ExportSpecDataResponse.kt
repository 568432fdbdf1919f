/*
 * Holds an export reply whose error and request id both default to null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class ExportSpecDataResponse(
    var error: String? = null,
    var reqId: String? = null
)
