/*
 * Lets a static LocationService method handle a successful location fix by storing the service and
 * request id it takes.
 */
package com.velbevik.dao.services;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.velbevik.tools.EmptyHolder;

/**
 * Sends a location fix for one request id to LocationService.handleLocationFix.
 */
final class LocationFixListener implements OnSuccessListener
{
  private final LocationService service;

  private final EmptyHolder traceHelper;

  private final int requestId;

  public LocationFixListener(LocationService service, EmptyHolder traceHelper, int requestId)
  {
    this.service = service;
    this.traceHelper = traceHelper;
    this.requestId = requestId;
  }

  @Override
  @SuppressWarnings("synthetic-access")
  public final void onSuccess(Object result)
  {
    // The result is cast to Location, so a result of any other type throws ClassCastException
    // here; null passes through.
    LocationService.handleLocationFix(service, requestId, (Location)result);
  }
}
