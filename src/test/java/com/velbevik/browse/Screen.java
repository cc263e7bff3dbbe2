/*
 * Builds waits on top of AppDriver. Every check here polls and lets the app's background loading
 * run between tries, so a view that is missing at first can still turn up.
 */
package com.velbevik.browse;

import android.view.View;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;

/** Waits for what the person looks for: pages and lists load in the background. */
final class Screen {

    private Screen() {
    }

    /**
     * Starts the app to its home screen, and lets the guide's first content update (which the
     * install starts, and which replaces the places of each subject) run to its end.
     */
    static void home(AppDriver driver) throws Exception {
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // Two minutes of settling lets the first content update finish before any test taps.
        driver.settle(120000);
    }

    /** The view with that text or resource name once it shows (scrolling to it), or null after 30 s. */
    static View await(AppDriver driver, String what) {
        // Polls seek, which scrolls to the view, every 500 ms of settling plus a 200 ms sleep, for
        // up to 30 s. An interrupt is flagged again on the thread so it is not lost.
        long end = System.currentTimeMillis() + 30000;
        View v = driver.seek(what);
        while (v == null && System.currentTimeMillis() < end) {
            driver.settle(500);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            v = driver.seek(what);
        }
        return v;
    }

    /** Whether the view with that resource name comes to show exactly the text (within 30 s). */
    static boolean shows(AppDriver driver, String id, String text) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            View v = driver.find(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
            // The deadline is checked only after a look, so a text that appears at the last moment
            // still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            driver.settle(500);
        }
    }

    /** Taps the view with that text or resource name once it shows. */
    static boolean tap(AppDriver driver, String what) {
        // When the view never shows, false comes back and no click is tried.
        return await(driver, what) != null && driver.click(what);
    }
}
