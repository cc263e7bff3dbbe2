/*
 * Keeps Android paints, character arrays and ints in int-keyed tables, held in one of two static
 * slots of which one is active. switchCache flips the slot and clears and drops the instance in
 * the other slot, and getInstance creates the active one on first use. Each obtain method sums its
 * arguments into a key, then returns the entry stored under that key or builds a PaintEntry
 * configured by the type code and stores it. After clearAll sets disposed, the obtain methods and
 * most getters return null or -1 without touching the tables.
 */
package org.mapsforge.cache;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;

import org.mapsforge.a.a.d;
import org.mapsforge.c.c.a_2;
import org.mapsforge.paint.FontFamily;
import org.mapsforge.paint.FontStyle;
import org.mapsforge.paint.PaintSettings;
import org.mapsforge.paint.PaintStyle;
import org.mapsforge.paint.StrokeCap;
import org.mapsforge.paint.TextAlign;

/**
 * Centralized item cache
 * It has two instances. Switching the active cache disposes the previous one; a new cache is created on demand.
 * 
 * @attribute disposed True when the cache is disposed
 * @attribute textValues Store pointers of labels
 * @attribute paints Store paints
 * @attribute intValues Store integers
 */
public final class PaintCache implements a_2
{
	/////////////////////////////////////////////////////////////

	/**
	 * C'est un singleton (gère deux caches)
	 */
	private PaintCache()
	{
	}

	/////////////////////////////////////////////////////////////

	private static int					activeSlot;
	/**
	 * Instances for slot 0 and slot 1; either is null until getInstance creates it, and again
	 * after clearInactive drops it.
	 */
	private static PaintCache			firstInstance;
	private static PaintCache			secondInstance;
	public final SparseArray<char[]>	textValues	= new SparseArray<char[]>();
	/**
	 * Read by hasIntValue and getIntValue; only hasIntValue tells a missing key apart from a
	 * stored 0.
	 */
	public final SparseIntArray			intValues	= new SparseIntArray();
	/**
	 * Within this class it is only emptied, by clearAll.
	 */
	public final ArrayList<Integer>		pendingKeys	= new ArrayList<Integer>();
	/**
	 * Every value put here is a PaintEntry, which the cast in getPaint relies on.
	 */
	final SparseArray<PaintSettings>	paints		= new SparseArray<PaintSettings>();
	/**
	 * Only clearAll sets this and no method here resets it, so a cleared instance stays inert;
	 * switchCache gives a new instance instead.
	 */
	public boolean						disposed	= false;

	/**
	 * Switch the active cache and clear the previous one
	 */
	public static synchronized PaintCache switchCache()
	{
		// Flip first so that clearInactive treats the previously active slot as the inactive one;
		// going from 0 to 1 clears firstInstance.
		if (activeSlot == 0)
			activeSlot = 1;
		else
			activeSlot = 0;

		// Nettoie l'ancienne
		clearInactive();
		return getInstance();
	}

	/**
	 * Clears the instance in the slot activeSlot does not select and nulls it, so the next switch
	 * back to that slot builds a new one.
	 */
	public static synchronized void clearInactive()
	{
		if (activeSlot == 0)
		{
			if (secondInstance != null)
			{
				secondInstance.clearAll(false);
				secondInstance = null;
			}
		}
		else
		{
			if (firstInstance != null)
			{
				firstInstance.clearAll(false);
				firstInstance = null;
			}
		}
	}

	public static PaintCache getInstance()
	{
		switch (activeSlot)
		{
			case 0:
				if (firstInstance == null)
					firstInstance = new PaintCache();
				return firstInstance;
			case 1:
				if (secondInstance == null)
					secondInstance = new PaintCache();
				return secondInstance;
			default:
				return firstInstance;
		}
	}

	/**
	 * Vide toutes les tables et marque le cache comme libéré
	 */
	public final synchronized void clearAll(boolean forced)
	{
		getClass().getName();
		new EmptyHolder();
		// From here on the obtain methods and most getters stop at their disposed check.
		disposed = true;
		paints.clear();
		textValues.clear();
		intValues.clear();
		pendingKeys.clear();
		// Passing true only adds a garbage-collection request; clearInactive passes false.
		if (forced)
			System.gc();
	}

	/////////////////////////////////////////////////////////////
	/// Texts
	/////////////////////////////////////////////////////////////

