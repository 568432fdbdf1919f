/*
 * Jackson XML model of a Demo element, which holds a lang attribute and optional Pi, Pa and Pfa
 * child elements. The annotated private fields let Jackson fill them through the no-arg
 * constructor, even though the class has no setters.
 */
package com.jalravik.registerdeviceservice.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "Demo")
public class PidDemoOptionInfo {

    /**
     * This field is written as an attribute rather than a child element, for example <Demo
     * lang="...">.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String lang;

    /**
     * The XML element name is Pi, not the Java field name.
     */
    @JacksonXmlProperty(localName = "Pi")
    private PiDemoOptionInfo piDemoOptionInfo;

    @JacksonXmlProperty(localName = "Pa")
    private PaDemoOptionInfo paDemoOptionInfo;

    @JacksonXmlProperty(localName = "Pfa")
    private PfaDemoOptionInfo pfaDemoOptionInfo;

    public PidDemoOptionInfo() {
    }

    public PidDemoOptionInfo(String lang, PiDemoOptionInfo piDemoOptionInfo, PaDemoOptionInfo paDemoOptionInfo, PfaDemoOptionInfo pfaDemoOptionInfo) {
        this.lang = lang;
        this.piDemoOptionInfo = piDemoOptionInfo;
        this.paDemoOptionInfo = paDemoOptionInfo;
        this.pfaDemoOptionInfo = pfaDemoOptionInfo;
    }

    public String getLang() {
        return lang;
    }

    public PaDemoOptionInfo getPaDemoOptionInfo() {
        return paDemoOptionInfo;
    }

    public PfaDemoOptionInfo getPfaDemoOptionInfo() {
        return pfaDemoOptionInfo;
    }

    public PiDemoOptionInfo getPiDemoOptionInfo() {
        return piDemoOptionInfo;
    }
}
