/*
 * Writes messages to the Android log at error level, each prefixed with the thread id and the
 * caller's class, method and line. The three public methods produce the same output and differ
 * only in name. All of them are silenced when enabled is false.
 */
package app.util;

import android.util.Log;

import java.util.Locale;

public abstract class FpsLog {
    private static boolean enabled = true;

    private static String formatWithLocation(String msg) {
        try {
            Thread currentThread = Thread.currentThread();
            StackTraceElement[] stackTrace = currentThread.getStackTrace();
            // Index 4 is read as the frame of the code that called the public log method. A
            // shorter trace throws here and falls into the catch.
            StackTraceElement elem = stackTrace[4];
            String className = elem.getClassName();
            // When the name has no dot, lastIndexOf gives -1, so the substring starts at 0 and
            // keeps the whole name.
            String shortClassName = className.substring(className.lastIndexOf(".") + 1);
            return String.format(Locale.US, "[%d] %s.%s(Line:%d)  %s", currentThread.getId(), shortClassName, elem.getMethodName(), elem.getLineNumber(), msg);
        } catch (Exception e) {
            return "[Location Error]  " + msg;
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, formatWithLocation(msg));
        }

    }

    public static void logMessage(String tag, String msg) {
        if (enabled) {
            Log.e(tag, formatWithLocation(msg));
        }

    }

    public static void logReport(String tag, String msg) {
        if (enabled) {
            Log.e(tag, formatWithLocation(msg));
        }

    }
}
