/*
 * Maps an exception to a localized string. Only an ApiException supplies a status code, which is
 * matched against three geofence status codes; any other code, or any other exception, gets the
 * unknown-error string.
 */
package com.velbevik.dao.services;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Turns a failure of the geofencing client into a message for the user.
 */
final class ErrorMessageBuilder {

  private ErrorMessageBuilder() {
  }

  static String buildMessage(Context context, Exception e) {
    // -1 marks a non-API exception and sends it to the default branch.
    int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
    switch (code) {
      case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
        return context.getString(R.string.geofence_not_available);
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
        return context.getString(R.string.geofence_too_many_geofences);
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
        return context.getString(R.string.geofence_too_many_pending_intents);
      default:
        return context.getString(R.string.unknown_geofence_error);
    }
  }
}
