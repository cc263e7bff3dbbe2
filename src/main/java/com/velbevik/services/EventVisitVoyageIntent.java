/*
 * An Intent whose filterEquals first rejects intents lacking this package's ".action.EVR" action.
 * It then treats two intents with the same positive VOYAGE_ID extra as equal, and otherwise falls
 * back to the default Intent comparison.
 */
package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

/**
 * Intent matching that requires the ".action.EVR" action, then matches on a shared positive
 * VOYAGE_ID.
 */
class EventVisitVoyageIntent extends Intent {
    EventVisitVoyageIntent(Context context, Class cls) {
        super(context, cls);
    }

    @Override
    public boolean filterEquals(Intent other) {
        if (other == null) {
            return false;
        }
        // A differing action rejects at once, before the voyage id is compared.
        if (getComponent() != null && !(getComponent().getPackageName() + ".action.EVR").equalsIgnoreCase(other.getAction())) {
            return false;
        }

        int idMtrip = other.getIntExtra("VOYAGE_ID", -1);
        // A missing extra reads as -1, so two intents that both lack VOYAGE_ID do not match here.
        // For example, ids 7 and 7 match, while 0 and 0 fall through to the default comparison.
        if (idMtrip > 0 && idMtrip == getIntExtra("VOYAGE_ID", -1)) {
            return true;
        }

        return super.filterEquals(other);
    }
}
