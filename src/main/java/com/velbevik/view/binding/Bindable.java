/*
 * bind shows one value; unbind releases the views the holder kept.
 */
package com.velbevik.view.binding;

/**
 * A view holder that shows one value and lets go of its views when unbound.
 */
public interface Bindable {
    void bind(Object value);

    void unbind();
}
