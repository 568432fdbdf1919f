// Stands for androidx.appcompat.app.AppCompatActivity (androidx is not reachable here): a plain
// Activity with the members the app calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /**
     * The obfuscated member that ManagementClientActivity.onResume calls. Nothing in the tree shows
     * what it does, so it does nothing here.
     */
    protected void U() {
    }
}
