/*
 * Serves one-shot location requests from screens and, when started as a service, keeps listening
 * until it gets a fix. startLocationService and its aliases try the last known location first.
 * With none, handleLastLocation starts the service with the request code; onStartCommand asks
 * again, and when handleLocationFix gets no fix it falls back to continuous updates through
 * requestUpdates until the service stops. Every outcome goes out as a local broadcast. Each fix
 * also updates LocationCache and goes to track, and only fixes handled by the running service
 * refresh the geofences.
 */
package com.velbevik.dao.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.http.HttpResult;
import com.velbevik.location.LocationCache;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Gets location fixes for the screens and keeps the geofences around the user up to date. Results
 * go out as local broadcasts ("ba4..." action): "fbMode" holds the result kind,
 * "LOCATION_SERVICE_REQUEST_CODE" the caller's request code and "BRODCAST_INFO_INTENT" the Location,
 * or the Status of an error that needs the user. While the traveller's tracking is on, each fix is
 * also sent to the main voyage's tracking (TA /v1/guides/{id}/tracking), at most one every
 * TRACKING_INTERVAL; "KTTSSL" keeps the time of the last one sent.
 */
public class LocationService extends Service
{
  public static final String ACTION = "ba4.ar.gob.buenosaires.baturismo";

  /** A location result; the location may be null. */
  public static final int RESULT_LOCATION = 125325;

  /** Location updates were stopped. */
  public static final int RESULT_STOPPED = 1253252;

  /** No fix could be had for the request code. */
  public static final int RESULT_FAILED = 1253252343;

  /** An error the user must resolve; the Status goes with it. */
  public static final int RESULT_RESOLUTION = 233542343;

  /** The least time between two positions sent to the voyage's tracking. */
  static final long TRACKING_INTERVAL = 5 * DateUtils.MINUTE_IN_MILLIS;

  private FusedLocationProviderClient locationClient;

  private GeofenceManager geofenceManager;

  /**
   * Request code of the latest start command, or -1 without an intent or extra. The update
   * callback reads it when each fix arrives, so a later start changes the code on later fixes.
   */
  private int requestId = -1;

  /**
   * Empty batches are dropped, so this path never hands null to handleLocationFix, which would
   * request updates again.
   */
  private final LocationCallback locationCallback = new LocationCallback()
  {
    @Override
    public void onLocationResult(LocationResult result)
    {
      if (result != null && result.getLastLocation() != null)
      {
        handleLocationFix(LocationService.this, requestId, result.getLastLocation());
      }
    }
  };

  /** Called by screens only to load the class early. */
  public static void doNothing()
  {
  }

  /**
   * Asks for the last known location for the activity; without one the service is started for a
   * fresh fix. reportErrors shows the GPS prompt when the permission is missing.
   */
  public static void startLocationService(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    Context context = activity.getApplicationContext();
    // Without permission nothing is requested, but the caller still gets a RESULT_FAILED broadcast
    // for its request code.
    if (!AppUtils.hasLocationPermission(context))
    {
      if (reportErrors)
      {
        activity.checkGpsEnabled(requestCode);
      }
      sendResult(context, RESULT_FAILED, requestCode, null);
      return;
    }
    LocationServices.getFusedLocationProviderClient(context).getLastLocation()
        .addOnSuccessListener(new LocationSuccessListener(activity, requestCode, null))
        .addOnFailureListener(new LocationFailureListener(activity));
  }

  /**
   * launch, start, ensureLocationEnabled, requestLocation and startSingleUpdate all pass their
   * arguments unchanged to startLocationService.
   */
  public static void launch(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    startLocationService(activity, reportErrors, requestCode);
  }

  public static void start(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    startLocationService(activity, reportErrors, requestCode);
  }

  public static void ensureLocationEnabled(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    startLocationService(activity, reportErrors, requestCode);
  }

  public static void requestLocation(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    startLocationService(activity, reportErrors, requestCode);
  }

  public static void startSingleUpdate(BaseMtripActivity activity, boolean reportErrors, int requestCode)
  {
    startLocationService(activity, reportErrors, requestCode);
  }

  /** Stops the service and its location updates. */
  public static void sendStopRequest(Context context)
  {
    // If the service is running, this runs onDestroy, which removes updates and geofences and
    // broadcasts RESULT_STOPPED.
    context.stopService(new Intent(context, LocationService.class));
  }

