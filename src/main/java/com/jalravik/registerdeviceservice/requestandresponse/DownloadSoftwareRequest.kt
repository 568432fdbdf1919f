/*
 * Bundles a nullable download URL with a file name and download type.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DownloadSoftwareRequest (

    val url: String?,
    val fileName: String,
    val currentDownloadType: String,
)
