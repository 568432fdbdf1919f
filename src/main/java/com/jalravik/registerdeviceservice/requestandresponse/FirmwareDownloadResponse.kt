/*
 * Mutable data holder for a firmware download result: path, link list, status flags and deadline.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class FirmwareDownloadResponse(
    var filePath: String? = null,
    var downloadLinkList: List<String>? = null,
    var isDownloadStatus: Boolean = false,
    var isMandatory: Boolean = false,
    var updateLastDate: String? = null
)
