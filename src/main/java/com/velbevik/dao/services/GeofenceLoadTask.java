/*
 * Rebuilds manager.geofences in the background from points of interest near
 * manager.targetLocation, then registers them with the geofencing client on the main thread.
 * doInBackground reads preferences and the database, fills the shared list and returns whether the
 * list ended non-empty. onPostExecute uses that flag to decide whether to call addGeofences with
 * the manager's cached PendingIntent, and it attaches GeofenceAddCompleteListener. The list
 * belongs to GeofenceManager and is also cleared by GeofenceRemoveSuccessListener.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;

import org.mapsforge.core.model.GeoPoint;

final class GeofenceLoadTask extends AsyncTask<Void, Void, Boolean>
{

  /**
   * Package-visible so GeofenceAddCompleteListener can reach manager.context.
   */
  final GeofenceManager manager;

  GeofenceLoadTask(GeofenceManager manager)
  {
    super();
    this.manager = manager;
  }

  @Override
  protected final Boolean doInBackground(Void... params)
  {
    return queryGeofences();
  }

  @Override
  @SuppressLint("MissingPermission")
  protected final void onPostExecute(Boolean dataAvailable)
  {
    super.onPostExecute(dataAvailable);
    try
    {
      // register geofences if any were found and location permission is granted
      if (dataAvailable && AppUtils.hasAnyLocationPermission(manager.context))
      {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes an alert fire at once for any geofence the device is already
        // inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(manager.geofences);
        manager.geofencingClient.addGeofences(builder.build(), manager.getGeofencePendingIntent()).addOnCompleteListener(
            new GeofenceAddCompleteListener(this));
      }
    }
    catch (Exception e)
    {
      // Failures while building or adding the request are logged, not thrown, so the task ends
      // quietly.
      AppUtils.logThrowable(e, false);
    }
  }

  private Boolean queryGeofences()
  {
    getClass().getName();
    new EmptyHolder();
    try
    {
      Cursor oldLoadCursor = null;
      try
      {
        TripDao tdao = TripDao.getInstance(manager.context);
        AppPreferences sharedPrefsBean = AppPreferences.getInstance(manager.context);
        // If geofencing is off, or a removal is still pending (the flag GeofenceManager sets),
        // every notified point is reset to 0 and no data is reported.
        if (!sharedPrefsBean.getBoolean("IS_GEOFENCE_ACTIVED", false) || 
            sharedPrefsBean.getBoolean("IS_GEOFENCE_AS_ISSUE", false))
        {
          tdao.execSql("update ZPOI set ZGEOFENCE_NOTIFIED=0 where ZGEOFENCE_NOTIFIED=1");
          return false;
        }

        if (!SubjectItem.hasNonEventSubjects(tdao))
        {
          // With no non-event subjects, geofencing is switched off in preferences, so later calls
          // to updateGeofences return early.
          sharedPrefsBean.putBoolean("IS_GEOFENCE_ACTIVED", false);
          return false;
        }

        // targetLocation stays null until updateGeofences stores one, and without it there is
        // nothing to query around.
        if (manager.targetLocation != null)
        {
          oldLoadCursor = Poi.queryNearbyPois(new GeoPoint(manager.targetLocation), tdao);
          // The list is cleared only after the query, so if queryNearbyPois throws, the old list
          // stays and the return value is based on it.
          manager.geofences.clear();
          // register all new geofences
          AppState appState = AppState.getState(manager.context);
          float distance = appState.itemLimit;
          distance = sharedPrefsBean.getFloatPref("GEOFENCE_RADIUS_KEY", distance);
          // The radius starts as itemLimit, is replaced by the stored preference, then is raised
          // to at least 10; for example, a stored 4.5 becomes 10, while 250 stays 250.
          distance = Math.max(10f, distance); // NEVER allows less than 10 meters
          // The loop also stops if targetLocation is nulled or the list is gone while rows are
          // being read.
          while ((oldLoadCursor != null) && (oldLoadCursor.moveToNext()) && manager.targetLocation != null && manager.geofences != null)
          {
            double lat = oldLoadCursor.getDouble(oldLoadCursor.getColumnIndex("ZA_ZLATITUDE"));
            double lng = oldLoadCursor.getDouble(oldLoadCursor.getColumnIndex("ZA_ZLONGITUDE"));
            // Rows whose coordinates GeoUtils rejects are skipped.
            if (!GeoUtils.isValidCoordinate(lat, lng))
              continue;
            // Each geofence uses the row's _id as its request ID, so IDs in the list match point
            // ids.
            manager.geofences.add(new Geofence.Builder()
                // set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId("" + oldLoadCursor.getInt(oldLoadCursor.getColumnIndex("_id")))
                .setCircularRegion(lat, lng, distance)
                // set the expiration duration of the geofence (6 hours). This geofence gets auto
                // removed after this period of time.
                .setExpirationDuration(21600000L)
                // set the transition types of interest. Alerts are only generated on entry.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                // create the geofence.
                .build()
            );
          } // while
          // Preferences are read again after the loop; if geofencing was turned off or a removal
          // began in the meantime, the built list is dropped.
          if (!sharedPrefsBean.getBoolean("IS_GEOFENCE_ACTIVED", false) 
              || sharedPrefsBean.getBoolean("IS_GEOFENCE_AS_ISSUE", false))
          {
            manager.geofences.clear();
          }
        }
        else
        {
          return false;
        }
      }
      catch (Exception e)
      {
        AppUtils.logThrowable(e, false);
      }
      finally
      {
        // Closes the cursor on every path, including both early returns.
        AppUtils.closeCursor(oldLoadCursor);
      }
      // Returns true only when at least one geofence is left after all the steps above.
      return (!manager.geofences.isEmpty()) ? true : false;
    }
    catch (Exception e)
    {
      // Catches anything thrown by the cursor close or the final check, and reports no data.
      AppUtils.logThrowable(e, false);
      return false;
    }
  }
}
