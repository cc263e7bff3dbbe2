package org.mapsforge.paint;

/**
 * Implemented by PaintEntry; PaintCache hands these out, or null once disposed.
 */
public interface PaintSettings
{
	/**
	 * Returns the height of the text bounds.
	 */
	int measureHeight(String text);

	/**
	 * Returns the width of the text bounds.
	 */
	int measureWidth(String text);

	void setStrokeWidth(float width);

	/**
	 * Set the paint's text size.
	 * 
	 * @param textSize set the paint's text size.
	 */
	void setTextSize(float textSize);
}
