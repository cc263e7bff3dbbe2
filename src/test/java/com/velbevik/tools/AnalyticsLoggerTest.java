/*
 * Checks that AnalyticsLogger writes its events to the Android log under the "Analytics" tag. It
 * calls two of its static methods, then searches the log entries that Robolectric's ShadowLog
 * captured for the expected message text.
 */
package com.velbevik.tools;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Analytics events stay on the device, in the log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    /**
     * Walks every captured entry for the tag and returns on the first whose message contains the
     * text, so extra text around it in the message doesn't fail the check.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recordsWhatCallersHandIt() {
        AnalyticsLogger.logActivityView("SplashScreen");
        AnalyticsLogger.logDownloadEvent("map_paris_15", false, true, null, "timeout");
        assertTrue(logged("view: SplashScreen"));
        // The expected text gives the id, both flags and the error in call order; the null
        // argument has no part in what is asserted.
        assertTrue(logged("map_paris_15 success=false cancelled=true error=timeout"));
    }
}