  /** The last known location for an activity's request. */
  static void handleLastLocation(BaseMtripActivity activity, int requestCode, boolean reportErrors, OnSuccessListener callback,
      Location location)
  {
    Context context = activity.getApplicationContext();
    // No broadcast goes out here; the service started below with the request code answers later.
    // The GPS dialog shows only when errors are reported and location is off.
    if (location == null)
    {
      if (reportErrors && !AppUtils.isLocationEnabled(context))
      {
        activity.showGpsDialog(requestCode);
      }
      Intent intent = new Intent(context, LocationService.class);
      intent.putExtra("LOCATION_SERVICE_REQUEST_CODE", requestCode);
      context.startService(intent);
      return;
    }
    // The cache is set before the broadcast, so a receiver that reads LocationCache sees this fix;
    // the optional callback runs last.
    LocationCache.getInstance().setLastLocation(location);
    sendResult(context, RESULT_LOCATION, requestCode, location);
    track(context, location);
    if (callback != null)
    {
      callback.onSuccess(location);
    }
  }

  /** The location client failed for an activity's request. */
  static void broadcastLocationFailure(BaseMtripActivity activity, Exception e)
  {
    AppUtils.logThrowable(e, false);
    Intent intent = new Intent(ACTION);
    // The pending intent goes into the Status only for a ResolvableApiException, so only then can
    // a receiver start a resolution. Unlike sendResult, this intent carries no request code.
    if (e instanceof ApiException)
    {
      intent.putExtra("fbMode", RESULT_RESOLUTION);
      ApiException apiException = (ApiException) e;
      intent.putExtra("BRODCAST_INFO_INTENT", new Status(apiException.getStatusCode(), apiException.getStatusMessage(),
          e instanceof ResolvableApiException ? ((ResolvableApiException) e).getResolution() : null));
    }
    else
    {
      intent.putExtra("fbMode", RESULT_FAILED);
    }
    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
  }

  /** A fix for the service's request; without one, updates are requested. */
  static void handleLocationFix(LocationService service, int requestId, Location location)
  {
    if (location == null)
    {
      // Later fixes come back through locationCallback into this method.
      service.requestUpdates();
      return;
    }
    LocationCache.getInstance().setLastLocation(location);
    sendResult(service.getApplicationContext(), RESULT_LOCATION, requestId, location);
    track(service.getApplicationContext(), location);
    // Only this service path updates geofences; handleLastLocation does not.
    service.geofenceManager.updateGeofences(location);
  }

  /**
   * The main voyage whose tracking is on, or null. Tracking is on only for a premium voyage (one that
   * manages its travellers' tracking) until a day after it ends, as LocationPermissionTask decides
   * it: when the traveller agreed ("UTA" 3, from the prompt or the settings switch) or, for a voyage
   * that asks no one, while the switch has not turned it off.
   */
  static Voyage getTrackedVoyage(Context context)
  {
    AppPreferences prefs = AppPreferences.getInstance(context);
    // With agreed false, HAS_TRACKING_ACTIVED must be true here, and the voyage's shared must be
    // false at the end.
    boolean agreed = prefs.getInt("UTA", -1) == 3;
    if (!agreed && !prefs.getBoolean("HAS_TRACKING_ACTIVED", false))
    {
      return null;
    }
    Voyage voyage = VoyageQueries.getMainTravel(TripDao.getInstance(context));
    // dates[1] plus one day is the cutoff: if dates[1] is 10:00, a fix at 09:59 the next day is
    // tracked and one at 10:00 is not.
    if (voyage == null || !voyage.premium || voyage.dates == null
        || System.currentTimeMillis() >= voyage.dates[1].getTime() + DateUtils.DAY_IN_MILLIS)
    {
      return null;
    }
    return agreed || !voyage.shared ? voyage : null;
  }

