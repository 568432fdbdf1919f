/*
 * Groups a version string and env with one PidOption, one Demo and one CustOpts, each read back
 * through its own getter. Nothing is validated or derived.
 */
package com.jalravik.registerdeviceservice.models;

public class PidOptions {
    private CustOpts CustOpts;
    private Demo Demo;
    private PidOption Opts;
    private String env;
    private String ver;

    /**
     * This uses the same "P" default for env as PidOption, while ver and the three nested objects
     * start null.
     */
    public PidOptions() {
        this.env = "P";
    }

    public CustOpts getCustomOption() {
        return this.CustOpts;
    }

    public String getEnv() {
        return this.env;
    }

    public Demo getPidDemoOption() {
        return this.Demo;
    }

    public PidOption getPidOption() {
        return this.Opts;
    }

    public String getVer() {
        return this.ver;
    }

    /**
     * Field names follow their types rather than the parameters: pidOption goes to Opts, pidDemo
     * to Demo and custOpts to CustOpts. An explicit null env replaces the "P" default.
     */
    public PidOptions(String ver, String env, PidOption pidOption, Demo pidDemo, CustOpts custOpts) {
        this.ver = ver;
        this.env = env;
        this.Opts = pidOption;
        this.Demo = pidDemo;
        this.CustOpts = custOpts;
    }
}
