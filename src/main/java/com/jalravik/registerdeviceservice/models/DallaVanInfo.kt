/*
 * A mutable data holder for a status, info text and a nullable list of InterfaceInfo entries.
 */
package com.jalravik.registerdeviceservice.models

data class DallaVanInfo(
    var status: String?,
    var info: String?,
    var interfaceInfoList: List<InterfaceInfo>?
)
