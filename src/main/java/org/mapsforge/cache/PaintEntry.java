/*
 * Wraps one anti-aliased Android Paint, maps the library's own style, cap and alignment enums onto
 * it by constant name, and measures text through PaintSettings. The cache builds each entry with
 * the key it stores it under, and hashCode returns that key.
 */
package org.mapsforge.cache;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.velbevik.tools.FontManager;

import org.mapsforge.paint.PaintSettings;
import org.mapsforge.paint.PaintStyle;
import org.mapsforge.paint.StrokeCap;
import org.mapsforge.paint.TextAlign;

/**
 * Une entrée dans le cache de paints
 * @attribute hash Entry hash
 */
final class PaintEntry implements PaintSettings
{
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int hash;

	/////////////////////////////////////////////////////////////

	PaintEntry(int newKey)
	{
		// Every entry starts with the subhead font at normal weight, and no method here changes
		// the typeface.
		Typeface tf = Typeface.create(FontManager.getSubheadFont(null), Typeface.NORMAL);
		paint.setTypeface(tf);
		hash = newKey;
	}

	/////////////////////////////////////////////////////////////

	public final void setColor(int argb)
	{
		paint.setColor(argb);
	}

	@Override
	public final int measureHeight(String text)
	{
		// Both measurements use the tight bounds of the glyphs actually drawn rather than the
		// font's line height, with a new Rect on each call.
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	@Override
	public final int measureWidth(String text)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public final void setStrokeCap(StrokeCap name)
	{
		// A null cap falls back to ROUND.
		if (name == null)
		{
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		else
		{
			// Maps by constant name: BUTT, ROUND and SQUARE exist in Paint.Cap, as FILL and STROKE
			// do in Paint.Style and CENTER, LEFT and RIGHT in Paint.Align.
			Paint.Cap c = android.graphics.Paint.Cap.valueOf(name.name());
			paint.setStrokeCap(c);
		}
	}

	@Override
	public final void setStrokeWidth(float width)
	{
		paint.setStrokeWidth(width);
	}

	public final void setStyle(PaintStyle style)
	{
		if (style == null)
		{
			paint.setStyle(null);
		}
		else
		{
			Paint.Style c = android.graphics.Paint.Style.valueOf(style.name());
			paint.setStyle(c);
		}
	}

	public final void setTextAlign(TextAlign align)
	{
		if (align == null)
		{
			paint.setTextAlign(null);
		}
		else
		{
			Paint.Align c = android.graphics.Paint.Align.valueOf(align.name());
			paint.setTextAlign(c);
		}
	}

	@Override
	public final void setTextSize(float size)
	{
		paint.setTextSize(size);
	}

	/////////////////////////////////////////////////////////////

	@Override
	public final int hashCode()
	{
		// equals is not overridden, so identity still decides equality.
		return hash;
	}
}
