/*
 * List overlay with z-order 5 and toggleOnTap false that ignores selection and draws only below
 * the maximum zoom.
 */
package com.velbevik.osm.views.overlay;

final public class ZoomLimitedOverlay<T extends DrawableItemOverlay> extends ItemListOverlay<T> {
    private int minZoom = -1;
    private int maxZoom = -1;

	public ZoomLimitedOverlay() {
		super(-1, 5);
	}
	
	@Override
	protected final boolean isWithinZoom(byte zoom) {
		// Example: with maxZoom 17 it draws at 16 but not at 17; a negative maxZoom draws at every
		// zoom.
		return (maxZoom >= 0) ? zoom < maxZoom : true;
	}
	
	public final void setZoomRange(int min, int max) {
		minZoom = min;
		maxZoom = max;
	}
	/***
	 * Selection is ignored by this overlay.
	 */
	@Override
	public final void setSelectedItem(T t) {
	}

}
