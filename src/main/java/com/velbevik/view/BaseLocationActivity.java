/*
 * Base for screens that use the location service. While the screen is resumed, it listens for one
 * local broadcast action. Each message is either a result, passed to the abstract onLocationResult
 * with its mode, request code and any Location, or an error that may carry a resolvable
 * ConnectionResult or Status. The receiver is registered in onResume and removed in onPause, so
 * nothing arrives while the screen is paused.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.velbevik.AppNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

public abstract class BaseLocationActivity extends BaseMtripActivity
{
  /**
   * Messages that arrive once the activity is finishing are dropped. A null intent reports -1, -1
   * and a null location.
   */
  private BroadcastReceiver locationReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
      try
      {
        if (intent != null)
        {
          new StringBuilder("starting dealing with BroadcastReceiver in BaseLocationFragment ").append(intent.getIntExtra("fbMode", -1));
          AppUtils.logDebug();
        }
        if (isFinishing())
        {
          return;
        }

        if (intent != null)
        {
          final Parcelable pars = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
          // Errors from the location service arrive either flagged by mode or as a resolvable result
          final boolean ok = intent.getIntExtra("fbMode", -1) == LocationService.RESULT_RESOLUTION || pars instanceof ConnectionResult || pars instanceof Status;
          if (!ok)
          {
            onLocationResult(intent.getIntExtra("fbMode", -1), intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1),
                (pars instanceof Location) ? (Location) pars : null);
          }
          else
          {
            // Called for every error message, even one without a parcelable.
            onLocationReceived();

            if (pars == null)
            {
              return;
            }
            if (pars instanceof ConnectionResult)
            {
              ConnectionResult status = ((ConnectionResult) pars);
              // If the result code is something that is resolvable, then attempt to resolve it.
              if (status.hasResolution())
              {
                // Starts the resolution UI with request code 55; its outcome returns through
                // onActivityResult.
                status.startResolutionForResult(BaseLocationActivity.this, 55);
              }
              // If not, then display a generic error message
              else
              {
                if (!CommonUtils.isBlank(status.getErrorMessage()))
                {
                  AppNavigator.showOkDialogOne(BaseLocationActivity.this, status.getErrorMessage());
                }
                else
                {
                  // With no error message, the parcelable's toString is shown instead.
                  AppNavigator.showOkDialogOne(BaseLocationActivity.this, pars.toString());
                }
              }
            }
            else
              if (pars instanceof Status)
              {
                Status status = ((Status) pars);
                // If the result code is something that is resolvable, then attempt to resolve it.
                if (status.hasResolution())
                {
                  ((Status) pars).startResolutionForResult(BaseLocationActivity.this, 55);
                }
                // If not, then display a generic error message
                else
                {
                  if (!CommonUtils.isBlank(status.getStatusMessage()))
                  {
                    AppNavigator.showOkDialogOne(BaseLocationActivity.this, status.getStatusMessage());
                  }
                  else
                  {
                    AppNavigator.showOkDialogOne(BaseLocationActivity.this, pars.toString());
                  }
                }
              }
          }
        }
        else
        {
          onLocationResult(-1, -1, null);
        }
      }
      catch (final Exception e)
      {
        AppUtils.logThrowable(e, false);
      }
    }
  };

  /**
   * Only broadcasts with this action reach the receiver.
   */
  private IntentFilter locationFilter = new IntentFilter("ba4.ar.gob.buenosaires.baturismo");

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    locationReceiver = null;
    locationFilter = null;
  }

  public abstract void onLocationResult(int endJobResultAppCode, int code, Location loc);

  @Override
  protected void onResume()
  {
    super.onResume();
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationReceiver, locationFilter);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(locationReceiver);
  }

  public void onLocationReceived()
  {
  }

  @Override
  public final void startLocationService(final int errorCode, final boolean askForChangingGpsSetting)
  {
    // Passes errorCode and whether to ask for a GPS settings change straight to LocationService.
    LocationService.startLocationService(BaseLocationActivity.this, askForChangingGpsSetting, errorCode);
  }
}
