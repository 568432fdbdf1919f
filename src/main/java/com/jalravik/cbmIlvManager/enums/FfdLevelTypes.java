/*
 * Pairs six named levels with single-digit codes held as strings, running from "0" to "5" in
 * declaration order.
 */
package com.jalravik.cbmIlvManager.enums;

/*******************************************************************************
 * [FfdLevelTypes] [Inheritance]    [Type]              [Context]   [Methods]
 * FfdLevelTypes --> Public Enum --> FFD Level Types.
 * ******************************************************************************/

public enum FfdLevelTypes {
    LOW("0"),
    MEDIUM("1"),
    HIGH("2"),
    INVALID_VALUE("3"),
    CRITICAL("4"),
    RESET("5");

    private String value;

    FfdLevelTypes(String value) {
        this.value = value;
    }

    /**
     * Returns the digit as text; for example, CRITICAL gives "4", so numeric use needs parsing
     * first.
     */
    public String getFfdLevelTypes() {
        return value;
    }
}
