/*
 * Abstract base screen that, while resumed, listens for app broadcasts and turns each intent's
 * "fbMode" code into a dialog, a download check, a data refresh or a handler message. The receiver
 * is registered in onResume and unregistered in onPause, and both steps depend on
 * isReceiverEnabled; onResume also starts an automatic sync unless the screen is one of several
 * excluded screens or a download is running. ImportMapTask callbacks and the background clearing
 * of user data report to the UI by posting handler messages. It also offers storage, network and
 * arrival checks. Subclasses supply onBackAction, which onBackPressed wraps so that any exception
 * it throws sends the user to the splash screen.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.LocationService;
import com.velbevik.task.ImportMapTask;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.account.TravelLoginActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.poi.BaseBrowsePoiActivity;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;
import com.velbevik.view.trip.MyTripActivity;
import com.velbevik.view.trip.TripGeniusActivity;

public abstract class BaseMtripActivity extends BaseParseActivity implements ImportMapTask.ImportCallback {

	
	protected boolean isStarted=false;

	/**
	 * Local broadcast action that broadcastReceiver is registered for in onResume.
	 */
	private IntentFilter broadcastFilter =new IntentFilter("ba10.ar.gob.buenosaires.baturismo");
	
	/**
	 * Drops intents that arrive while the screen is finishing; the rest go to handleBroadcast,
	 * which subclasses may override.
	 */
	private BroadcastReceiver  broadcastReceiver=new  BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(isFinishing()){
				return;
			}
	    	handleBroadcast(intent);
		}
	};
	
	/**
	 * Called only through onBackPressed; an exception thrown here is logged and replaced by
	 * opening the splash screen.
	 */
	public abstract void onBackAction();

	/** The themes that screens apply before they set their content. */
	public static final class StyleSet {
		/**
		 * Both fields hold R.style.AppTheme, so whichever one a screen applies, the look is the
		 * same.
		 */
		public final int mainStyle = R.style.AppTheme;
		public final int postcardStyle = R.style.AppTheme;
	}

	private final StyleSet styleSet = new StyleSet();

	public StyleSet getStyleSet() {
		return styleSet;
	}

	protected void applyStyle(int style) {
		setTheme(style);
	}

	/** Whether the screen listens to the app's broadcasts while resumed. */
	protected boolean isReceiverEnabled() {
		return true;
	}

	/**
	 * Online mode: the selected guide's offline map is not installed, so the screens use the online
	 * map, search and preview instead of the offline map, streets and routes.
	 */
	public static boolean isOnline(Context context) {
		// Returns true whenever TravelGuideUtils finds no non-empty file for the configured app
		// name.
		return !TravelGuideUtils.isFileNonEmpty(context, AppSettings.getInstance(context).getAppName());
	}

	/** True when there is no activity or it is closing, so nothing may be built on it. */
	public static boolean isActivityBlocked(FragmentActivity activity) {
		return activity == null || activity.isFinishing();
	}

	/** Dismisses the waiting dialog of mode 95, as the location lookup ends without a fix. */
	public final void showLocationError() {
		sendMessageWithArg(95);
	}

	// Other names under which screens read the activity's preferences.
	public final AppPreferences getAppPreferences() {
		return getPrefs();
	}

	public final AppPreferences getAppPrefs() {
		return getPrefs();
	}

	public final AppPreferences getActivityData() {
		return getPrefs();
	}

	// Other names under which screens check the network, showing the given error when offline.
	public final boolean isOnline(int networkError) {
		return checkNetworkOrShowError(networkError);
	}

	public final boolean checkConnectionOrShowError(int networkError) {
		return checkNetworkOrShowError(networkError);
	}

	public final void showMessageDialog(int title, int message) {
		showMessagePair(title, message);
	}

	@Override
	public final boolean isHostFinishing() {
		return isFinishing();
	}

	@Override
	public final TripDao getDatabase() {
		return TripDao.getInstance(getApplicationContext());
	}
	
	 @Override
	 public final Context getHostContext() {
		return  getApplicationContext();
	}
	
	

	@Override
	public void onImportResult(Integer pIdResult,Integer pResult ,String pDownloadPath){
		// Every import result, success or failure, becomes handler code 93; the id, result and
		// path arguments are not read here.
		sendMessageWithArg(93);
	}
	
	@Override
	public void onImportStarted(int pIdWarning){
		// The start of an import posts the same code 93, but as an empty message rather than one
		// with an argument.
		sendEmptyHandlerMessage(93);
	}

	public final  boolean  checkConnection(){
		// The threshold 2 is checked against external storage in whatever unit
		// hasEnoughFreeExternal uses; on failure the storage warning opens and false is returned.
		Long minInternarMemory = 2L;
		boolean result = AppUtils.hasEnoughFreeExternal(minInternarMemory);
		if (!result) {
			AppNavigator.showStorageWarning(this);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		try {
			getClass().getName();
			new EmptyHolder();
			onBackAction();
		} catch (Exception exc) {
			AppUtils.logThrowableSafe(exc, false);
			AppNavigator.openSplashScreen(this);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Only these five screens open the more-search POI list. They return false so the
		// framework treats it as no search started, while every other screen returns true.
		if (this instanceof GuideActivity
			|| this instanceof MyTripActivity
			|| this instanceof GuideTripJournalActivity
			|| this instanceof GuideTripJournalMainActivity
			|| this instanceof TripGeniusActivity) {
			AppNavigator.openMoreSearchPoiList(this);
			return false;
		}
		
		return true;
	}

	public final boolean checkArrival(Location loc, BaseDao db, boolean checkAlert){
		// A missing location or database counts as "not arrived".
		if (db == null || loc == null) {
			return false;
		}
		try {
			// The method returns false only when a known bounding box excludes the location. With
			// no box, or when the lookup throws, it returns true. Example: getCurrent returns
			// null, so the check passes.
			BoundingBox bb = BoundingBox.getCurrent(db);
			if (bb != null && !bb.containsLocation(loc)) {
				// checkAlert only controls whether the message screen opens; the return value is
				// false either way.
				if (checkAlert) {
					AppNavigator.openWriteMessage(this, this.getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__));
				}
				return false;
			}
		} catch (Exception e) {
			AppUtils.logThrowableSafe(e, false);
		}
		return true;
	}

	@Override
	public final boolean  checkInternetConnection() {
		return checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 55 stores its outcome as two flags that are always opposite: RESULT_OK gives
		// ACTIVED true and AS_ISSUE false, and any other result gives the reverse.
		if (requestCode == 55) {
			AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
			pref.putBoolean("IS_GEOFENCE_AS_ISSUE", (resultCode != RESULT_OK));
			pref.putBoolean("IS_GEOFENCE_ACTIVED", (resultCode == RESULT_OK));
		}
	}
	
	public void startLocationService(int geofenceMode, boolean forceReload){
		// LocationService.launch takes forceReload before geofenceMode, the reverse of this
		// method's parameter order.
		LocationService.launch(this, forceReload, geofenceMode);
	}
	
	public final void checkAndReload() {
		AsyncTask<Void, Void, Boolean> atask =new AsyncTask<Void,Void,Boolean>() {
			// Runs on the background thread; any exception is logged and reported as false.
			private Boolean clearUserDataInBackground(){
				try {
					AppPreferences pref= AppPreferences.getInstance(getApplicationContext());
					return pref.clearUserData(getApplicationContext(), TripDao.getInstance(getApplicationContext()));
				} catch (Exception exc) {
					AppUtils.logThrowableSafe(exc, false);	
				}
				return false;
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				return clearUserDataInBackground();
			}
	
			@Override
			protected final void onPreExecute() {
				// Runs on the UI thread before the clearing starts, posting code 95 to the
				// handler.
				sendEmptyHandlerMessage(95);
			}
			
			@Override
			protected final void onPostExecute(final Boolean result) {
				// The clear result is ignored: success or failure, a screen that is not finishing
				// goes to the splash screen.
				if (!isFinishing()) {
					AppNavigator.openSplashScreen(BaseMtripActivity.this);
				}
			}
		};
		
		atask.execute();
	}
	
	public void handleBroadcast( Intent intent ){
		if(isFinishing()){
			return;
		}
		// A missing extra yields -1, which falls to the default branch.
		final int geofenceMode = intent.getIntExtra("fbMode", -1);
		
		switch (geofenceMode) {
		// launchDownloadCheck is overridable, so subclasses can change what mode 122 does.
		case 122:
			launchDownloadCheck();
			return;
		case 130:
			showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
			return;
		case 131:
			showDownloadError(intent);
			return;
		case 1321:
			AppNavigator.openDataRefresh(this);
			return;
		case 1322:
			sendEmptyHandlerMessage(1322);
			return;
		case 121121:
			// Offers a retry for downloading the guide's data, using 7 as the dialog id.
			showDialog(
					AppHelper.getSettingsString(getApplicationContext()),
					getString(R.string.try_again),
					getString( R.string.We_need_to_download_guide_s_data)+"\n"+getString(R.string.Do_you_want_to_proceed_now__), 
					7);
			return;
		default:
			// 121, 125, 126 and unknown modes need nothing here
			return;
		}
	}

	@Deprecated
	protected void launchDownloadCheck(){
		CityDownloader.startDefaultCityUpdate(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
			// Cleared after super.onDestroy; the platform calls onPause before onDestroy, so the
			// receiver has already been unregistered.
			broadcastFilter =null;
			broadcastReceiver=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isReceiverEnabled()){
			// Registered here with the activity and unregistered in onPause with the application
			// context. LocalBroadcastManager.getInstance keeps one manager per application, so
			// both calls reach the same registry.
			LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, broadcastFilter);
			// these screens handle their own downloads, so no automatic sync is started from them
			if(!( this  instanceof GuideContainerSplashScreenActivity
					|| this  instanceof GuideIAMtripActivity
					|| this  instanceof GuideVoyageActivity
					|| this  instanceof GuideVoyageDocumentsActivity
					|| this  instanceof GuideLoadVoyageActivity
					|| this  instanceof BaseBrowsePoiActivity
					|| this  instanceof TravelLoginActivity) ){
				// Runs on every resume of a non-excluded screen, but only while the download
				// service reports no download in progress.
				if( ! DownloadManadgerCTIntentService.isDownloading(getApplicationContext())){
					AutoSyncLauncher.startActivitySync(this);
				}
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isReceiverEnabled()){
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
		}
	}

}
