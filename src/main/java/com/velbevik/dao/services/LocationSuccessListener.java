/*
 * Lets a static LocationService method handle a last-location result by storing the activity,
 * request code and callback it takes.
 */
package com.velbevik.dao.services;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.velbevik.view.BaseMtripActivity;

/**
 * Passes the location result, request code and callback to LocationService.handleLastLocation.
 */
final class LocationSuccessListener implements OnSuccessListener
{
  private final BaseMtripActivity activity;

  private final int requestCode;
  private final boolean reportErrors;

  private final OnSuccessListener callback;

  public LocationSuccessListener(BaseMtripActivity activity, int requestCode, OnSuccessListener callback)
  {
    this.activity = activity;
    this.requestCode = requestCode;
    // Always true, since this is the only constructor.
    this.reportErrors = true;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(Object result)
  {
    // The result is cast to Location before the call.
    LocationService.handleLastLocation(activity, requestCode, reportErrors, callback, (Location)result);
  }
}
