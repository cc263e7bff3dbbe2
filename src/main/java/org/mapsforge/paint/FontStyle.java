package org.mapsforge.paint;

/**
 * Font style used for text.
 */
public enum FontStyle
{
	/**
	 * PaintCache adds hashCode() of these to text paint keys; null adds 32326752.
	 */
	BOLD,
	BOLD_ITALIC,
	ITALIC,
	NORMAL
}
