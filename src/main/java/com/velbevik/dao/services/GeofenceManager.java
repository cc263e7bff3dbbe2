/*
 * Keeps geofences registered around the latest useful location. updateGeofences returns early when
 * geofencing is off, when a removal is pending, or when the device moved less than half the radius
 * since the last registration. Otherwise it marks a removal as pending, stores the target, and
 * removes every geofence tied to its PendingIntent. GeofenceRemoveSuccessListener then starts a
 * GeofenceLoadTask, which rebuilds and re-adds the list held here. The fields are package-visible
 * because those classes read and write them.
 */
package com.velbevik.dao.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.velbevik.services.GeofenceBroadcastReceiver;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;

/**
 * Registers geofences around nearby points of interest.
 */
public final class GeofenceManager
{
  /**
   * The running load task, which GeofenceRemoveSuccessListener cancels and replaces.
   */
  AsyncTask<Void, Void, Boolean> loadTask;

  Context context;

  /**
   * The location the geofences are built around, set by updateGeofences.
   */
  Location targetLocation;

  protected ArrayList<Geofence> geofences = new ArrayList<>();

  final GeofencingClient geofencingClient;

  /**
   * Where geofences were last registered; it is set only after a successful removal and is
   * compared with new locations to skip small moves.
   */
  Location lastLocation;

  private PendingIntent pendingIntent;

  public GeofenceManager(Context context)
  {
    // Stores the application context, not the caller's.
    this.context = context.getApplicationContext();
    geofencingClient = LocationServices.getGeofencingClient(context);
  }

  public final void updateGeofences(final Location location)
  {
    getClass().getName();
    new EmptyHolder();
    try
    {
      AppPreferences sharedPrefsBean = AppPreferences.getInstance(context);
      if (!sharedPrefsBean.getBoolean("IS_GEOFENCE_ACTIVED", false))
      {
        return;
      }

      if ((sharedPrefsBean.getBoolean("IS_GEOFENCE_AS_ISSUE", false)))
      {
        return;
      }

      AppState appState = AppState.getState(context);
      float distance = appState.itemLimit;
      distance = sharedPrefsBean.getFloatPref("GEOFENCE_RADIUS_KEY", distance);
      distance = Math.max(10f, distance); // NEVER allows less than 10 meters

      // Example: with a 200 m radius, a move of 80 m from lastLocation is under 100 m and returns
      // here, while a move of 120 m goes on. distance > 0 always holds after the 10 m floor.
      if (sharedPrefsBean.getBoolean("IS_GEOFENCE_REGISTRED", false) &&
          // geofences already created
          (distance > 0) && (lastLocation != null)
          // location provided
          && (lastLocation.distanceTo(location) < (distance / 2)))
      {
        // distance less than half radius
        return;
      }

      // Set before removal so that a load task already running drops its results;
      // GeofenceRemoveSuccessListener clears it.
      sharedPrefsBean.putBoolean("IS_GEOFENCE_AS_ISSUE", true);
      targetLocation = location;
      geofencingClient.removeGeofences(getGeofencePendingIntent())
      .addOnSuccessListener(new GeofenceRemoveSuccessListener(this, sharedPrefsBean, location))
      .addOnFailureListener(new GeofenceFailureListener(this));
    }
    catch (Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
  }

  final PendingIntent getGeofencePendingIntent()
  {
    // Reuse the PendingIntent if we already have it.
    if (pendingIntent != null)
    {
      return pendingIntent;
    }
    Intent geofenceIntent = new Intent(context, GeofenceBroadcastReceiver.class);
    // Created once with request code 0 and FLAG_UPDATE_CURRENT, so removal and addition use the
    // same receiver intent.
    pendingIntent = PendingIntent.getBroadcast(context, 0, geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    return pendingIntent;
  }

  public final void stopGeofencing()
  {
    // Cancels any running load task, then drops the cached PendingIntent and the context.
    if (loadTask != null)
    {
      loadTask.cancel(true);
    }
    pendingIntent = null;
    context = null;
  }

  public final void clearLastLocation()
  {
    // Without lastLocation, the next updateGeofences skips the distance check.
    lastLocation = null;
  }
}
