/*
 * Opens the coupon list from home and checks its three coupons in list order. It then opens one
 * coupon and taps its Website link: with no site to open, the tap must add no dialog and send no
 * intent out of the app.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The coupon tile lists the guide's coupons and opens one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CouponTest {

    @Test
    public void couponTileListsTheCouponsAndOpensOne() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Coupons"));
        assertNotNull(driver.waitFor(GuideBrowserCouponListActivity.class, 10000));
        assertNotNull(Screen.await(driver, "15% Hostel San Telmo"));
        // names returns rows in list order, so this also pins the order of the coupons.
        assertEquals("[10% en Café Tortoni, 2x1 Museo Histórico, 15% Hostel San Telmo]", BrowseTest.names(driver).toString());

        assertTrue(Screen.tap(driver, "2x1 Museo Histórico"));
        assertNotNull(Screen.await(driver, "Two tickets for the price of one on Wednesdays."));
        // the coupon has no web site: its link does nothing
        int dialogs = driver.dialogs().size();
        assertTrue(Screen.tap(driver, "Website"));
        assertEquals(dialogs, driver.dialogs().size());
        assertEquals(0, driver.outside.size());
        driver.close();
    }
}
