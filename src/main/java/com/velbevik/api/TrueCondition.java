/*
 * Supplies a shared BaseCatalog whose isEnabled always returns true.
 */
package com.velbevik.api;

import com.velbevik.BaseCatalog;

final class TrueCondition implements BaseCatalog {

    static final TrueCondition INSTANCE = new TrueCondition();

    @Override
    public boolean isEnabled() {
        return true;
    }
}
