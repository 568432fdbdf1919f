package com.jalravik.registerdeviceservice;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/** Runs a step of the screen, waits for the threads it started (Thread-N), then runs what they posted to the screen. */
final class UiSteps {
    private UiSteps() {
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * The encrypted configuration is absent, so its step does not run: this sets the server's base URL and the
     * pinned certificate as that step sets them for mode P.
     */
    static void configure(Context app, String baseUrl) {
        app.getSharedPreferences("rd_settings", Context.MODE_PRIVATE).edit().putString("baseUrl", baseUrl)
                .putString("certificatePath", "certs/rdmscoin.crt").commit();
    }

    static void runAndWait(Step step) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(20000);
        }
        ShadowLooper.idleMainLooper();
    }
}
