/*
 * Pairs a parameter id with its value; either may be null.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class ParamInfo(var id: String? = null,
                     var value: String? = null)
