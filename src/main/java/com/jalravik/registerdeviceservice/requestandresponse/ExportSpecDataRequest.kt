/*
 * Holds a URL, a device id value and spec data as read-only strings.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class ExportSpecDataRequest(
    val url: String,
    val deviceIdValue: String,
    val specDataValue: String
)
