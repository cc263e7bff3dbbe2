/*
 * Drives the app from its home screen into the More tab and checks its panels through AppDriver
 * clicks and lookups by visible text or view id. One test walks Settings, Help and the currency
 * converter in turn, going back to the panel between them and reading the stored currency
 * preference. The other two reach into the driver's activity stack to recreate the front activity
 * or run it through a pause-to-resume cycle. They then count profile header fragments or check
 * that a closed help article stays closed.
 */
package com.velbevik.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.login.ProfileHeaderFragment;
import com.velbevik.tools.AppPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The More tab's panel with its settings, help and currency converter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MorePanelTest {

    @Test
    public void morePanelSettingsHelpAndConverter() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);

        assertTrue(driver.click("More"));
        assertTrue(driver.front() instanceof MorePanelListActivity);
        assertNotNull(driver.seek("Update Content Sync"));

        assertTrue(driver.click("Settings"));
        // USD is the home currency shown before any change is made.
        assertEquals("USD(US$)", text(driver, "homeCurrencyTV"));
        assertTrue(driver.click("previousHomeCurrencyBtn"));
        // The choice is stored in the preferences straight away, before Settings is left.
        assertEquals("EUR", AppPreferences.getInstance(driver.app()).getString("currencyKey"));
        driver.back();

        assertTrue(driver.click("Help"));
        assertTrue(driver.front() instanceof HelpListActivity);
        assertNotNull(driver.find("Updating the guide"));
        driver.back();

        assertTrue(driver.click("Currency Converter"));
        // Typing 5 and then 0 builds the amount digit by digit, giving 50.
        for (String key : new String[] {"number5IV", "number0IV"}) {
            assertTrue(driver.click(key));
        }
        assertEquals("50", text(driver, "searchFieldTV"));
        // 50 of the home currency chosen in the settings (EUR at 0.92) in pesos (1000)
        assertEquals("€", text(driver, "symbolFieldTV"));
        // 50 / 0.92 × 1000 = 54347.826…, shown rounded to two decimals.
        assertEquals("54347.83", text(driver, "convertorResultTV"));
        // an amount stops growing at seven characters
        for (int i = 0; i < 6; i++) {
            driver.click("number9IV");
        }
        assertEquals("5099999", text(driver, "searchFieldTV"));
        driver.close();
    }

    @Test
    public void turningTheScreenKeepsOneProfileHeader() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("More"));
        // the device turns: the panel is built again from its saved state
        List<ActivityController<?>> stack = ReflectionHelpers.getField(driver, "stack");
        // recreate() destroys the activity and rebuilds it from its saved state, as a
        // configuration change does.
        stack.get(stack.size() - 1).recreate();
        int headers = 0;
        for (Fragment f : ((FragmentActivity) driver.front()).getSupportFragmentManager().getFragments()) {
            headers += f instanceof ProfileHeaderFragment ? 1 : 0;
        }
        // Any count other than one fails, whether the header was lost or was restored and then
        // added a second time.
        assertEquals(1, headers);
        driver.close();
    }

    @Test
    public void aSingleHelpArticleClosedStaysClosedOnReturn() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // the guide's help holds one article, which Help opens at once
        TripDao.getInstance(driver.app()).execSql("DELETE FROM ZARTICLE WHERE ZIDMTRIP = 22002");
        assertTrue(driver.click("More"));
        assertTrue(driver.click("Help"));
        assertNotNull(driver.find("Offline use"));
        // Back closes the article while the Help screen stays open without it.
        driver.back();
        assertNull(driver.find("Offline use"));
        // the person leaves the app and comes back to Help
        List<ActivityController<?>> stack = ReflectionHelpers.getField(driver, "stack");
        // Pause, stop, start and resume run the front activity through the callbacks that leaving
        // the app and coming back trigger, without recreating it.
        stack.get(stack.size() - 1).pause().stop().start().resume();
        driver.settle(5000);
        // Returning must not open the single article again.
        assertNull(driver.find("Offline use"));
        driver.close();
    }

    /**
     * Throws if the id finds no view or names a view that is not a TextView.
     */
    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }
}
