/*
 * Contract for a view that can redraw itself when asked through refreshView.
 */
package com.velbevik.view.fragment.poi.detail;

public interface Refreshable {

    void refreshView();
}
