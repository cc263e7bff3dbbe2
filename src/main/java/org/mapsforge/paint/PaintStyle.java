package org.mapsforge.paint;

/**
 * Style for stroking and filling.
 */
public enum PaintStyle
{
	/**
	 * Names must match Paint.Style constants; PaintEntry maps them with valueOf.
	 */
	FILL,
	STROKE
}
