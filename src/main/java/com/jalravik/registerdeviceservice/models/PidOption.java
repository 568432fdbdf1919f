/*
 * Carries one set of request options (counts, types, format, version, timeout, otp, wadh, env and
 * posh), read back only through getters. Every value is kept as a String, including counts and
 * timeout, and nothing is parsed or validated here.
 */
package com.jalravik.registerdeviceservice.models;

public class PidOption {
    private String env;
    private String fCount;
    private String fType;
    private String format;
    private String iCount;
    private String iType;
    private String otp;
    private String pCount;
    private String pType;
    private String pidVer;
    private String posh;
    private String timeout;
    private String wadh;

    /**
     * Only env gets a default, "P". Every other field stays null, so getters such as getTimeout or
     * getfCount can return null on an instance built this way.
     */
    public PidOption() {
        this.env = "P";
    }

    public String getEnv() {
        return this.env;
    }

    public String getFormat() {
        return this.format;
    }

    public String getOtp() {
        return this.otp;
    }

    public String getPidVer() {
        return this.pidVer;
    }

    public String getPosh() {
        return this.posh;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public String getWadh() {
        return this.wadh;
    }

    /**
     * Getter names keep the lowercase first letter of the field, as in getfCount for fCount.
     */
    public String getfCount() {
        return this.fCount;
    }

    public String getfType() {
        return this.fType;
    }

    public String getiCount() {
        return this.iCount;
    }

    public String getiType() {
        return this.iType;
    }

    public String getpCount() {
        return this.pCount;
    }

    public String getpType() {
        return this.pType;
    }

    /**
     * This takes thirteen String parameters in a fixed order, and two swapped arguments still
     * compile. Passing null for env stores null instead of falling back to the "P" default.
     */
    public PidOption(String fCount, String fType, String iCount, String iType, String pCount, String pType, String format, String pidVer, String timeout, String otp, String wadh, String env, String posh) {
        this.fCount = fCount;
        this.fType = fType;
        this.iCount = iCount;
        this.iType = iType;
        this.pCount = pCount;
        this.pType = pType;
        this.format = format;
        this.pidVer = pidVer;
        this.timeout = timeout;
        this.otp = otp;
        this.wadh = wadh;
        this.env = env;
        this.posh = posh;
    }
}
