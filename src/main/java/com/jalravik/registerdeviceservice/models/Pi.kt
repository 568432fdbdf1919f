/*
 * Holds eleven mutable nullable string fields, where only ms and mv start non-null.
 */
package com.jalravik.registerdeviceservice.models

data class Pi(
        var ms: String? = "P",
        var mv: String? = "100",
        var name: String? = null,
        var lname: String? = null,
        var lmv: String? = null,
        var gender: String? = null,
        var dob: String? = null,
        var dobt: String? = null,
        var age: String? = null,
        var phone: String? = null,
        var email: String? = null
)
