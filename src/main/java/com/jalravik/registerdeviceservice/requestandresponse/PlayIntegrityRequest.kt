/*
 * Carries an application id, an encrypted token and a nounce, all required.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class PlayIntegrityRequest(
    val applicationId: String,
    val encryptedToken: String,
    val nounce: String
)
