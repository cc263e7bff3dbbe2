/*
 * Runs the AppSession test class as a console program: main sets two Robolectric properties when
 * they are unset, runs the class through JUnitCore with a text listener on standard output, and
 * exits with 0 on success or 1 on any failure.
 */
package com.velbevik;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Plain main: starts the launcher activity under Robolectric (via JUnit's runner, in-process).
 * Ends with System.exit because Robolectric's "SDK 35 Main Thread" is not a daemon thread, so the
 * JVM (and exec:java, which joins non-daemon threads) would otherwise never finish.
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) {
        // Each property is set only when absent, so a value given with -D on the command line
        // wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (System.getProperty("robolectric.logging") == null) {
            // the app's log (logcat) in a file beside the screenshots
            System.setProperty("robolectric.logging", "target/app-log.txt");
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        Result result = junit.run(AppSession.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
