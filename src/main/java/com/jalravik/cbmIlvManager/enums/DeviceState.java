/*
 * Names four device states, each holding a fixed integer code from 0 to 3 in declaration order,
 * which getStateValue hands back.
 */
package com.jalravik.cbmIlvManager.enums;

/*******************************************************************************
 * [DeviceState] [Inheritance]    [Type]              [Context]   [Methods]
 * DeviceState --> Public Enum --> Device State.
 ******************************************************************************/

public enum DeviceState {
    OPENED(0x00),
    CAPTURING(0x01),
    CLOSED(0x02),
    LOCKED(0x03);

    int state;
    DeviceState(int state){
        this.state = state;
    }

    /**
     * Returns the constructor's code; for example, LOCKED gives 3.
     */
    public int getStateValue(){
        return state;
    }
}
