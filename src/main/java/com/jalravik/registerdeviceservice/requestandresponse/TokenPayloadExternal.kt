package com.jalravik.registerdeviceservice.requestandresponse

/**
 * The decoded Play Integrity token: the request it answers and the verdicts on the app, the device
 * and the account.
 */
data class TokenPayloadExternal (

  var requestDetails : RequestDetails,
  var appIntegrity : AppIntegrity,
  var deviceIntegrity : DeviceIntegrity,
  var accountDetails : AccountDetails

)
