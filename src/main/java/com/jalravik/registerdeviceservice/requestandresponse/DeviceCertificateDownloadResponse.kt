/*
 * Certificate download result; every field has a default, so a no-argument instance has reqID 0
 * and every other field null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DeviceCertificateDownloadResponse (
  var reqID: Long = 0L,
  var error: String? = null,
  var errorMessage: String? = null,
  var p7Container: String? = null,
  var signature: String? = null,
  var certificate: String ? = null
)
