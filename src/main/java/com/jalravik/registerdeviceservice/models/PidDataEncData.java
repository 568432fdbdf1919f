/*
 * An immutable pair of a type string and an encoded-data string, and both are required.
 */
package com.jalravik.registerdeviceservice.models;

import kotlin.jvm.internal.Intrinsics;

public final class PidDataEncData {
    private final String encDataValue;
    private final String type;

    /**
     * Each argument is checked for null before anything is assigned, so a null makes construction
     * throw and no half-built instance escapes.
     */
    public PidDataEncData(String type, String encDataValue) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(encDataValue, "encDataValue");
        this.type = type;
        this.encDataValue = encDataValue;
    }

    public final String getEncDataValue() {
        return this.encDataValue;
    }

    public final String getType() {
        return this.type;
    }
}
