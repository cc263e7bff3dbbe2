/*
 * Drives the running app from a stored voyage into the voyage menu's settings, then to the list of
 * guides to delete. Without the key that the in-app config needs, the list ends on its empty view,
 * and the guide's map file, checked before and after, is still on disk. The shows helper polls for
 * a view, because the list fills in asynchronously.
 */
package com.velbevik.view.fragment.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbevik.AppDriver;
import com.velbevik.AppNavigator;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;
import com.velbevik.action.AppPaths;
import com.velbevik.view.travel.GuideVoyageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings panel of a voyage's menu (mtrip://settings) opens the list of guides to
 * delete. The list comes from the in-app config, which needs a hidden key: it ends empty, with the
 * app's "Nothing here yet", and the guide's data stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CleanDataTest {

    @Test
    public void theDeleteListEndsEmptyWithoutTheHiddenKey() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        VoyageFixture.putVoyage(driver.app(), "settings");
        AppNavigator.openVoyage(driver.front());
        assertNotNull(driver.waitFor(GuideVoyageActivity.class, 10000));
        // The map file of the stored voyage's guide must exist first, so the later check proves it
        // survived and did not merely stay absent.
        File map = new File(AppPaths.getInstance(driver.app()).getMapPath("buenos_aires_buenos_aires"));
        assertTrue(map.exists());

        assertTrue(driver.click("App settings"));
        assertTrue(driver.click("Delete guides and maps"));
        // The empty view appears only after the list's config load has finished and found nothing.
        assertNotNull("the list of guides to delete", shows(driver, "emptyView"));
        assertTrue(map.exists());
        driver.close();
    }

    private static View shows(AppDriver driver, String what) {
        View v = driver.find(what);
        // Up to 20 rounds of settling one second each, about 20 seconds, before it returns null; a
        // view found at once skips the loop.
        for (int i = 0; v == null && i < 20; i++) {
            driver.settle(1000);
            v = driver.find(what);
        }
        return v;
    }
}
