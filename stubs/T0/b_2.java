/*
 * Stand-in for the Evolute POS SDK's printer class (obfuscated as T0.b_2), which cannot be had.
 * It keeps the streams it is given; n() would ask the POS device for its serial number, which no
 * stand-in can know, so it answers null.
 */
package T0;

import app.util.DeviceSetupBase;

import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    private final OutputStream out;
    private final InputStream in;

    public b_2(DeviceSetupBase setup, OutputStream out, InputStream in) {
        this.out = out;
        this.in = in;
    }

    public String n() {
        return null;
    }
}
