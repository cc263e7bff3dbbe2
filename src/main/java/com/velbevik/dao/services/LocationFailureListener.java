/*
 * Lets a static LocationService method act as a location task's failure callback by storing the
 * activity that method takes.
 */
package com.velbevik.dao.services;

import com.google.android.gms.tasks.OnFailureListener;
import com.velbevik.view.BaseMtripActivity;

/**
 * Passes the failure, together with the activity, to LocationService.broadcastLocationFailure.
 */
final class LocationFailureListener implements OnFailureListener
{
  private final BaseMtripActivity activity;

  public LocationFailureListener(BaseMtripActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFailure(Exception e)
  {
    LocationService.broadcastLocationFailure(activity, e);
  }
}
