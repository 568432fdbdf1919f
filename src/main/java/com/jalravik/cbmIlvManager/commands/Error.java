/*
 * Holds one shared error code behind a lazily created singleton. Reading it with getError_value
 * clears it to 0, so each code is reported only once.
 */
package com.jalravik.cbmIlvManager.commands;

public class Error {

    int error_value = 0;

    private static Error instance;

    public static Error getInstance() {
        if (instance == null)
            instance = new Error();
        return instance;
    }

    /** Returns the last error value and resets it to 0. */
    public int getError_value() {
        int error_value = this.error_value;
        this.error_value = 0;
        return error_value;
    }

    public void setError_value(int error_value) {
        this.error_value = error_value;
    }

}
