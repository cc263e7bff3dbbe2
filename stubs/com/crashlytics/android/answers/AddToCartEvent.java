// Stand-in for Crashlytics/Answers (a crash and analytics service): kept in memory, nothing sent.
package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers analytics add-to-cart event: holds the item id.
 */
public class AddToCartEvent {

    private String itemId;

    public AddToCartEvent putItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }
}
