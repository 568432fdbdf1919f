/*
 * Mutable result whose fields all have defaults, so it can start empty (null strings,
 * isBinaryAvailable false) and be filled in later.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class SoftwareBinaryResponse(var error: String? =null,
                                  var softwareVersion: String? = null,
                                  var signature: String? = null,
                                  var binaryPath: String? = null,
                                  var isBinaryAvailable:Boolean = false)
