/*
 * Robolectric test that opens the browse list from a bare activity, then checks the launched
 * screen, that the caller finishes, and the source and mode left in the shared AppSession
 * singleton.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.session.AppSession;
import com.velbevik.view.browse.GuideBrowserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a browse list records where it was opened from, which the list and detail screens read. */
@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest {

    @Test
    public void browseListKeepsItsSourceInTheSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the source argument is asserted on below; the boolean and the two numbers are not
        // checked.
        AppNavigator.openBrowserList(activity, true, BrowseSource.ADD_TO_MY_TRIP, 12, -1);

        // The shadow records started intents instead of launching them, and returns null if
        // nothing started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideBrowserListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(BrowseSource.ADD_TO_MY_TRIP, AppSession.getInstance().browseSource);
        // The session's guide mode follows from the source.
        assertEquals(GuideBrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP, AppSession.getInstance().getGuideMode());
    }
}
