/*
 * Request to download a device certificate, with the url, device id and CSR required. A
 * three-argument call picks the secondary constructor, because Kotlin prefers an overload that
 * needs no default values, so the four optional fields become empty strings rather than null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DeviceCertificateDownloadRequest (
  var url: String,
  var deviceIdValue: String,
  var csr:String,
  var ts:String? =null,
  var pchCertificate:String?=null,
  var idHash:String? =null,
  var certificate:String? =null
) {
  // The optional fields start out empty rather than null here.
  constructor(url: String, deviceIdValue: String, csr: String) : this(url, deviceIdValue, csr, "", "", "", "") {
    this.url = url
    this.deviceIdValue = deviceIdValue
    this.csr = csr
  }
}
