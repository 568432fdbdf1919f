/*
 * Holds device recognition verdicts in an ArrayList whose reference is fixed but whose contents
 * can change.
 */
package com.jalravik.registerdeviceservice.requestandresponse

import java.util.ArrayList

data class DeviceIntegrity (
  val deviceRecognitionVerdict : ArrayList<String>

)
