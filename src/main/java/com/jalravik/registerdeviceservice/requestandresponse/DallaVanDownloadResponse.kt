/*
 * Mutable result that mirrors the download request's fields. Every property has a default, so an
 * instance can be built empty and filled in step by step, with the flags false and the other
 * fields null until set.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DallaVanDownloadResponse(
    var filePath: String? = null,
    var downloadLinkList: List<String>? = null,
    var isDownloadStatus: Boolean = false,
    var isMandatory: Boolean = false,
    var updateLastDate: String? = null,
    var isSafetyNetPass: Boolean = false
)
