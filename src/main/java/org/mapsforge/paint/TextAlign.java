package org.mapsforge.paint;

/**
 * Text alignment.
 */
public enum TextAlign
{
	/**
	 * Names must match Paint.Align constants; PaintEntry maps them with valueOf.
	 */
	CENTER,
	LEFT,
	RIGHT
}
