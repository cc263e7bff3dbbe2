package com.velbevik.view.data;

/**
 * Allows binding arbitrary data to UI
 */
public interface Bindable<T> {
    /**
     * Called when new data is provided
     * @param data new data
     */
    void onItemSelected(T data);

    /**
     * Called when the bound data is cleared
     */
    void onCleared();
}
