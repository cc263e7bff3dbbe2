/*
 * Checks the start on the bundled guide: the launcher reaches GuideActivity with its tiles and
 * bottom bar, and the tiles open their screens. Each test launches its own driver and closes it at
 * the end. The second test goes back after each tile, so the next click starts again from the home
 * screen. findWebView searches a dialog's view tree for the web view whose last loaded URL is
 * checked.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserTourListActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.guide.GuideD1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start and the home dashboard, on the bundled sample guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    @Test
    public void launcherReachesTheHomeScreenWithTheGuideTiles() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        // startToHome returns the activity it reached, and the message names that activity when it
        // is some other screen.
        Activity home = AppSession.startToHome(driver, System.out);
        assertTrue("home screen: " + home, home instanceof GuideActivity);
        assertNotNull(driver.find("Museums"));
        assertNotNull(driver.find("Restaurants"));
        assertNotNull(driver.find("Practical info"));
        assertNotNull("the bottom bar", driver.find("myTripRL"));
        driver.close();
    }

    @Test
    public void homeTilesOpenTheirSubjectListAndTheirLink() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);

        assertTrue(driver.click("What's on"));
        // The link opens in a dialog, so the web view is sought in the top dialog's window, not in
        // the home activity.
        WebView web = findWebView(driver.topDialog().getWindow().getDecorView());
        // shadowOf reads the URL that Robolectric recorded as last loaded; no page is fetched.
        assertEquals("https://turismobuenosairesgob.cst.smartvel.com/index.html?lang=en",
                shadowOf(web).getLastLoadedUrl());
        driver.back();

        assertTrue(driver.click("Museums"));
        Activity list = driver.waitFor(GuideBrowserListActivity.class, 10000);
        assertNotNull("the museums list", list);
        driver.back();

        // the tours cell shows the guide's tours; its last cell opens the list of the tours
        assertTrue(driver.click("Tours & activities"));
        assertNotNull(driver.waitFor(GuideD1Activity.class, 10000));
        // The settle after each wait lets the screen's lists fill before their items are sought.
        driver.settle(2000);
        assertNotNull(driver.find("Tango en La Boca"));
        assertTrue(driver.click("More"));
        assertNotNull(driver.waitFor(GuideBrowserTourListActivity.class, 10000));
        driver.settle(2000);
        assertNotNull(driver.find("Paseo por San Telmo"));
        driver.close();
    }

    /**
     * Searches depth first, and the first match wins; returns null when the tree holds no WebView.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
