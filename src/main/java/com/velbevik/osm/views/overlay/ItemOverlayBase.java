package com.velbevik.osm.views.overlay;

/**
 * Adds nothing over DrawableItemOverlay beyond fixing its item type bound.
 */
public abstract class ItemOverlayBase<T extends org.mapsforge.a.a.a_2> extends DrawableItemOverlay<T> {
	public ItemOverlayBase(T item) {
		super(item);
	}
}
