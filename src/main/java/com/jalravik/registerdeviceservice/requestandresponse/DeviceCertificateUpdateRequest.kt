/*
 * Immutable update request: target url, device id, device certificate and provider certificate id.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class DeviceCertificateUpdateRequest (
  val url: String,
  val deviceId:String,
  val deviceCertificate:String,
  val deviceProviderCertificateId:String,
)
