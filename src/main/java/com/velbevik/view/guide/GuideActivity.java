/*
 * Hosts the guide screen, whose list comes from the GuideActivityFragment in its layout, and
 * handles the answers that the fragment's actions send back to the activity. Location checks
 * return through onLocationResult under 45535 for augmented reality or 45525 for the nearby list.
 * Permission answers arrive under 52, 54 and 55, and activity results under the same codes rerun
 * the camera or location check. Geofence results and guide updates restart the fragment's loader
 * through reloadFragment.
 */
package com.velbevik.view.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.crashlytics.android.Crashlytics;
import com.velbevik.AppNavigator;
import com.velbevik.action.MtripActions;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.dialogs.GuideSyncDialog;
import com.velbevik.view.fragment.nearby.AroundDialogFragment;

public class GuideActivity extends BaseLocationActivity
        implements ScrollViewParallaxAnim.ScrollChangedListener,
        GuideSyncDialog.OnGuideUpdatedListener, ActivityCallbacks {

    private View contentView;

    /**
     * Only the two request codes used by the location checks are handled, and any other gpsEnabled
     * value is ignored. For 45535 a failed arrival check always shows the location error, while
     * for 45525 it shows one only when no location was delivered.
     */
    @Override
	public final void onLocationResult(int id, int gpsEnabled, Location location) {
		if ( gpsEnabled == 45535 ) {
			// The fix has come: the waiting dialog goes before the arrival check.
			WaitingDialog.dismiss(getSupportFragmentManager());
			
			TripDao tripDao = TripDao.getInstance(this.getApplicationContext());
			boolean arrivedToMtrip = this.checkArrival(location, tripDao, true);
			if ( arrivedToMtrip ) {
				AppNavigator.openAugmentedReality((Activity) this);
			}
			else {
				this.showLocationError();
			}
		}
		else if ( gpsEnabled == 45525 ) {
			WaitingDialog.dismiss(getSupportFragmentManager());
			
			TripDao tripDao = TripDao.getInstance(this.getApplicationContext());
			boolean arrivedToMtrip = this.checkArrival(location, tripDao, true);
			if ( arrivedToMtrip ) {
				AroundDialogFragment.showAroundDialog(getSupportFragmentManager());
			}
			else {
				if ( location == null ) {
					this.showLocationError();
				}
			}
		}
	}

	/**
	 * Shows the waiting dialog while a fix is pending; both handled branches of onLocationResult
	 * dismiss it.
	 */
	@Override
	public final void onLocationReceived() {
		WaitingDialog.show(getSupportFragmentManager());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentView = null;
    }

    @Override
	public final void onScrollChanged(int scrollY) {
		
	}

	@Override
	public final void onGuideUpdated() {
		this.reloadFragment();
	}
	
	/**
	 * Restarts loader 0 of the fragment with id guideFragment so that it requeries its items. A
	 * missing fragment, or one of another type, throws here, and the exception is logged instead
	 * of propagated.
	 */
	private void reloadFragment() {
		try {
			FragmentManager fm = this.getSupportFragmentManager(); 
			GuideActivityFragment frag = (GuideActivityFragment)
					fm.findFragmentById(R.id.guideFragment);
			frag.reloadLoader();
		}
    	catch ( Exception e ) {
    		AppUtils.logThrowable(e, false);
    	}
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getBackTitle() {
        return null;
    }

	@Override
	public final String getCurrentSubjectKey() {
		// Builds the key from the GuideAdsActivity class name and the app name, giving
		// KY_CURRENT_SUBJECT_com.velbevik.view.GuideAdsActivity_ followed by the app name.
		// AppSettings.getInstance is called first, with its result unused, before the static
		// getAppName is read.
		String key = GuideAdsActivity.class.getName();
		AppSettings.getInstance(this.getApplicationContext());
		String currentApp = AppSettings.getAppName();
        return "KY_CURRENT_SUBJECT_" + key + "_" + currentApp;
	}

	@Override
	public final String getCurrentPositionKey() {
		// Same scheme as the subject key, with the CURRENT_POSITION_POI_ prefix.
		String key = GuideAdsActivity.class.getName();
		AppSettings.getInstance(this.getApplicationContext());
    	String currentApp = AppSettings.getAppName();
        return "CURRENT_POSITION_POI_" + key + "_" + currentApp;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is read. A grant under 52 runs the location check,
        // and under 54 or 55 the camera check. A denial under 52 or 54 shows the location settings
        // dialog with 1445, under 55 the camera one with 1446, and under any other code nothing.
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
	 * Colour parts that initServices fills from the guideCellBkg resource.
	 */
	private int redComponent;
	private int greenComponent;
	private int blueComponent;

	@Override
	protected final String getScreenName() {
	    return "Guide";
    }

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		
		AnalyticsLogger.logActivityView("Guide");

		String tag = this.getClass().getName();
		EmptyHolder excContext = new EmptyHolder();
		Context applicationContext = this.getApplicationContext();
        // Tracking and crash-report keys sit in a try with an empty catch, so a failure there
        // never stops the screen from being built.
        try {
        	TrackingHelper.sendScreenView("Guide", true, false, this.getApplicationContext());

            AppSettings.getInstance(applicationContext);

            Crashlytics.setString("current", AppSettings.getAppName());
            Crashlytics.setString("language", AppPreferences.getCurrentLocale(applicationContext).getLanguage());
		}
        catch ( Exception e ) {}

        // Shift and mask take one byte each from the ARGB value and drop the alpha byte:
        // 0xFF336699 gives red 51, green 102 and blue 153.
        int bkg = AppUtils.getColorValue(applicationContext, R.color.guideCellBkg);
        this.redComponent = (bkg >> 16) & 0xFF;
        this.greenComponent = (bkg >> 8) & 0xFF;
        this.blueComponent = (bkg >> 0) & 0xFF;
        
		// setContentView comes before findViewById so that the back-button lookup searches this
		// layout; a layout without that view leaves tvBack null, and nothing is hidden.
		this.setContentView(R.layout.guide_activity_alternative);

        TextView tvBack = (TextView)this.findViewById(R.id.backBtn);
        if ( tvBack != null ) {
        	tvBack.setVisibility(View.GONE);
        }

		LocationService.doNothing();
	}
	
	@Override
	public final void  onBackAction() {
		// Remove from share list
		prefs.clearSouldShareOnFb();
		
		this.getApplicationContext();
		AppState.reset();
		
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 45535 is the code that checkAndOpenAr passes to the GPS dialog, so returning from it
		// reruns the camera check; 45525 likewise reruns the location check.
		if ( requestCode == 45535 ) {
			/*
			 * GET AUG REALITY
			 */
			MtripActions.checkCameraAr(this);
		}
		else if ( requestCode == 45525 ) {
			MtripActions.checkLocationAndNotify(this);
		}
		else if ( requestCode == 55 ) {
			try {
				boolean asIssue = resultCode != Activity.RESULT_OK; 
				this.prefs.putBoolean("IS_GEOFENCE_AS_ISSUE", asIssue);
				this.prefs.putBoolean("IS_GEOFENCE_ACTIVED", resultCode == Activity.RESULT_OK);
				
				this.reloadFragment();
			}
			catch ( Exception e ) {
				AppUtils.logThrowable(e, false);
			}
		}
	}
}
