/*
 * Describes a firmware download; the link list and each link in it may be null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class FirmwareDownloadRequest (

    val fileName: String,
    val downloadLinkList: List<String?>?,
    val isMandatory: Boolean,
    val updateLastDate: String,
)
