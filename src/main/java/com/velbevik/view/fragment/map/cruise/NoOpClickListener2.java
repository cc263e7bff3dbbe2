package com.velbevik.view.fragment.map.cruise;

import android.view.View;

/** A singleton {@link View.OnClickListener} that does nothing. */
final class NoOpClickListener2 implements View.OnClickListener {
    /**
     * Shared stateless instance that swallows clicks.
     */
    public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();
    @Override public void onClick(View v) {}
}
