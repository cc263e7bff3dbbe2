package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the coupon tile lists the guide's coupons and opens one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CouponTest {

    @Test
    public void couponTileListsTheCouponsAndOpensOne() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("Coupons"));
        assertNotNull(driver.waitFor(GuideBrowserCouponListActivity.class, 10000));
        assertEquals("[10% en Café Tortoni, 2x1 Museo Histórico, 15% Hostel San Telmo]", BrowseTest.names(driver).toString());

        assertTrue(driver.click("2x1 Museo Histórico"));
        assertNotNull(driver.find("Two tickets for the price of one on Wednesdays."));
        // the coupon has no web site: its link does nothing
        int dialogs = driver.dialogs().size();
        assertTrue(driver.click("Website"));
        assertEquals(dialogs, driver.dialogs().size());
        assertEquals(0, driver.outside.size());
        driver.close();
    }
}
