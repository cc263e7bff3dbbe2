/*
 * Drawing layer that paints every POI from ArPoiManager each time it is invalidated. For the POI
 * whose model id matches the manager's selected id, it also draws one reused overlay at that POI's
 * screen position, plus its label. Any other POI gets a label only when it is in view and its
 * labels are enabled. The drawing flag skips a draw that starts while another is still running,
 * and clearOverlay lets the owner drop the cached overlay.
 */
package com.velbevik.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.ar.views.ArPoi;
import com.velbevik.ar.views.overlay.ArOverlayView;

public class AugmentedLayout extends View
{

	// ===========================================================
	// Private Members
	// ===========================================================

	private boolean drawing = false;

	private ArOverlayView overlay;

	// ===========================================================
	// CONSTRUCTOR
	// ===========================================================

	public AugmentedLayout(Context c)
	{
		super(c);

		this.setWillNotDraw(false);

	}

	public AugmentedLayout(Context c, AttributeSet attrs)
	{
		super(c, attrs);

		this.setWillNotDraw(false);

	}

	public AugmentedLayout(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);

		this.setWillNotDraw(false);

	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onDraw(Canvas canvas)
	{

		if (canvas == null || drawing)
			return;
		drawing = true;

		final int selectedId = ArPoiManager.getSelectedId();
		for (ArPoi poi : ArPoiManager.getPois())
		{
			poi.draw(canvas);
			boolean drawn = false;
			// Ids of zero or less mean nothing is selected; resetInfoPanel stores -1 to clear the
			// selection.
			if (selectedId > 0 && poi.model != null)
			{
				if (selectedId == poi.model.dbId)
				{
					final float x = poi.getScreenX();
					final float y = poi.getScreenY();
					if (null == overlay)
					{
						// The overlay is created once and then only moved, so later selections
						// reuse the same object until clearOverlay drops it.
						overlay = new ArOverlayView(x, y);
					}
					overlay.setPosition(x, y);
					overlay.drawOn(canvas);
					poi.drawLabel(canvas);
					drawn = true;
				}
			}

			if (!drawn && poi.isInView() && poi.isLabelEnabled())
			{
				poi.drawLabel(canvas);
			}
		}

		drawing = false;
	}

	public final void clearOverlay()
	{
		overlay = null;
	}

}
