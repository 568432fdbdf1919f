/*
 * Stand-in for the Evolute POS SDK's BLE link (obfuscated as U0.b_2), which cannot be had. No BLE
 * link is made: l() answers false, and the streams stay null.
 */
package U0;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    public b_2(Context context) {
    }

    public boolean l(String address) {
        return false;
    }

    public OutputStream o() {
        return null;
    }

    public InputStream n() {
        return null;
    }
}
