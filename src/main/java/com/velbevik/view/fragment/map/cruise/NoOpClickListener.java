/*
 * Click listener that does nothing. Attaching it makes a view clickable, so the view consumes
 * clicks without acting on them.
 */
package com.velbevik.view.fragment.map.cruise;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public NoOpClickListener() {}

    @Override
    public final void onClick(View view) {
        // Consumes the click without doing anything.
    }
}
