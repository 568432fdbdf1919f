/*
 * Read-only record of an app's recognition verdict, package name, version code and certificate
 * SHA-256 digest list.
 */
package com.jalravik.registerdeviceservice.requestandresponse

import java.util.ArrayList

data class AppIntegrity (
  val appRecognitionVerdict: String,
  val certificateSha256Digest: ArrayList<String>,
  val packageName: String,
  val versionCode: String,
)
