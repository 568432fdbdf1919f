/*
 * Ten private nullable strings. Other code cannot read them by name.
 */
package com.jalravik.registerdeviceservice.models

/**
 * Private constructor properties still feed the generated equals, hashCode, toString and copy.
 */
data class PidDataResponse (
    private val errCode: String?,
    private val errInfo: String?,
    private val fCount: String?,
    private val fType: String?,
    private val iCount: String?,
    private val iType: String?,
    private val pCount: String?,
    private val pType: String?,
    private val nmPoints: String?,
    private val qScore: String?
)
