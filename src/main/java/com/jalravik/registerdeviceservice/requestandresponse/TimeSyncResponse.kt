/*
 * Mutable response holder whose fields all have defaults, so an empty instance can be built and
 * filled in afterwards.
 */
package com.jalravik.registerdeviceservice.requestandresponse

/**
 * Unset fields read as reqID 0 or null, never an exception.
 */
data class TimeSyncResponse(var reqID : Long=0,var timeStamp: String? =null,
                            var error: String? = null,
                            var errorMessage: String? = null,
                            var notificationIntervalTime: String? = null,
                            var expiryDate: String? = null,
                            var captureSecurityLevel: String? = null,
                            var signature: String? = null,
                            var certificate: String? = null)
