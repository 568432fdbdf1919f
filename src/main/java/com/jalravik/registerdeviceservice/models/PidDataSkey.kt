/*
 * Pairs a ci string with a skey value, both private and non-null.
 */
package com.jalravik.registerdeviceservice.models

data class PidDataSkey (
    private val  ci:String,
    private val skeyValue: String
)
