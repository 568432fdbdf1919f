package com.jalravik.registerdeviceservice;

/** Build constants of the app (the L1 build). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dramevik.l1rdservice";
    public static final String VERSION_NAME = "1.1.5";

    private BuildConfig() {
    }
}
