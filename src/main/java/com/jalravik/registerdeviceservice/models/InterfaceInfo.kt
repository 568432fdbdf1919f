/*
 * Mutable pair of non-null id and path strings.
 */
package com.jalravik.registerdeviceservice.models

data class InterfaceInfo(
    var id: String, var path: String
)
