/*
 * Maps five optional strings to attributes of an XML element named Pfa through Jackson, in the
 * same way as the Pa model.
 */
package com.jalravik.registerdeviceservice.models

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Every value defaults to null, so a no-argument instance starts with all five unset.
 */
@JacksonXmlRootElement(localName = "Pfa")
data class PfaDemoOptionInfo(
    @field:JacksonXmlProperty(isAttribute = true)
    var ms: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var mv: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var av: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var lav: String? = null,

    @field:JacksonXmlProperty(isAttribute = true)
    var lmv: String? = null
)
