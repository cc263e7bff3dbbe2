/*
 * A fragment that shows download progress in a circular view with status and speed text. It is
 * hidden on every resume and pause and shown only when a progress broadcast arrives. Two local
 * broadcast receivers are registered in onResume and unregistered in onPause, each for its own
 * action filter, and both branch on the integer extra "fbMode". The download receiver updates
 * progress, hides the view, or hands errors to activity dialogs. The error dialog it opens with
 * key 2110 answers through the DialogListener callbacks: positive sends an error email and
 * negative restarts the default city update.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * <ul>
 * <li>Handles download progress view display via {@link CircularDownloadProgressView}.
 * </ul>
 * <p/>
 *
 * <pre>
 * {@link DownloadProgressViewFragment}
 *  {@link View}
 *  	{@link TextView} (infoTextView)
 *  	{@link TextView} (speedTextView)
 *  	{@link CircularDownloadProgressView}
 * </pre>
 */
public class DownloadProgressViewFragment extends MtripBaseFragment implements BaseDialog.DialogListener{

	/**
	 * Listens on ba7Filter. Only mode 122 does anything, and it hides the fragment's view; every
	 * other mode is ignored. The activity check comes first so getView is not reached after the
	 * activity has gone.
	 */
	private final BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            if(isActivityGone()) {
            	return;
            }
			// A missing extra gives -1, which falls through to the default branch.
			int bdclMode = intent.getIntExtra("fbMode", -1);
			switch (bdclMode) {
			case 122:
				getView().setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Listens on ba1Filter. The whole body sits in a try block, so an exception from a view
	 * lookup, a cast to the hosting activity or a dialog call is logged instead of escaping
	 * onReceive.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			try {
			StringBuilder info = new StringBuilder();
			info.append("starting dealing with BroadcastReceiver in DownloadProgressViewFragment ");
			int bdclMode = intent.getIntExtra("fbMode", -1);
			info.append(bdclMode);
			AppUtils.logDebug();
            // The mode is read first, but nothing touches the view or the activity until this
            // check passes.
            if(isActivityGone()) {
            	return;
            }
			switch (bdclMode) {
			// Mode 122 hides the view and asks the activity to refresh, while 125 only hides it.
			case 122:
				getView().setVisibility(View.GONE);
				((BaseMtripActivity)getActivity()).onRefresh();
				break;
			case 125:
				getView().setVisibility(View.GONE);
				break;
			// The download error is shown only when checkNetworkOrShowError returns true;
			// otherwise that call is the only one made, and it receives the connection-required
			// message resource.
			case 131:

                boolean checkNetworkOrShowError = ((BaseMtripActivity)getActivity()).checkNetworkOrShowError(R.string.A_connection_to_the_internet_is_required_to_download_the_complimentary_data__one_time_download_);
                if (checkNetworkOrShowError) {
                    ((BaseMtripActivity)getActivity()).showDownloadError(intent);
                }
                break;
			case 133:
				// The dialog body is the two messages joined by a newline.
				AppNavigator.showOkDialog(getActivity().getSupportFragmentManager(), getString(R.string.OK), getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + "\n" + getString(R.string.Please_contact_your_agency), R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
				break;
			case 130:
				((BaseMtripActivity)getActivity()).showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
				break;
			// Hides the progress and opens a dialog keyed 2110, whose buttons come back through
			// onPositive and onNegative. The title extra fills the message's first placeholder,
			// and the last extra is passed through to the dialog.
			case 121:
                getView().setVisibility(View.GONE);
                String body = "";
                try {
                    body = intent.getStringExtra("BRODCAST_INFO_INTENT") + "\n";
                } catch (Exception ignored){
                    AppUtils.logThrowable(ignored, false);
                }
                AppNavigator.showDialogWithTitle(getChildFragmentManager(), getString(R.string.Contact_us), getString(R.string.try_again), getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"), "support@guide.example"), (2110), intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
				break;
			case 124: 
	    		// bps[0] is treated as the total and bps[1] as the amount done. A missing array
	    		// ends handling without showing the view.
	    		double[] bps = intent.getDoubleArrayExtra("BRODCAST_INFO_INTENT");
                if (isActivityGone()) {
                	return;
                }
                if (bps == null) {
                	return;
                }
    			getView().setVisibility(View.VISIBLE);
    			progressView.setVisibility(View.VISIBLE);
    			// downloaded share of the total in percent, never below 1%
    			int progress = (int) (Math.max(bps[1], Math.abs(bps[0] / 100.0)) / bps[0] * 100.0);
	    		// For example, bps[0]=200 and bps[1]=50 give 50/200*100 = 25. With bps[1]=0 the
	    		// floor 200/100 = 2 applies instead, giving 1.
	    		progressView.setProgressValue(progress);
	    		// A third element is read as a rate, truncated to int, formatted and wrapped in
	    		// parentheses. A two-element array switches the status to the extraction message
	    		// and clears the speed. When speedTextView is null, neither text changes.
	    		if (bps.length > 2 && speedTextView != null) {
	    			int bytes = (int)bps[2];
	    			String bytesMb = AppUtils.formatDataRate(bytes, getContext());
	    			speedTextView.setText(String.format("(%s)", bytesMb));
	    			infoTextView.setText(R.string.Downloading_your_OFFLINE_travel_guide______);
	    		} else if (speedTextView != null){
	    			speedTextView.setText("");
	    			infoTextView.setText(R.string.Extracting_data);
	    		}
				break;
			default:
				break;
			}
			}catch (Exception e){
				AppUtils.logThrowable(e, false);
			}
		}
	};
	private IntentFilter ba7Filter = new IntentFilter("ba7.ar.gob.buenosaires.baturismo");
	private IntentFilter ba1Filter = new IntentFilter("ba1.ar.gob.buenosaires.baturismo");
	private TextView infoTextView;
	private TextView speedTextView;
	private CircularDownloadProgressView progressView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_bar_in_view_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		infoTextView = (TextView) view.findViewById(R.id.infoDlTV);
		speedTextView = (TextView) view.findViewById(R.id.speedTV);
		progressView = (CircularDownloadProgressView) view.findViewById(R.id.circularDownloadProgressview);
		progressView.resetColors();
		// Resetting the colours happens before any progress is shown. A click reaches
		// onProgressClicked through the listener, which holds this fragment.
		progressView.setOnClickListener(new DownloadProgressClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		View view = getView();
		if(view != null) {
			view.setVisibility(View.GONE);
		}
		
		final Context lContext = getContext();
        //BINARY DOWNLOADS
		LocalBroadcastManager lBroadcastManager = LocalBroadcastManager.getInstance(lContext);
		lBroadcastManager.registerReceiver(downloadReceiver, ba1Filter);
		lBroadcastManager.registerReceiver(visibilityReceiver, ba7Filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if(view != null) {
			view.setVisibility(View.GONE);
		}
		
		final Context lContext = getContext();
        LocalBroadcastManager lBroadcastManager = LocalBroadcastManager.getInstance(lContext);
        lBroadcastManager.unregisterReceiver(downloadReceiver);
        lBroadcastManager.unregisterReceiver(visibilityReceiver);
	}
	@Override
	public void onPositive(int key, String value, Object params) {
		 if(key == 2110) {
             BaseMtripActivity act = (BaseMtripActivity)getActivity();
             StringBuilder body = new StringBuilder();
             body.append(CommonUtils.isBlank(value) ? "" : value + "\n");
             body.append(key).append("__");
             AppSettings.getInstance(getContext());
             body.append(AppSettings.getAppName());
             AppNavigator.sendErrorEmail(act, body.toString());
         }

	}
	@Override
	public void onNegative(int key, String value, Object params) {
		 if(key == 2110) {             
             CityDownloader.startDefaultCityUpdate((BaseMtripActivity)getActivity());
         }
	}
	@Override
	public void onDismissed(int key) {
	}

	/**
	 * Receivers are already unregistered in onPause, so clearing the references and filters here
	 * runs after they stop receiving.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		infoTextView = null;
		speedTextView = null;
		progressView = null;
		downloadReceiver = null;
		ba1Filter = null;
		ba7Filter = null;
	}

	/**
	 * Opens the download progress screen only while the activity is still present.
	 */
	static void onProgressClicked(DownloadProgressViewFragment fragment) {
		if (!fragment.isActivityGone()) {
			AppNavigator.showDownloadProgress((BaseMtripActivity) fragment.getActivity());
		}
	}
}