	public final String getText(int key)
	{
		// getText does not check disposed, but after clearAll the table is empty, so it yields
		// null.
		if (textValues.indexOfKey(key) >= 0)
		{
			return String.valueOf(textValues.get(key));
		}
		else
		{
			return null;
		}
	}

	/////////////////////////////////////////////////////////////
	/// Paints
	/////////////////////////////////////////////////////////////

	public final Paint getPaint(int key)
	{
		if (disposed)
			return null;

		int idx = paints.indexOfKey(key);
		if (idx >= 0)
		{
			// Returns the Android Paint itself, while findPaint returns the PaintSettings wrapper.
			return ((PaintEntry) paints.get(key)).paint;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Retourne ou crée un paint de différents styles (simple!)
	 */
	public final PaintSettings obtainPaint(int type, int color)
	{
		if (disposed)
			return null;

		// The key is a plain int sum that wraps on overflow, and entries are matched by the sum
		// alone: type 1 with color 0xFF000000 and type 0 with color 0xFF000001 both give key
		// 0xFF000001 and share whichever entry was stored first.
		int newKey = type + color;
		int idx = paints.indexOfKey(newKey);
		if (idx >= 0)
		{
			return (PaintSettings) paints.get(newKey);
		}

		PaintEntry result = new PaintEntry(newKey);
		// Any type other than 0 or 1 still stores and returns an entry with only the PaintEntry
		// defaults.
		switch (type)
		{
			case 0:
				result.setColor(color);
				result.setStyle(PaintStyle.FILL);
				result.setStrokeCap(StrokeCap.ROUND);
				break;
			case 1:
				result.setColor(color);
				result.setStyle(PaintStyle.STROKE);
				result.setStrokeCap(StrokeCap.ROUND);
				break;
		}

		paints.put(newKey, result);
		return result;
	}

	/**
	 * Retourne ou crée un paint de contour
	 */
	public final PaintSettings obtainStrokePaint(float width, int color, float[] interval, StrokeCap cap)
	{
		if (disposed)
			return null;

		// width enters the sum through its bit pattern, so the sum stays integer. An array's
		// hashCode is identity-based, so only the same interval instance reuses an entry.
		int newKey = 4 + Float.floatToIntBits(width) + color + (interval != null ? interval.hashCode() : 1) + (cap != null ? cap.hashCode() : 2);
		int idx = paints.indexOfKey(newKey);
		if (idx >= 0)
		{
			return (PaintSettings) paints.get(newKey);
		}

		PaintEntry result = new PaintEntry(newKey);
		result.setStyle(PaintStyle.STROKE);
		result.setColor(color);
		result.setStrokeCap(cap);
		if (interval == null)
		{
			result.paint.setPathEffect(null);
		}
		else
		{
			// Phase 0 starts the dash pattern at its first interval; DashPathEffect needs an
			// even-length array of at least two values.
			DashPathEffect effect = new DashPathEffect(interval, 0);
			result.paint.setPathEffect(effect);
		}
		result.setStrokeWidth(width);

		paints.put(newKey, result);
		return result;
	}

	/**
	 * Retourne un paint de text centré
	 */
	public final PaintSettings obtainCenteredTextPaint(int type, FontFamily family, FontStyle style, int colorNormal, int colorStroke, float borderWidth)
	{
		if (disposed)
			return null;

		// A null family adds 3232 and a null style 32326752; family and style only shape the key,
		// as the typeface stays the one set in the PaintEntry constructor.
		int newKey = type + (family != null ? family.hashCode() : 3232) + (style != null ? style.hashCode() : 32326752) + colorNormal + colorStroke + Float.floatToIntBits(borderWidth);
		int idx = paints.indexOfKey(newKey);
		if (idx >= 0)
		{
			return (PaintSettings) paints.get(newKey);
		}

		PaintEntry result = new PaintEntry(newKey);
		// Type 7 is the centered fill in colorNormal; type 8 is the centered outline in
		// colorStroke with borderWidth.
		switch (type)
		{

			case 7:
				result.setColor(colorNormal);
				result.setStyle(PaintStyle.FILL);
				result.setTextAlign(TextAlign.CENTER);
				break;
			case 8:
				result.setColor(colorStroke);
				result.setStyle(PaintStyle.STROKE);
				result.setTextAlign(TextAlign.CENTER);
				result.setStrokeWidth(borderWidth);
				break;
		}

		paints.put(newKey, result);
		return result;
	}

	/**
	 * Retourne un paint de text aligné à gauche
	 */
	public final PaintSettings obtainLeftTextPaint(int type, FontFamily family, FontStyle style, int colorNormal, int colorStroke, float borderWidth)
	{
		if (disposed)
			return null;

		int newKey = type + +(family != null ? family.hashCode() : 3232) + (style != null ? style.hashCode() : 32326752) + colorNormal + colorStroke + Float.floatToIntBits(borderWidth);
		int idx = paints.indexOfKey(newKey);
		if (idx >= 0)
		{
			return (PaintSettings) paints.get(newKey);
		}

		PaintEntry result = new PaintEntry(newKey);
		// Types 2 and 3 match 7 and 8 with left alignment; the key formula is the same as in
		// obtainCenteredTextPaint, so the two methods' keys differ only through type.
		switch (type)
		{
			case 2:
				result.setColor(colorNormal);
				result.setStyle(PaintStyle.FILL);
				result.setTextAlign(TextAlign.LEFT);
				break;

			case 3:
				result.setColor(colorStroke);
				result.setStyle(PaintStyle.STROKE);
				result.setTextAlign(TextAlign.LEFT);
				result.setStrokeWidth(borderWidth);
				break;
		}
		paints.put(newKey, result);
		return result;
	}

	/**
	 * Retourne ou crée un paint de remplissage ou de contour
	 * 
	 * @param type Type de paint
	 * @param size Taille des caractères
	 * @param colorNormal Couleur principale
	 * @param colorStroke Couleur du tour
	 * @param borderWidth Epaisseur du contour
	 */
	public final PaintSettings obtainStyledPaint(int type, float size, boolean isBold, int colorNormal, int colorStroke, float borderWidth)
	{
		if (disposed)
			return null;

		// isBold adds 23 or 32, so the flag changes the key; size enters only the key and is not
		// applied to the paint.
		int newKey = type + Float.floatToIntBits(size) + (isBold ? 23 : 32) + colorNormal + colorStroke + Float.floatToIntBits(borderWidth);
		int idx = paints.indexOfKey(newKey);
		if (idx >= 0)
		{
			return (PaintSettings) paints.get(newKey);
		}

		PaintEntry result = new PaintEntry(newKey);
		switch (type)
		{
			case 5: // FILL
				result.setStyle(PaintStyle.FILL);
				result.setColor(colorNormal);

				paints.put(newKey, result);
				break;
			case 6: // STROKE
				result.setStyle(PaintStyle.STROKE);
				result.setColor(colorStroke);
				// A bold stroke keeps the Paint's default width instead of borderWidth.
				if (!isBold)
				{
					result.setStrokeWidth(borderWidth);
				}
				break;
		}

		paints.put(newKey, result);
		return result;
	}

	/////////////////////////////////////////////////////////////
	/// Colors
	/////////////////////////////////////////////////////////////

	@Override
	public final int a(String colorString)
	{
		// Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws
		// IllegalArgumentException otherwise.
		return Color.parseColor(colorString);
	}

	public final int resolveColor(String colorKey)
	{
		if (disposed)
			return -1;
		// colorKey must contain '='; with none, indexOf gives -1 and substring throws. Only the
		// first '=' splits, so "a=b=c" gives k "a" and v "b=c".
		int index = colorKey.indexOf('=');
		String k = colorKey.substring(0, index);
		String v = colorKey.substring(index + 1);
		return resolveKey(k, v);
	}

	public final int resolveKey(String k, String v)
	{
		if (disposed)
			return -1;

		int hash = d.b(k, v);

		// The first value is returned only when textValues already holds an entry under it;
		// otherwise the result comes from the second call on the same pair.
		if (textValues.get(hash) != null)
		{
			return hash;
		}
		return d.a(k, v);
	}

	/////////////////////////////////////////////////////////////
	/// Ints
	/////////////////////////////////////////////////////////////

	public final boolean hasIntValue(int key)
	{
		return !disposed && intValues.indexOfKey(key) >= 0;
	}

	public final int getIntValue(int key)
	{
		if (disposed)
			return -1;
		// SparseIntArray.get yields 0 for an absent key; check hasIntValue first.
		return intValues.get(key);
	}

	public final PaintSettings findPaint(int key)
	{
		if (disposed)
			return null;

		if (paints.indexOfKey(key) >= 0)
			return paints.get(key);
		else
			return null;
	}
}
