/*
 * Holds an error, its message and a reqId, all null by default.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class NotifyErrorResponse(
    var error: String? = null,
    var errorMessage: String? = null,
    var reqId: String? = null
)
