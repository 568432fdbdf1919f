/*
 * Immutable value of four non-null strings, compared and hashed field by field as a data class.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class SoftwareBinaryRequest(val url: String,
                                 val deviceId: String,
                                 val softwareType: String,
                                 val osVersion:String)
