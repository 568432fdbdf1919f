/*
 * Names a file with its optional download links, plus flags and a last-update date.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class MCDownloadRequest(
    val  fileName:String,
    val downloadLinkList: List<String>?,
    val isMandatory:Boolean,
    val updateLastDate:String,
    val isSafetyNetPass:Boolean
)
