/*
 * Lets a view keep a click listener while its clicks have no effect. Every user can share
 * INSTANCE, since onClick holds and reads no state.
 */
package com.velbevik.view.fragment.map.cruise;

import android.view.View;

/** A singleton {@link View.OnClickListener} that does nothing. */
final class CruiseNoOpClickListener implements View.OnClickListener {
    /**
     * Shared stateless instance that swallows clicks.
     */
    public static final CruiseNoOpClickListener INSTANCE = new CruiseNoOpClickListener();
    @Override public void onClick(View v) {}
}
