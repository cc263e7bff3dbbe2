/*
 * Points the app's map screens at a chosen city by rewriting saved preferences. It returns true
 * when every write succeeds and false when any step throws. A city with a positive rank that is
 * marked available becomes the main city; any other city sets the free-guide flag. The global map
 * mode, zoom and coordinates are then reset. Next, each screen class gets its own latitude,
 * longitude and zoom keys, built from the app name, and these are overwritten with the city's
 * coordinate.
 */
package com.velbevik.view.component.map;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.model.CityRepository;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.fragment.dialog.CityAreaFilterFragment;
import com.velbevik.view.map.BaseMapViewActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;

import org.mapsforge.core.model.GeoPoint;

public final class MapSettingsWriter
{

	public static boolean configureMapSettings(CityAreaFilterFragment.CityAreaItem cityItem, TripDao dao)
	{
		try
		{
			final Context appContext = dao.appContext;
			if (cityItem.rank > 0 && cityItem.available)
			{
				CityRepository.setMainCity(dao, cityItem.rank);
			} else
			{
				AppPreferences.setFreeGuideV4(appContext, true);
			}
			// The global map mode, zoom and coordinates are reset to -1 or defaults, so the
			// per-screen keys written below set the position the screens start at.
			AppPreferences.setMapModeFor(2, -1, appContext);
			AppPreferences.resetOsmZoom(appContext);
			AppPreferences.setOsmLatitude(-1.0, 2, appContext);
			AppPreferences.setOsmLongitude(-1.0, 2, appContext);
			// This runs before getAppName is read, and the returned instance is not kept.
			AppSettings.getInstance(appContext);
			String appID = AppSettings.getAppName();
			AppPreferences prefs = AppPreferences.getInstance(appContext);

			@SuppressWarnings("rawtypes")
			Class[] cls = 
			{
					MapViewActivity.class,
					MapViewRoutingActivity.class,
					LocateOnMapActivity.class,
					TripMapActivity.class,
					GuideBrowserListActivity.class,
					TripActivity.class,
					LocateOnMapActivity.class
			};
			// The array lists LocateOnMapActivity twice, which only rewrites the same keys a
			// second time.
			for (Class<?> clz : cls)
			{
				final String latKey = BaseMapViewActivity.latitudeKey(appID, clz);
				final String lonKey = BaseMapViewActivity.longitudeKey(appID, clz);
				final String zoomKey = BaseMapViewActivity.zoomLevelKey(appID, clz);
				// Old keys are removed before the null check, so a city with no coordinate clears
				// every screen's saved position and does not leave a stale one behind.
				prefs.removeKeys(latKey, lonKey, zoomKey);

				GeoPoint gp = cityItem.coordinate;
				if (gp == null)
					continue;

				prefs.putFloat(latKey, (float) gp.getLatitude());
				prefs.putFloat(lonKey, (float) gp.getLongitude());
				// The item's blocks value is stored as the zoom level for each screen.
				prefs.putInt(zoomKey, cityItem.blocks);
			}
		} catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
			return false;
		}

		return true;
	}

}
