/*
 * Parses one purchase JSON string from the store into its product id and purchase state.
 */
package com.velbevik.inapp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: product id and purchase state (0 = purchased).
 */
public class ProductResult {

    private final String productId;
    private final int status;

    ProductResult(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required, and its absence throws JSONException; a missing purchaseState
        // becomes -1.
        productId = o.getString("productId");
        status = o.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return productId;
    }

    public int getStatus() {
        return status;
    }
}
