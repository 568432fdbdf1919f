/*
 * Immutable triple of nonce, requesting package name and timestamp; timestampMillis is a String
 * and needs parsing before use as a number.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class RequestDetails(
    val nonce: String,
    val requestPackageName: String,
    val timestampMillis: String
)
