/*
 * Handles the result of adding a GeofenceLoadTask's geofences. Success only logs. On failure,
 * ErrorMessageBuilder turns the exception into text, which is shown as a long toast using the
 * manager's context.
 */
package com.velbevik.dao.services;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbevik.tools.AppUtils;

final class GeofenceAddCompleteListener implements OnCompleteListener<Void>
{
  /**
   * Held only to reach the manager's context for the toast.
   */
  private final GeofenceLoadTask task;

  public GeofenceAddCompleteListener(GeofenceLoadTask task)
  {
    this.task = task;
  }

  @Override
  public final void onComplete(Task<Void> completedTask)
  {
    if (completedTask.isSuccessful())
    {
      AppUtils.logDebug();
    }
    else
    {
      // show a readable message for the failure
      String errorMessage = ErrorMessageBuilder.buildMessage(task.manager.context, completedTask.getException());
      Toast.makeText(task.manager.context, errorMessage, Toast.LENGTH_LONG).show();
      "onResult ".concat(String.valueOf(errorMessage));
    	AppUtils.logDebug();
    }
  }
}
