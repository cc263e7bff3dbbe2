// Stand-in for the store's in-app billing service interface (AIDL): the calls the app's billing
// helper makes.
package com.android.vending.billing;

import android.os.Bundle;

/**
 * Unlike the AIDL interface, no method here declares RemoteException.
 */
public interface IInAppBillingService {

    /** 0 when billing of the type is supported. */
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST / INAPP_PURCHASE_DATA_LIST of the owned products. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** RESPONSE_CODE and, when 0, BUY_INTENT (a PendingIntent) to buy the product. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);
}
