// Stand-in for the store's in-app billing service: no store is there, so nothing is owned and
// nothing can be bought (BILLING_UNAVAILABLE). Only a test may mark a product as owned.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class InAppBillingService implements IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> OWNED = new LinkedHashSet<>();

    private InAppBillingService() {
    }

    /** The service as the app would get it once bound. */
    public static IInAppBillingService connect(Context context) {
        return new InAppBillingService();
    }

    /** For tests only: marks the product as bought. */
    public static synchronized void addOwnedProduct(String sku) {
        OWNED.add(sku);
    }

    /** For tests only: forgets every purchase. */
    public static synchronized void clearOwnedProducts() {
        OWNED.clear();
    }

    /**
     * Always 0 here, whatever the version and type, while the store's service answers from what it
     * supports.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /**
     * The continuation token is ignored and no signature list is returned here, unlike the store's
     * service.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String sku : OWNED) {
                skus.add(sku);
                try {
                    data.add(new JSONObject().put("packageName", packageName).put("productId", sku)
                            .put("purchaseState", 0).put("purchaseToken", "test:" + sku).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    /**
     * Never gives BUY_INTENT here, unlike the store's service for a product it can sell.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        synchronized (InAppBillingService.class) {
            bundle.putInt("RESPONSE_CODE", OWNED.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
        }
        return bundle;
    }
}
