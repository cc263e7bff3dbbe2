/*
 * Runs after the old geofences are removed. It clears the pending-removal flag, then does one of
 * two things: it empties the manager's list when geofencing is off or there is no target, or it
 * starts a new GeofenceLoadTask to rebuild the list. In every case it then marks geofences as
 * registered and records the location, which GeofenceManager uses to skip small moves.
 */
package com.velbevik.dao.services;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;

final class GeofenceRemoveSuccessListener implements OnSuccessListener
{
  private final GeofenceManager manager;

  private final AppPreferences prefs;

  private final Location location;

  public GeofenceRemoveSuccessListener(GeofenceManager manager, AppPreferences prefs, Location location)
  {
    this.manager = manager;
    this.prefs = prefs;
    this.location = location;
  }

  @Override
  public final void onSuccess(Object result)
  {
    // Cleared first so that a load task started below does not drop its own results.
    prefs.putBoolean("IS_GEOFENCE_AS_ISSUE", false);
    manager.getClass().getName();
    new EmptyHolder();
    try
    {
      // Any earlier load task is cancelled before the branches, so only the newest one can
      // register geofences.
      if (manager.loadTask != null)
      {
        manager.loadTask.cancel(true);
      }
      if (!AppPreferences.getInstance(manager.context).getBoolean("IS_GEOFENCE_ACTIVED", false))
      {
        if (manager.geofences != null)
        {
          manager.geofences.clear();
        }
      }
      // not disabled, update geofences
      else if (manager.targetLocation == null)
      {
        // no target location, drop pending geofences
        if (manager.geofences != null)
        {
          manager.geofences.clear();
        }
      }
      else
      {
        if (manager.loadTask != null)
        {
          manager.loadTask.cancel(true);
        }
        // create new ones
        manager.loadTask = new GeofenceLoadTask(manager).execute();
      }
    }
    catch (Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
    // Set even when the list was only cleared, so the next update can still skip small moves.
    prefs.putBoolean("IS_GEOFENCE_REGISTRED", true);
    manager.lastLocation = location;
  }
}
