/*
 * Wraps a nullable list of CustomOptionParam entries for Jackson XML under the root element
 * CustOpts.
 */
package com.jalravik.registerdeviceservice.models

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * The annotation is set both on the field and on the constructor parameter, so both carry the XML
 * name Param.
 */
@JacksonXmlRootElement(localName = "CustOpts")
data class PidCustomOption(
    @field:JacksonXmlProperty(isAttribute = true, localName = "Param")
    @JacksonXmlProperty(isAttribute = true, localName = "Param")
    var customOptionParamList: List<CustomOptionParam>? = null
)
