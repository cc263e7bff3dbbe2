/*
 * On any failure of the task it is attached to, calls requestUpdates on its LocationService and
 * ignores the exception.
 */
package com.velbevik.dao.services;

import com.google.android.gms.tasks.OnFailureListener;

final class LocationServiceFailureListener implements OnFailureListener
{
  private final LocationService service;

  public LocationServiceFailureListener(LocationService service)
  {
    this.service = service;
  }

  @Override
  public final void onFailure(Exception e)
  {
    service.requestUpdates();
  }
}
