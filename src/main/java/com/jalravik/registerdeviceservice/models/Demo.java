/*
 * Holds a language string and three option objects, set through the four-argument constructor and
 * read back through getters.
 */
package com.jalravik.registerdeviceservice.models;

public class Demo {
    private String lang;
    private Pa Pa;
    private Pfa Pfa;
    private Pi Pi;

    public Demo() {
    }

    public String getLang() {
        return this.lang;
    }

    public Pa getPaDemoOptionInfo() {
        return this.Pa;
    }

    public Pfa getPfaDemoOptionInfo() {
        return this.Pfa;
    }

    public Pi getPiDemoOptionInfo() {
        return this.Pi;
    }

    /**
     * Arguments arrive in the order lang, Pi, Pa, Pfa, which differs from the field order. The
     * no-argument constructor leaves all four fields null.
     */
    public Demo(String lang, Pi piDemoOption, Pa paDemoOption, Pfa pfaDemoOption) {
        this.lang = lang;
        this.Pi = piDemoOption;
        this.Pa = paDemoOption;
        this.Pfa = pfaDemoOption;
    }
}
