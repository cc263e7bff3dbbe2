/*
 * Abstract download screen that shows a progress bar with percentage and speed texts laid out in
 * initServices. While resumed, a local receiver passes each intent to handleDownloadIntent, which,
 * depending on "fbMode", redraws progress from a byte array, shows an error or limit dialog,
 * refreshes the stored language or closes the screen, and then calls the onIntentHandled hook. As
 * an expansion-file downloader client, onStateChanged starts the download manager service or shows
 * an error, and onDownloadProgress draws the same bar from the downloader's byte counts. Back and
 * mode 125 both finish with RESULT_CANCELED.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;

public abstract class BaseProgressActivity extends BaseMtripActivity implements IDownloaderClient {
	/**
	 * Used with LocalBroadcastManager, so only in-process local broadcasts reach progressReceiver.
	 */
	private	IntentFilter progressFilter =new IntentFilter("ba1.ar.gob.buenosaires.baturismo");
	private ProgressBar progressBar;
	private TextView infoText;
	private TextView speedText;
	private IDownloaderService downloadService;
	private IStub downloadClient;
	
	/**
	 * Exceptions from handling, such as a missing byte array for mode 124, are logged instead of
	 * crashing the screen.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
	    		handleDownloadIntent(intent);	
			} catch (Exception exc) {
				AppUtils.logThrowableSafe(exc, false);
			}
	    }
	};
	
	@Override
	public void onBackAction(){
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".backButton() ");
		// Same steps as fbMode 125: prepareFinish, then RESULT_CANCELED, then finish.
		AppUtils.prepareFinish();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,progressFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.progressReceiver = null; 
		this.progressBar	  = null;
		this.infoText		  = null;
		this.progressFilter   = null;
		this.downloadService  = null;
		this.downloadClient	  = null;
		this.speedText		  = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
	}
	
	@Override
	public final void resetDatabase(){
		// Hands the reset to DownloadServiceStarter.startSyncDownload with the flag set to true;
		// nothing is cleared on this thread.
		DownloadServiceStarter.startSyncDownload(getApplicationContext(), true);
	}
	
	@Override
	public void onStateChanged(int status) {
		switch (status) {
			case 5:
				Context context =getApplicationContext();
				AppSettings.getInstance(context);
				String name =AppSettings.getAppName();
				int versionCode =AppSettings.getLegacyCode(context);
				Intent launcherServiceIntent = new Intent(BaseProgressActivity.this, DownloadManadgerCTIntentService.class);
				// State 5 starts the download manager service with action 5, passing the app name
				// and the legacy version code as extras.
				launcherServiceIntent.putExtra("action", 5);
				launcherServiceIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", name);
				launcherServiceIntent.putExtra("BCD_DL_NCP", false);
				launcherServiceIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", versionCode);
				startService(launcherServiceIntent);
				break;
			case 6:
			case 8:
			case 9:
				// showDownloadError gets a null intent here, unlike the broadcast path, which
				// passes the received intent.
				showDownloadError((Intent)null);
				break;
			case 15:
				AppNavigator.showToastOnUiThread(this);
				break;
			case 7:
			case 12:
			case 14:
				break;
			case 16:
			case 18:
			case 19:
				showDownloadError((Intent)null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		try {
			if(isFinishing()||(progressBar==null||progress==null)){
				return;
			}
			if(infoText==null){
				return;
			}
			// Shifting right by 8 divides by 256 so large byte counts fit ProgressBar's int range;
			// the percentage uses the unshifted longs. Example: 10,240 of 51,200 bytes gives max
			// 200, progress 40 and "20%". A total of 0 throws ArithmeticException, which the catch
			// logs.
			int totall = (int) (progress.mOverallTotal >> 8);
			int current = (int) (progress.mOverallProgress >> 8);
			progressBar.setMax(totall);
			progressBar.setProgress(current);
			long calculCurrent =  (progress.mOverallProgress * 100) / progress.mOverallTotal;
			String message = String.format("%s%%", Long.toString(calculCurrent));
			infoText.setText(message);
			// At 0% the bar and text are hidden, so nothing shows until progress arrives.
			if(calculCurrent==0){
				progressBar.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.VISIBLE);
			}
		} catch (Exception exc) {
			AppUtils.logThrowableSafe(exc, false);
		}
	}
	
	protected final void handleDownloadIntent(Intent intent){
		if(isFinishing()||intent==null){
			return;
		}
		// A missing extra yields -1 and falls to the default branch.
		final int geofenceMode = intent.getIntExtra("fbMode", -1);
		switch (geofenceMode) {
			case	121:
				showDownloadError(intent);
				break;
			case	122:
				// Modes 122, 126 and 128 all go to refreshDownloadInfo.
				refreshDownloadInfo();
				break;
			case	128:
				refreshDownloadInfo();
				break;
			case	133:
				// The message's string resource id also serves as the dialog id.
				AppNavigator.showOkDialog(this.getSupportFragmentManager(), 
									 getString(R.string.OK),
									 getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads)
									 +"\n"+getString(R.string.Please_contact_your_agency),
									 R.string.You_have_reached_the_maximum_number_of_destination_data_downloads
								);
				break;
			case 121121:
				showDialog(AppHelper.getSettingsString(getApplicationContext()), getString(R.string.try_again),
						   getString( R.string.We_need_to_download_guide_s_data)+"\n"+getString(R.string.Do_you_want_to_proceed_now__), 7);
				break;
			case	130:
				showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
				break;
			case	131:
				showDownloadError(intent);
				break;
			case	124:
				// [0] total, [1] downloaded, optional [2] transfer rate
				double[] bytes=intent.getDoubleArrayExtra("BRODCAST_INFO_INTENT");
	         	// If downloaded exceeds total, the values become 2 and 1, so the bar shows half
	         	// and the text 50%. Example: total 1000 and downloaded 250 give max 1000, progress
	         	// 250 and 25%.
	         	if(bytes[0]<bytes[1]){
	         		bytes[0]=2d;
	         		bytes[1]=1d;
	         	}
	         	progressBar.setMax(  (int) Math.round(bytes[0]) );
	         	progressBar.setProgress(  (int) Math.round(bytes[1]) );
	         	// The int cast truncates: 999 of 1000 shows 99%.
	         	int	calcul= (int) (bytes[1]/bytes[0]*100);
	         	String	 messageLBL=String.format("%d%% %s", calcul, "");
	         	infoText.setText(messageLBL);
				if(calcul==0){
					infoText.setVisibility(View.GONE);
				}else{
					infoText.setVisibility(View.VISIBLE);
				}
	         	if(speedText!=null){
					if(bytes.length>2){
						// The rate is cast to int before formatting, dropping any fraction.
						speedText.setText(   AppUtils.formatDataRate( (int)bytes[2], getApplicationContext())   );
					}else{
						speedText.setText("");
					}
				}
				break;
			case	125:
				AppUtils.prepareFinish();
				setResult(RESULT_CANCELED);
				finish();
				break;
			case	126:
				this.refreshDownloadInfo();
				break;
			default:
			break;
		}
		// Runs after every mode that passed the checks above, including unknown codes and mode 125
		// after finish().
		onIntentHandled(intent);
	}

	protected void refreshDownloadInfo(){
		// Restores the user's language setting from the trip database; the name aside, no view is
		// updated here.
		AppPreferences.restoreUserLanguage(getApplicationContext(), TripDao.getInstance(getApplicationContext()));
	}
	
	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		// The layout must contain infoDlTV, speedTV and progressBar, because the setText calls
		// below do not check for null.
		setContentView(R.layout.guide_container_guide_splash_screen_activity);
		// Goes through the setVisible override below, so the window is made visible rather than
		// hidden.
		this.setVisible(false);
		infoText= (TextView) findViewById(R.id.infoDlTV);
		infoText.setText("");
		speedText= (TextView) findViewById(R.id.speedTV);
		speedText.setText("");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	// the window always stays visible, whatever is requested
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onPrepared(){
	}

	/**
	 * Empty by default; subclasses override it to react after handleDownloadIntent finishes each
	 * intent.
	 */
	protected void onIntentHandled(Intent intent){

	}
}