  /** Sends the fix to the main voyage's tracking, off the main thread, when tracking is on and due. */
  static void track(final Context context, final Location location)
  {
    // Runs on the shared AsyncTask pool so the preference reads, the voyage lookup and the HTTP
    // call never block the caller, which can be the main thread.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          AppPreferences prefs = AppPreferences.getInstance(context);
          long now = System.currentTimeMillis();
          Voyage voyage;
          // The interval check comes first, so no voyage lookup happens while throttled, and with
          // no KTTSSL yet the -1 default always passes it. Example: after a send at 12:00:00, a
          // fix at 12:04:59 is dropped and one at 12:05:00 goes out.
          if (now - prefs.getLong("KTTSSL", -1L) < TRACKING_INTERVAL || (voyage = getTrackedVoyage(context)) == null)
          {
            return;
          }
          // A new formatter is made on each run, since SimpleDateFormat is not thread-safe and
          // this runs on pool threads. The time sent is the fix's own time in GMT with a literal
          // Z.
          SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
          isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
          JSONObject point = new JSONObject();
          point.put("latitude", location.getLatitude());
          point.put("longitude", location.getLongitude());
          point.put("time", isoFormat.format(new Date(location.getTime())));
          HttpResult<String> result = GuideApi.sendTrackingPoint(context, voyage.status, point);
          if (result != null && result.isSuccess())
          {
            // KTTSSL moves only on a successful send, so after a failure the next fix may try at
            // once. It holds the send time, not the fix time.
            prefs.putLong("KTTSSL", now);
          }
        }
        catch (Exception e)
        {
          AppUtils.logThrowable(e, false);
        }
      }
    });
  }

  static void sendResult(Context context, int mode, int requestCode, Location location)
  {
    Intent intent = new Intent(ACTION);
    intent.putExtra("fbMode", mode);
    intent.putExtra("LOCATION_SERVICE_REQUEST_CODE", requestCode);
    // Only RESULT_LOCATION broadcasts ever carry a location; the other results omit the extra.
    if (location != null)
    {
      intent.putExtra("BRODCAST_INFO_INTENT", location);
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    locationClient = LocationServices.getFusedLocationProviderClient(this);
    geofenceManager = new GeofenceManager(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Read first so every broadcast of this start, the early RESULT_FAILED included, carries the
    // caller's code.
    requestId = intent != null ? intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1) : -1;
    try
    {
      AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
      if (!prefs.getBoolean("IS_GEOFENCE_ACTIVED", false))
      {
        // Geofencing was turned off: its geofences go.
        prefs.putBoolean("IS_GEOFENCE_REGISTRED", false);
        geofenceManager.clearLastLocation();
        // removeGeofences with a pending intent drops every geofence registered with that intent.
        geofenceManager.geofencingClient.removeGeofences(geofenceManager.getGeofencePendingIntent());
      }
      if (!AppUtils.hasLocationPermission(getApplicationContext()))
      {
        sendResult(getApplicationContext(), RESULT_FAILED, requestId, null);
        // Stopping runs onDestroy, so RESULT_STOPPED follows this RESULT_FAILED.
        stopSelf();
        return START_NOT_STICKY;
      }
      locationClient.getLastLocation()
          .addOnSuccessListener(new LocationFixListener(this, new EmptyHolder(), requestId))
          .addOnFailureListener(new LocationServiceFailureListener(this));
    }
    catch (Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
    // The system does not restart the service after its process is killed; only a new start
    // command brings it back.
    return START_NOT_STICKY;
  }

  /** Asks the location client for updates until the service stops. */
  final void requestUpdates()
  {
    try
    {
      // High accuracy, with a fix wanted every 10 seconds and accepted as often as every 5
      // seconds.
      LocationRequest request = LocationRequest.create()
          .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
          .setInterval(10000L)
          .setFastestInterval(5000L);
      // Fixes arrive on the main looper. Calling again with the same callback replaces the earlier
      // request instead of adding one.
      locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }
    catch (SecurityException e)
    {
      // The permission is gone, so the caller gets RESULT_FAILED, and the service keeps running
      // without updates.
      sendResult(getApplicationContext(), RESULT_FAILED, requestId, null);
    }
  }

  @Override
  public void onDestroy()
  {
    if (locationClient != null)
    {
      locationClient.removeLocationUpdates(locationCallback);
    }
    if (geofenceManager != null)
    {
      geofenceManager.stopGeofencing();
    }
    // Carries the last requestId, so the screen that started the service learns that it ended.
    sendResult(getApplicationContext(), RESULT_STOPPED, requestId, null);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Start-only service; binding returns no binder.
    return null;
  }
}
