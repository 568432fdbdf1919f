/*
 * Holds thirteen optional string values that Jackson's XML module maps to and from attributes of
 * one element named Pa. Every property is a nullable var that defaults to null, so an instance can
 * start empty and be filled in one field at a time.
 */
package com.jalravik.registerdeviceservice.models

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "Pa")
data class PaDemoOptionInfo(
    @field:JacksonXmlProperty(isAttribute = true)
    var ms: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var co: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var house: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var street: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var lm: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var loc: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var vtc: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var subdist: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var dist: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var state: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var country: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var pc: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var po: String? = null,
)
