/*
 * Enumerates four device kinds, one of which is NONE.
 */
package com.jalravik.registerdeviceservice.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MSODeviceType {
    L0S,
    L0H,
    L1,
    NONE;

    /**
     * This is built once from values(), so getEntries returns the same list, in declaration order,
     * on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
