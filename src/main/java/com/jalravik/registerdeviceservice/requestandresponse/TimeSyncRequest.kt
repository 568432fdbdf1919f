/*
 * Immutable request value pairing a url with a device id string.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class TimeSyncRequest(val url: String, val deviceIdValue: String)
