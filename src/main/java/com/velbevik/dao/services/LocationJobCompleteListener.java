/*
 * Lets a static LocationJobService method handle a finished location task, successful or not, by
 * storing the service and the JobParameters it takes; the raw Task is passed on unchecked.
 */
package com.velbevik.dao.services;

import android.app.job.JobParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Passes the finished task and the job parameters to LocationJobService.handleLocationTaskResult.
 */
final class LocationJobCompleteListener implements OnCompleteListener
{
  private final LocationJobService service;

  private final JobParameters jobParams;

  public LocationJobCompleteListener(LocationJobService service, JobParameters jobParams)
  {
    this.service = service;
    this.jobParams = jobParams;
  }

  @Override
  public final void onComplete(Task task)
  {
    LocationJobService.handleLocationTaskResult(service, jobParams, task);
  }
}
