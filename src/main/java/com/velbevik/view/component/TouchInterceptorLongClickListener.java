/*
 * Turns a long press on any list item into owner.startDragAtDownPosition(), ignoring the item's
 * position and id. The returned flag tells the AdapterView whether the long click was consumed.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.AdapterView;

final class TouchInterceptorLongClickListener implements AdapterView.OnItemLongClickListener {
    private final TouchInterceptor owner;

    public TouchInterceptorLongClickListener(TouchInterceptor owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        return owner.startDragAtDownPosition();
    }

}
