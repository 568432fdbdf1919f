package com.jalravik.registerdeviceservice.models

/**
 * param defaults to null, so callers must distinguish an absent list from an empty one.
 */
data class CustOpts(var param: List<CustomOptionParam>? = null)
