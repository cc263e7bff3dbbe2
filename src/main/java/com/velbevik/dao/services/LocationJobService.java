/*
 * Periodic background job that reads the fused provider's last known location. onStartJob checks
 * the permission and starts an asynchronous getLastLocation, whose completion listener holds this
 * service and the job parameters. handleLocationTaskResult takes the completed task and ends the
 * job with jobFinished, so the job counts as running from onStartJob returning true until that
 * call.
 */
package com.velbevik.dao.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppUtils;

/**
 * Periodic job that takes the last known location, sends it to the voyage's tracking when that is
 * on (LocationService.track) and refreshes the geofences around it.
 */
public class LocationJobService extends JobService
{
  static final int JOB_ID = 5712216;

  /** Schedules the job every 15 minutes; an already scheduled job is kept unless replace is set. */
  public static void scheduleLocationJob(Context context, boolean replace)
  {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // Scheduling an id that is already pending replaces that job, so with replace false a pending
    // job is left as it is.
    if (scheduler == null || (!replace && scheduler.getPendingJob(JOB_ID) != null))
    {
      return;
    }
    // Not persisted, so the job does not survive a reboot and must be scheduled again after one.
    scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, LocationJobService.class))
        .setPeriodic(15 * 60 * 1000L)
        .setPersisted(false)
        .build());
  }

  @Override
  public boolean onStartJob(JobParameters params)
  {
    if (!AppUtils.hasLocationPermission(getApplicationContext()))
    {
      return false;
    }
    try
    {
      LocationServices.getFusedLocationProviderClient(this).getLastLocation()
          .addOnCompleteListener(new LocationJobCompleteListener(this, params));
      return true;
    }
    catch (SecurityException e)
    {
      return false;
    }
  }

  @Override
  public boolean onStopJob(JobParameters params)
  {
    // A stopped run is not retried; the periodic schedule still applies.
    return false;
  }

  /** The location task finished: a fix updates the cache, the tracking and the geofences, then the job ends. */
  static void handleLocationTaskResult(LocationJobService service, JobParameters params, Task task)
  {
    try
    {
      if (task.isSuccessful() && task.getResult() != null)
      {
        Location location = (Location) task.getResult();
        LocationCache.getInstance().setLastLocation(location);
        LocationService.track(service.getApplicationContext(), location);
        GeofenceManager manager = new GeofenceManager(service);
        manager.updateGeofences(location);
      }
    }
    catch (Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
    // Placed after the try so the job always ends, with or without a fix and even if an update
    // step throws; false asks for no retry.
    service.jobFinished(params, false);
  }
}
