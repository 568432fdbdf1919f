/*
 * Immutable input for one download: a file name, the list of links to fetch it from, and three
 * update attributes.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DallaVanDownloadRequest(
    val fileName: String,
    val downloadLinkList: List<String>,
    val isMandatory: Boolean,
    val updateLastDate: String,
    val isSafetyNetPass: Boolean
)
