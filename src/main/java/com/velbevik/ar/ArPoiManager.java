/*
 * Static state shared by the sensor code in CompassActivity and the code that draws the points.
 * All fields are volatile, and the point list is replaced whole rather than changed in place, so a
 * reader iterating it keeps a consistent list.
 */
package com.velbevik.ar;

import com.velbevik.ar.views.ArPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the AR points shown on the camera view, the selected one and the device orientation that
 * places them on screen.
 */
public final class ArPoiManager
{
	private static volatile List<ArPoi> pois = new ArrayList<ArPoi>();
	/**
	 * Stays -1 until setSelectedId is called.
	 */
	private static volatile int selectedId = -1;
	private static volatile float azimuth;
	private static volatile float pitch;

	private ArPoiManager()
	{
	}

	public static List<ArPoi> getPois()
	{
		return pois;
	}

	// Starts a refresh: the old points are dropped until setPois hands the new ones.
	public static void prepareRefresh()
	{
		// Screens see an empty list between this call and setPois.
		pois = new ArrayList<ArPoi>();
	}

	public static void setPois(List<ArPoi> newPois)
	{
		// Copies the given list, so later changes by the caller do not reach the shown points.
		pois = new ArrayList<ArPoi>(newPois);
	}

	public static int getSelectedId()
	{
		return selectedId;
	}

	public static void setSelectedId(int id)
	{
		selectedId = id;
	}

	// Azimuth and pitch of the camera, in degrees.
	public static void setOrientation(float azimuthDegrees, float pitchDegrees)
	{
		azimuth = azimuthDegrees;
		// The two writes are separate, so a reader may briefly see the new azimuth with the old
		// pitch.
		pitch = pitchDegrees;
	}

	public static float getAzimuth()
	{
		return azimuth;
	}

	public static float getPitch()
	{
		return pitch;
	}
}
