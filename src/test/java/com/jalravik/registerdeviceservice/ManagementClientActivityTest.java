package com.jalravik.registerdeviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManagementClientActivityTest {
    // The vendor SDK service is not installed here, so binding to it fails as on such a handset
    @Before
    public void noSdkService() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.evolute.service.SDKService");
    }

    // Job 1: start on MAIN; the absent configuration asset gives its error dialog; the version text is bound
    @Test
    public void startOnMainShowsConfigErrorAndVersion() {
        ManagementClientActivity activity = Robolectric.buildActivity(ManagementClientActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        TextView version = activity.findViewById(R.id.version_text);
        assertEquals("Version 1.1.5", version.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("RD Service's security compromised, No longer service available", message.getText().toString());
    }
}
