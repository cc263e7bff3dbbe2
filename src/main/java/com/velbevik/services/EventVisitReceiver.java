/*
 * Opens the trip item that a visit broadcast points to. showVisitDetails unwraps the nested intent
 * under VIEW_INTENT and passes its app name, trip flags, destination, voyage, day and key values
 * to TravelActions.handleItemClick.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.travel.TravelActions;

public class EventVisitReceiver extends BroadcastReceiver {
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  public static void showVisitDetails(BaseMainMtripActivity activity, Intent brodCastIntent) {
    // Ids default to -1 and IS_ORGANIZETRIP to false when absent. A missing VIEW_INTENT makes the
    // calls below throw.
    Intent intent = brodCastIntent.getParcelableExtra("VIEW_INTENT");

    TravelActions.handleItemClick(
        activity,
        R.id.myTripRL,
        intent.getStringExtra("APP_NAME"),
        intent.getBooleanExtra("IS_ORGANIZETRIP", false),
        intent.getIntExtra("CURRENT_DEST_ID", -1),
        intent.getIntExtra("VOYAGE_ID", -1),
        intent.getIntExtra("DAY_NUMBER", -1),
        intent.getIntExtra("DEST_PK", -1),
				intent.getStringExtra("TRAVEL_TYPE"),false
				);
  }

  public static void onVisitEventStart() {
  }

  public static void onVisitEventEnd() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {

  }

}
