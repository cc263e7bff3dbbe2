package org.mapsforge.paint;

/**
 * Font family used for text.
 */
public enum FontFamily
{
	/**
	 * PaintCache adds hashCode() of these to text paint keys.
	 */
	MTRIP_MAP_POLICE,
	MTRIP_MAP_POLICE_BOLD,
	MTRIP_MAP_POLICE_ITALIC
}
