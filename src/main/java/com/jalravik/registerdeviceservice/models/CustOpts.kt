package com.jalravik.registerdeviceservice.models

/**
 * Param defaults to null, so callers must distinguish an absent list from an empty one.
 */
data class CustOpts(var Param: List<CustomOptionParam>? = null)
