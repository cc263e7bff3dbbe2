/*
 * Exercises IabHelper against InAppBillingService, whose owned-product set the test fills and
 * clears. With nothing owned, the inventory lacks guide_full and buying fails with response 3.
 * With guide_full added before the helper is built, the inventory lists it with status 0 and
 * buying reports it as already owned. The fields result and product catch what the purchase
 * callback receives.
 */
package com.velbevik.inapp.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchases through the billing helper: nothing is owned unless the test itself buys it. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private IabResult result;
    private ProductResult product;

    /**
     * Runs after every test, so a product added in one test is not owned in the next.
     */
    @After
    public void clearStore() {
        InAppBillingService.clearOwnedProducts();
    }

    private IabHelper setUpHelper(Activity activity) {
        IabHelper helper = new IabHelper(activity);
        helper.ensureSetup();
        return helper;
    }

    @Test
    public void nothingIsOwnedAndBuyingFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUpHelper(activity);
        assertNull(helper.queryInventory().getProductDetails("guide_full"));

        // The callback's values are read right after the call returns, so the flow is expected to
        // answer before launchPurchaseFlow comes back.
        helper.launchPurchaseFlow(activity, "guide_full", (r, p) -> { result = r; product = p; });
        assertTrue(result.isFailure());
        assertEquals(3, result.getResponse());
        assertNull(product);
        // Results of other requests are left to the activity.
        assertTrue(!helper.handleActivityResult(1, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void productBoughtByTheTestIsOwned() throws Exception {
        // Added before the helper exists, so the first inventory query already sees it.
        InAppBillingService.addOwnedProduct("guide_full");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUpHelper(activity);
        ProductResult owned = helper.queryInventory().getProductDetails("guide_full");
        assertNotNull(owned);
        assertEquals(0, owned.getStatus());

        helper.launchPurchaseFlow(activity, "guide_full", (r, p) -> { result = r; product = p; });
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, result.getResponse());
        assertEquals("guide_full", product.getProductId());
    }
}
