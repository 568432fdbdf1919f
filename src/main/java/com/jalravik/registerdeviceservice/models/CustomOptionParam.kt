/*
 * Name/value pair whose fields both default to null, so either may be absent.
 */
package com.jalravik.registerdeviceservice.models

data class CustomOptionParam(
    var name: String? = null,
    var value: String? = null
)
