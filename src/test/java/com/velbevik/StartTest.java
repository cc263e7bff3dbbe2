package com.velbevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velbevik.view.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher reaches the home screen on the bundled sample guide, which shows its tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    @Test
    public void launcherReachesTheHomeScreenWithTheGuideTiles() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        Activity home = AppSession.startToHome(driver, System.out);
        assertTrue("home screen: " + home, home instanceof GuideActivity);
        assertNotNull(driver.find("Museums"));
        assertNotNull(driver.find("Restaurants"));
        assertNotNull(driver.find("Practical info"));
        driver.close();
    }
}
