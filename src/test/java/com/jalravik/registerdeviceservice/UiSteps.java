package com.jalravik.registerdeviceservice;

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

    static void runAndWait(Step step) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(20000);
        }
        ShadowLooper.idleMainLooper();
    }
}
