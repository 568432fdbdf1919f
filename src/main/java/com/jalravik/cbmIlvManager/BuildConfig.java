package com.jalravik.cbmIlvManager;

/** Build constants of the sensor library. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.jalravik.cbmIlvManager";
}
