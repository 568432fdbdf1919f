/*
 * Exposes a model identifier through a static field that is not final, so it can be reassigned at
 * run time.
 */
package com.jalravik.registerdeviceservice.models;

public final class L1ModelIDConst {
    public static final L1ModelIDConst INSTANCE = new L1ModelIDConst();
    public static String MODEL_ID = "CBME3RD";

    private L1ModelIDConst() {
    }

}
