/*
 * Lists device models, each with an integer code: Unknown carries -1 and the others count up from
 * 0 in declaration order.
 */
package com.jalravik.cbmIlvManager.enums;

/*******************************************************************************
 * [DeviceType] [Inheritance]    [Type]              [Context]   [Methods]
 * DeviceType --> Public Enum --> Device Type.
 ******************************************************************************/

public enum DeviceType {
    Unknown(-1), CBM_E2(0x00), CBM_E3(0x01), CBM_E4(0x02);

    private int value;

    DeviceType(int value) {
        this.value = value;
    }

    /**
     * Returns the stored code; for example, CBM_E4 yields 2.
     */
    public int getDeviceType() {
        return value;
    }
}
