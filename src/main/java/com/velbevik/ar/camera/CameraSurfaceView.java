/*
 * A plain SurfaceView for the AR screen that can be built from code or from layout XML; it adds
 * only a release hook.
 */
package com.velbevik.ar.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface behind the AR points. The camera preview is a device's: this view shows none and has
 * nothing to release.
 */
public class CameraSurfaceView extends SurfaceView
{
	public CameraSurfaceView(Context context)
	{
		super(context);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Has an empty body, so calling it once or many times has the same effect.
	 */
	public void release()
	{
	}
}
