/*
 * Hosts one fragment, chosen by an intent extra, in a container layout, with the same tracking,
 * colour and permission setup as GuideActivity. initServices reads the extra and replaces the main
 * container with the guide, trip, map or more-guide fragment. onRequestPermissionsResult reruns
 * the location or camera check when the user answers a permission request. Location results
 * arriving through onLocationResult are ignored here.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.crashlytics.android.Crashlytics;
import com.velbevik.action.MtripActions;
import com.velbevik.dao.services.LocationService;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.map.MapFragment;
import com.velbevik.view.fragment.trip.TripFragment;

public class GuideD1Activity extends BaseLocationActivity implements ScrollViewParallaxAnim.ScrollChangedListener {

    private View contentView;

    @Override
	public final void onLocationResult(int id, int gpsEnabled, Location location) {

	}

	@Override
	public final void onLocationReceived() {
		WaitingDialog.show(getSupportFragmentManager());
	}

	@Override
	public final void onScrollChanged(int scrollY) {

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentView = null;
    }

	@Override
	protected void onResume() {
		super.onResume();
		LocationService.doNothing();
	}

    @Override
	public final void onBackAction() {
		// Remove from share list
		prefs.clearSouldShareOnFb();

		this.getApplicationContext();
		AppState.reset();

		this.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same mapping as GuideActivity. A grant under 52 runs the location check, and under 54 or
        // 55 the camera check. A denial under 52 or 54 shows the location settings dialog with
        // 1445, under 55 the camera one with 1446, and other codes show nothing.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if ((requestCode == 52)) {
                // permission was granted, yay! Do the
                // location-related task you need to do.
                MtripActions.checkLocationAndNotify(this);
            }

            else if ((requestCode == 55)) {
                MtripActions.checkCameraAr(this);
            }

            else if ((requestCode == 54)) {
                MtripActions.checkCameraAr(this);
            }
        } else {
            if (requestCode != 52 && requestCode != 54) {
                if (requestCode == 55) {
                    showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1446);
                }
            } else {
                showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445);
            }
        }
	}

	/**
	 * Colour bytes from guideCellBkg, filled in initServices.
	 */
	private int redComponent;
	private int greenComponent;
	private int blueComponent;

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		AnalyticsLogger.logActivityView("Guide");

		String tag = this.getClass().getName();
		EmptyHolder excContext = new EmptyHolder();
		Context applicationContext = this.getApplicationContext();
        // The empty catch swallows tracking failures, so they never block the layout and fragment
        // setup below.
        try {
        	TrackingHelper.sendScreenView("Guide", true, false, this.getApplicationContext());

            AppSettings.getInstance(applicationContext);

            Crashlytics.setString("current", AppSettings.getAppName());
            Crashlytics.setString("language", AppPreferences.getCurrentLocale(applicationContext).getLanguage());
		}
        catch ( Exception e ) {}

        // For example, 0xFF336699 splits into red 51, green 102 and blue 153.
        int bkg = AppUtils.getColorValue(applicationContext, R.color.guideCellBkg);
        this.redComponent = (bkg >> 16) & 0xFF;
        this.greenComponent = (bkg >> 8) & 0xFF;
        this.blueComponent = (bkg >> 0) & 0xFF;

		// The layout must be set before the transaction, which targets fragment_container_main
		// inside it.
		this.setContentView(R.layout.guide_activity_container_d1);

		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		Fragment frag;
		// The extra picks the content: 1 is the guide, 2 the trip, 3 the map and 4 the guide's
		// tours; any other value, including a missing one (-1), commits an empty transaction.
		int screenType = this.getIntent().getIntExtra("facebook-session", -1);
		switch ( screenType ) {
			case 1: {
				frag = new GuideActivityFragment();
				fragTransaction.replace(R.id.fragment_container_main, frag);
				break;
			}
			case 2: {
				frag = new TripFragment();
				fragTransaction.replace(R.id.fragment_container_main, frag);
				break;
			}
			case 3: {
				frag = new MapFragment();
				fragTransaction.replace(R.id.fragment_container_main, frag);
				break;
			}
			case 4: {
				frag = new GuideMoreFragment();
				fragTransaction.replace(R.id.fragment_container_main, frag);
				break;
			}
		}
		// The transaction goes on the back stack even when it is empty, so popping it removes the
		// chosen fragment and leaves the container empty.
		fragTransaction.addToBackStack(null);
		fragTransaction.commit();
	}
}
