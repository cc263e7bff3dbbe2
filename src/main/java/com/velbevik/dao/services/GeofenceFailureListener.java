/*
 * Shows a long toast with the text ErrorMessageBuilder makes from a failure, using the manager's
 * context; GeofenceManager attaches it to geofence removal.
 */
package com.velbevik.dao.services;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

final class GeofenceFailureListener implements OnFailureListener
{
  private final GeofenceManager manager;

  public GeofenceFailureListener(GeofenceManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void onFailure(Exception e)
  {
    String errorMessage = ErrorMessageBuilder.buildMessage(manager.context, e);
    Toast.makeText(manager.context, errorMessage, Toast.LENGTH_LONG).show();
  }
}
