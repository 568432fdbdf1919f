/*
 * Pairs five named finger status errors with codes stored as strings that start with a 0x prefix;
 * getFfdErrors returns them unchanged.
 */
package com.jalravik.cbmIlvManager.enums;

/*******************************************************************************
 * [FfdErrors] [Inheritance]    [Type]              [Context]   [Methods]
 * FfdErrors --> Public Enum --> FFD Errors.
 ******************************************************************************/

public enum FfdErrors {
    ILVSTS_FFD("0x22"),
    ILVSTS_MOIST_FINGER("0x23"),
    ILVSTS_MOVED_FINGER("0x24"),
    ILVSTS_SATURED_FINGER("0x25"),
    ILVSTS_INVALID_FINGER("0x26");

    private String value;

    FfdErrors(String value) {
        this.value = value;
    }

    /**
     * The 0x prefix is part of the string, so bare hex text such as "22" does not equal it.
     */
    public String getFfdErrors() {
        return value;
    }
}
