/*
 * Maps each product id to its parsed purchase; IabHelper fills it from the store's purchase list.
 */
package com.velbevik.inapp.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products owned, by product id.
 */
public class Inventory {

    private final Map<String, ProductResult> purchases = new HashMap<>();

    void add(ProductResult purchase) {
        // A later purchase with the same product id replaces the earlier one.
        purchases.put(purchase.getProductId(), purchase);
    }

    /** The purchase of the product, or null when it is not owned. */
    public ProductResult getProductDetails(String productId) {
        return purchases.get(productId);
    }
}
