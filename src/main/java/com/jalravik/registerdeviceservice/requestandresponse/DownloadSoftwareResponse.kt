/*
 * Reports a download result; the success flag starts false and every other field starts null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DownloadSoftwareResponse(

    var errorCode:String?=null,
    var errorMessage:String?=null,
    var isDownloadStatus: Boolean = false,
    var filePath:String?=null
)
