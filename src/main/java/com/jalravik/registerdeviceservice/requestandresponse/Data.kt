/*
 * Wraps a single mutable TokenPayloadExternal, adding one level of nesting around it.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class Data (

  var tokenPayloadExternal : TokenPayloadExternal

)
