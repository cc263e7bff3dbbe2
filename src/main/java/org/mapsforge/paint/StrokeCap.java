package org.mapsforge.paint;

/**
 * Stroke cap used for line endings.
 */
public enum StrokeCap
{
	/**
	 * Names must match Paint.Cap constants; PaintEntry maps them with valueOf.
	 */
	BUTT,
	ROUND,
	SQUARE
}
