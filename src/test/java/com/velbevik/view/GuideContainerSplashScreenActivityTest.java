/*
 * Launches GuideContainerSplashScreenActivity through Robolectric's full lifecycle and calls
 * onStateChanged directly instead of running a download. It checks the visibility of the download
 * panel and the cancel button. It also checks that clicking cancel finishes the activity with
 * RESULT_CANCELED.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher: the download panel stays hidden until a download runs; cancel leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class GuideContainerSplashScreenActivityTest {

    @Test
    public void startsWithTheDownloadPanelHiddenAndCancelClosesTheApp() {
        // setup() runs create, start and resume, so the views looked up below are the ones laid
        // out for display.
        GuideContainerSplashScreenActivity activity =
                Robolectric.buildActivity(GuideContainerSplashScreenActivity.class).setup().get();
        View panel = activity.findViewById(R.id.mainDlLL);
        View cancel = activity.findViewById(R.id.cancelBtn);
        assertEquals(View.GONE, panel.getVisibility());

        // State 5 is the failed download: the panel goes and the cancel button shows.
        activity.onStateChanged(5);
        // INVISIBLE rather than GONE: after the state change the panel keeps its space in the
        // layout while hidden.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        // isFinishing turns true once finish() has been called; the result code comes from the
        // Robolectric shadow, which records what was passed to setResult.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
