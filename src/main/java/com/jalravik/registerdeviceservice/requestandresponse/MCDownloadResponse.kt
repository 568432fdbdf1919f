/*
 * Download result with a file path and status flag; every property has a default, so it can be
 * built empty and filled in later.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class MCDownloadResponse(
    var filePath:String? = null,
    var downloadLinkList:List<String>? = null,
    var isDownloadStatus:Boolean = false,
    var isMandatory:Boolean = false,
    var updateLastDate:String? = null,
    var isSafetyNetPass:Boolean = false
)
