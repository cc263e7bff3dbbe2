/*
 * Plain holder of an item's text, label, enabled and selected flags.
 */
package com.velbevik.model.travel;

public final class ItemFlags {
	public boolean enabled;
	public String text;
	public String label;
	public boolean selected = false;
}
