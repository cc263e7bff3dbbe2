/*
 * Adds nothing beyond passing the item to the DrawableItemOverlay constructor.
 */
package com.velbevik.osm.views.overlay;

public abstract class ItemOverlayBase<T extends org.mapsforge.core.model.GeoPoint> extends DrawableItemOverlay<T> {
	public ItemOverlayBase(T item) {
		super(item);
	}
}
