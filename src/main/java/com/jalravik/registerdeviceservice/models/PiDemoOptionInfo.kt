/*
 * Maps eleven optional strings to attributes of an XML element named Pi, using the same
 * field-targeted Jackson annotations as the Pa and Pfa models.
 */
package com.jalravik.registerdeviceservice.models

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Unlike Pa and Pfa, ms and mv start with preset values, so a default-built instance already
 * carries those two attributes while the other nine stay null until set. Passing null for ms or mv
 * clears the preset.
 */
@JacksonXmlRootElement(localName = "Pi")
data class PiDemoOptionInfo(
    @field:JacksonXmlProperty(isAttribute = true)
    var ms: String? = "P",

    @field:JacksonXmlProperty(isAttribute = true)
    var mv: String? = "100",

    @field:JacksonXmlProperty(isAttribute = true)
    var name: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var lname: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var lmv: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var gender: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var dob: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var dobt: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var age: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var phone: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var email: String? = null,
)
