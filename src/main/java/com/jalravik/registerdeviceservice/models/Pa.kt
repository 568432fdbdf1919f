/*
 * Holds thirteen mutable nullable string fields, each defaulting to null, so an instance can be
 * built empty and filled field by field.
 */
package com.jalravik.registerdeviceservice.models

data class Pa(
        var ms: String? = null,
        var co: String? = null,
        var house: String? = null,
        var street: String? = null,
        var lm: String? = null,
        var loc: String? = null,
        var vtc: String? = null,
        var subdist: String? = null,
        var dist: String? = null,
        var state: String? = null,
        var country: String? = null,
        var pc: String? = null,
        var po: String? = null
)
