/*
 * An Intent whose filterEquals also matches any intent carrying this app package's ".action.EVR"
 * action, compared case-insensitively, so callers comparing through filterEquals treat such
 * intents as equal.
 */
package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

/**
 * Intent matching that treats any other intent whose action is the package name plus ".action.EVR"
 * as equal.
 */
class EventVisitActionIntent extends Intent {
    EventVisitActionIntent(Context context, Class cls) {
        super(context, cls);
    }

    @Override
    public boolean filterEquals(Intent other) {
        if (other == null) {
            return false;
        }
        // Without a component the check is skipped and the default Intent comparison decides.
        if (getComponent() != null && (getComponent().getPackageName() + ".action.EVR").equalsIgnoreCase(other.getAction())) {
            // Extras, data and component of the other intent are not looked at in this case.
            return true;
        }

        return super.filterEquals(other);
    }
}
