package com.jalravik.cbmIlvManager.enums;

/*******************************************************************************
 * [CommType] [Inheritance]    [Type]              [Context]   [Methods]
 * CommType --> Public Enum --> Communication Type.
 ******************************************************************************/

public enum CommType {
    /**
     * NONE is not handled separately by the command classes. They treat it as USB.
     */
    USB, UART, NONE
}
