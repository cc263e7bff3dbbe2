/*
 * Wraps an IInAppBillingService connection for one-time ("inapp") products. ensureSetup must
 * succeed first, because queryInventory and launchPurchaseFlow both read the service field it
 * sets; dispose clears that field and blocks any further setup. A purchase takes two phases.
 * launchPurchaseFlow either answers the listener at once or starts the store's screen and keeps
 * the listener. The caller must then forward the activity result to handleActivityResult, which
 * gives the outcome to that listener once. Outcomes are IabResult values, and purchases are parsed
 * into ProductResult and collected in Inventory.
 */
package com.velbevik.inapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's in-app billing helper: talks to the store's billing service to list the products
 * owned and to buy one.
 */
public class IabHelper {

    /**
     * The non-negative codes come from the store; the negative ones are produced by this helper
     * itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SERVICE_UNAVAILABLE = -1011;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Passed to startIntentSenderForResult and matched again in handleActivityResult; results with
     * any other request code are left to the caller.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    private final Context context;
    /**
     * Null until ensureSetup connects and again after dispose; every method that talks to the
     * store checks it first.
     */
    private IInAppBillingService service;
    private boolean disposed;
    /**
     * Holds the listener of the one purchase in flight, from launchPurchaseFlow until
     * handleActivityResult; a second launch overwrites it.
     */
    private PurchaseListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Connects to the billing service once; throws when it can't be had or has no billing. */
    public void ensureSetup() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed");
        }
        // An existing connection is reused, so repeated calls do nothing. A failed check leaves
        // service null, so a later call tries to connect again.
        if (service == null) {
            IInAppBillingService s = InAppBillingService.connect(context);
            if (s == null || s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP)
                    != BILLING_RESPONSE_RESULT_OK) {
                throw new IllegalStateException("In-app billing is not available");
            }
            service = s;
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /** The products owned; needs ensureSetup first. */
    public Inventory queryInventory() throws JSONException {
        if (service == null) {
            throw new IllegalStateException("IabHelper is not set up");
        }
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        // A missing RESPONSE_CODE falls back to IABHELPER_BAD_RESPONSE, so it counts as a failure
        // and throws.
        if (owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE) != BILLING_RESPONSE_RESULT_OK) {
            throw new IllegalStateException("Purchases could not be read: " + owned.getInt("RESPONSE_CODE"));
        }
        Inventory inventory = new Inventory();
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // No data list gives an empty inventory; a malformed entry makes ProductResult throw
        // JSONException out of this method.
        if (data != null) {
            for (String json : data) {
                inventory.add(new ProductResult(json));
            }
        }
        return inventory;
    }

    /**
     * Starts buying the product; the listener gets the result, at once when the store refuses
     * (an owned product comes with its purchase), else from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String productId, PurchaseListener listener) {
        // Without a connection the listener is answered at once with IABHELPER_SERVICE_UNAVAILABLE
        // and no purchase.
        if (service == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable"), null);
            return;
        }
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE_INAPP, "");
        int response = buy.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            ProductResult owned = null;
            // For a product that is already owned, the inventory is read so the listener gets the
            // existing purchase. The result still carries code 7, so isFailure is true.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                try {
                    owned = queryInventory().getProductDetails(productId);
                } catch (JSONException e) {
                    // Unparsable purchase data turns the code into IABHELPER_BAD_RESPONSE and
                    // leaves owned null.
                    response = IABHELPER_BAD_RESPONSE;
                }
            }
            listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), owned);
            return;
        }
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        try {
            // Stored before the screen starts so that the later result finds it, and cleared again
            // if starting fails so that no stale listener stays behind.
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        }
    }

    /** Handles the result of the purchase screen; false when the request is not the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        // Taken and cleared before any callback, so one purchase is never answered twice. The
        // request code belongs to the helper, so true is returned even when nothing is pending.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, leaving the result code and the purchase
        // data to decide.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // Example: RESULT_OK with code 0 but no INAPP_PURCHASE_DATA reports -1002, while a
            // store code such as 7 is passed through unchanged.
            listener.onPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Purchase failed"), null);
            return true;
        }
        try {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new ProductResult(purchaseData));
        } catch (JSONException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
        }
        return true;
    }

    /** Receives the outcome of launchPurchaseFlow. */
    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, ProductResult productResult);
    }

    /** Listener of inventory queries. */
    public interface QueryInventoryListener {
    }
}
