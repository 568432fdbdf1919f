/*
 * Holds a Data value plus error and status strings; none may be null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class PlayIntegrityResponse(
    var data: Data,
    var error: String,
    var status: String
)
