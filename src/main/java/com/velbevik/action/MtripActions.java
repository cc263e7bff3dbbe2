/*
 * Static actions shared by several screens. The permission checks move one step per call: each
 * requests the first missing permission and stops, so it must run again once that permission is
 * granted. With every permission granted and location on, it starts LocationService with the
 * request code whose result opens the target screen; with location off it shows the GPS dialog
 * with that code instead. The voyage actions write through TripDao first and navigate afterwards.
 */
package com.velbevik.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.mode.LocationSource;
import com.velbevik.model.Ancillary;
import com.velbevik.model.TripJournal;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialogs.GuideSyncDialog;
import com.velbevik.view.fragment.dialogs.GuideUpdateSyncDialog;
import com.velbevik.view.web.WebPageDialog;

import org.mapsforge.core.model.GeoPoint;

/**
 * Actions started from several screens: the permission checks before augmented reality and the
 * nearby list, opening and reloading voyages, and small helpers around them.
 */
public final class MtripActions {

	/** Request code of the location fix that opens augmented reality (see GuideActivity). */
	public static final int AR_REQUEST = 45535;

	/** Request code of the location fix that opens the nearby dialog (see GuideActivity). */
	public static final int NEARBY_REQUEST = 45525;

	private MtripActions() {
	}

	/**
	 * Blurs a bitmap by scaling it down and back up with filtering; the input is returned when it
	 * is null or too small.
	 */
	public static Bitmap blur(Bitmap source, Context context) {
		// Below 8 pixels a side, dividing by 8 would give a size of 0, which createScaledBitmap
		// rejects, so such bitmaps are returned as they are.
		if (source == null || source.getWidth() < 8 || source.getHeight() < 8) {
			return source;
		}
		// Example: an 800x600 bitmap shrinks to 100x75 with filtering, then grows back to 800x600;
		// the detail lost at one eighth of the size shows as blur.
		Bitmap small = Bitmap.createScaledBitmap(source, source.getWidth() / 8, source.getHeight() / 8, true);
		// The result is a new bitmap; source is left unchanged.
		return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
	}

	/**
	 * Asks for the camera permission (code 55), then for location (code 54), then for a location
	 * fix; the fix opens augmented reality.
	 */
	public static void checkCameraAr(BaseMtripActivity activity) {
		// Camera comes first; only after it is granted does a later call reach the location
		// request.
		if (!hasPermission(activity, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 55);
		} else if (!hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 54);
		} else if (!AppUtils.isLocationEnabled(activity.getApplicationContext())) {
			activity.showGpsDialog(AR_REQUEST);
		} else {
			LocationService.startLocationService(activity, true, AR_REQUEST);
		}
	}

	/**
	 * Asks for the location permission (code 52), then for a location fix; the fix opens the
	 * nearby dialog.
	 */
	public static void checkLocationAndNotify(BaseMtripActivity activity) {
		if (!hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Code 52 separates this request's result from the AR chain's 55 and 54.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 52);
		} else if (!AppUtils.isLocationEnabled(activity.getApplicationContext())) {
			// Location off: the GPS dialog carries NEARBY_REQUEST so the nearby flow can resume.
			activity.showGpsDialog(NEARBY_REQUEST);
		} else {
			LocationService.startLocationService(activity, true, NEARBY_REQUEST);
		}
	}

	private static boolean hasPermission(Context context, String permission) {
		// ContextCompat also answers on older platforms that have no runtime permission checks.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Opens the guide sync dialog, which reports back to the update dialog. */
	public static void checkGuideUpdate(GuideUpdateSyncDialog owner) {
		// The owner's child fragment manager makes the sync dialog a child fragment of the owner.
		GuideSyncDialog.showDialog(owner.getChildFragmentManager());
	}

	/** Makes the voyage the main one and opens it. */
	public static void openTrip(int voyageId, BaseMtripActivity activity) {
		TripDao dao = TripDao.getInstance(activity.getApplicationContext());
		// One statement sets ZISMAIN to 1 on the row whose ZIDMTRIP matches and to 0 on all
		// others, so at most one voyage stays main. Example: for voyages 3, 7 and 9 with voyageId
		// 7, only 7 gets 1; an unknown id leaves none. The id is bound as a string argument.
		dao.execSqlWithArgs("update ZVOYAGE set ZISMAIN = case when ZIDMTRIP = ? then 1 else 0 end",
				new String[] { String.valueOf(voyageId) });
		// The table is updated before TripJournal records the main voyage, and both happen before
		// the voyage opens.
		TripJournal.setMainVoyage(voyageId, dao);
		AppNavigator.openVoyage(activity);
	}

	/** Drops the voyage's local data and reloads the voyages from the server. */
	public static void deleteTourAndRefresh(int voyageId, Activity activity) {
		// deleteTourAndRefresh and deleteTour differ only in the two flags, false then true here
		// against true then false below.
		VoyageQueries.deleteVoyageData(voyageId, false, TripDao.getInstance(activity.getApplicationContext()));
		AppNavigator.openLoadVoyage(activity, true);
	}

	/** Deletes the voyage and goes back to the voyage list. */
	public static void deleteTour(int voyageId, Activity activity) {
		VoyageQueries.deleteVoyageData(voyageId, true, TripDao.getInstance(activity.getApplicationContext()));
		AppNavigator.openLoadVoyage(activity, false);
	}

	/** Shows the point on the locate map. */
	public static void locateAndShow(Activity activity, GeoPoint point) {
		// A null point is ignored without any message.
		if (point == null) {
			return;
		}
		AppNavigator.openLocateMap(LocationSource.FOR_ROUTAGE_TRIP, point.getLatitude(), point.getLongitude(), 15,
				activity, -1);
	}

	/** Hands the directions to the point to a maps app. */
	public static void openDirections(Context context, GeoPoint point) {
		if (point == null) {
			return;
		}
		// A geo URI whose query holds the coordinates; example: a point at 48.85, 2.35 gives
		// geo:0,0?q=48.85,2.35.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:0,0?q=" + point.getLatitude() + "," + point.getLongitude()));
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// Thrown when no maps app handles the intent; it is only logged.
			AppUtils.logThrowable(e, false);
		}
	}

	/** Opens the page where a new voyage is requested for approval, when the group has one. */
	public static void requestApproval(BaseMtripActivity activity) {
		com.velbevik.dao.entity.Ancillary offer = Ancillary.findOffer("create_new_voyage", true,
				TripDao.getInstance(activity.getApplicationContext()));
		// Without an offer, or with a blank URL, nothing is shown.
		if (offer != null && !CommonUtils.isBlank(offer.url)) {
			WebPageDialog.show(activity.getSupportFragmentManager(), -1, offer.url, false, true, false);
		}
	}

	/** Opens the POI's booking page. */
	public static void showContact(Fragment fragment, int poiId, String name, String bookingUrl) {
		// Only the booking URL is read; when it is blank, nothing happens.
		if (!CommonUtils.isBlank(bookingUrl)) {
			AppNavigator.openExternalUrl(bookingUrl, fragment.getContext());
		}
	}
}
