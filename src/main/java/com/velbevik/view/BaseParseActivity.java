/*
 * Abstract screen layer that, from onResume to onPause, receives app-wide notices through a
 * receiver protected by a signature permission. Each notice is turned into UI by its "fbMode"
 * code: a geofence POI screen, a risk alert, an advertisement bubble, a voyage screen or a message
 * dialog. Every branch that recognises a code sets the broadcast result to RESULT_OK. Payload text
 * is obtained by passing the intent's notification extra through
 * AppPreferences.getSecureStringRaw. showNotificationDialog picks the dialog type from the code,
 * and onNegative sends the negative button of dialog 11255 to CheckingFlightReceiver.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.MtripActions;
import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.fragment.bubble.dialog.listener.BubbleDialogLauncher;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.dialog.ModalDialog;
import com.velbevik.view.fragment.riskalert.RiskAlertDialog;
import com.velbevik.view.fragment.trip.userreview.UserReviewListActivity;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;
import com.velbevik.view.travel.TravelActions;

import org.json.JSONObject;

public abstract  class BaseParseActivity extends BaseMainMtripActivity {

	/**
	 * Recognised codes set RESULT_OK before acting, so a sender of an ordered broadcast can see
	 * the notice was taken here; unknown codes leave the result untouched.
	 */
	private BroadcastReceiver parseReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int geofenceMode=intent.getIntExtra("fbMode", -1);
			// Goes to showNotificationDialog, which for 399 opens the geofence POI screen and
			// finishes this one.
			if(geofenceMode==399){
				setResultCode(Activity.RESULT_OK);
				showNotificationDialog(intent,geofenceMode);
				return;
			}else if (geofenceMode==129874346) {
				setResultCode(Activity.RESULT_OK);
				FragmentManager pTitlefm=getSupportFragmentManager();
				// The notification extra is passed through getSecureStringRaw, and the text it
				// returns is shown in the risk alert.
				String advertisement=AppPreferences.getInstance(getApplicationContext()).getSecureStringRaw(intent.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
				getApplicationContext();
				RiskAlertDialog.showRiskAlert(pTitlefm, advertisement);
				return;
			}else if (geofenceMode==123124356) {
				setResultCode(Activity.RESULT_OK);
				BubbleDialogLauncher.launchAdvertisement(getSupportFragmentManager(),
						intent.getStringExtra("BRODCAST_INFO_TI_INTENT"),
						intent.getStringExtra("BRODCAST_INFO_VI_INTENT"));
				return;
			}else if  (geofenceMode==1231435694) {
				setResultCode(Activity.RESULT_OK);
				try {
					String advertisement=AppPreferences.getInstance(getApplicationContext()).getSecureStringRaw(intent.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
					JSONObject jsonobjet =new JSONObject(advertisement);
					// Ids are read as strings and parsed, so a missing or non-numeric field
					// becomes -1. Example: voyage_id "12" and transport_id "" give voyageId 12 and
					// transportID -1, so tour 12 is deleted and refreshed instead of opened.
					int transportID   = CommonUtils.parseIntOrDefault(jsonobjet.optString("transport_id"), -1);
					int voyageId   = CommonUtils.parseIntOrDefault(jsonobjet.optString("voyage_id"), -1); 
					if( voyageId > 0  &&
							transportID > 0	){
						TravelActions.openVoyageDetail(BaseParseActivity.this,voyageId,transportID);
					}else if ( voyageId > 0 ) {
						MtripActions.deleteTourAndRefresh(voyageId, BaseParseActivity.this);
					} else{
						// With no usable voyage id, the notice is shown as a plain message dialog
						// under code 12312435.
						showNotificationDialog(intent,12312435);
					}
				} catch (Exception exc) {
					AppUtils.logThrowableSafe(exc, false);
				}
				return;
			}else if (geofenceMode==1231243569) {
				setResultCode(Activity.RESULT_OK);
				try {
					String advertisement=AppPreferences.getInstance(getApplicationContext()).getSecureStringRaw(intent.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
					JSONObject jsonobjet =new JSONObject(advertisement);
					int transportID   = CommonUtils.parseIntOrDefault(jsonobjet.optString("transport_id"), -1);
					int voyageId   = CommonUtils.parseIntOrDefault(jsonobjet.optString("voyage_id"), -1); 
					if( voyageId > 0  &&
							transportID > 0	){
						TravelActions.openVoyageFragment(BaseParseActivity.this,voyageId,transportID);
					}else if ( voyageId > 0 ) {
						MtripActions.deleteTourAndRefresh(voyageId, BaseParseActivity.this);
					} else{
						showNotificationDialog(intent,12312435);
					}
				} catch (Exception exc) {
					AppUtils.logThrowableSafe(exc, false);
				}
				return;
			} else if  (geofenceMode==123125
						||geofenceMode==12312435
						||geofenceMode==11255
							) {
				setResultCode(Activity.RESULT_OK);
				showNotificationDialog(intent,geofenceMode);
				return;
			} else if (geofenceMode == 112564) {
				setResultCode(Activity.RESULT_OK);
				String pTitle = getString(R.string.Cancel);
				String nTitle = getString(R.string.Open_verb);
				String msg = intent.getStringExtra("body_key");
				// The original intent is handed to the modal dialog together with id 734522534;
				// the message text comes from the "body_key" extra.
				ModalDialog.show(getSupportFragmentManager(), pTitle, nTitle, msg, 734522534, intent);
				return;
			}else if (geofenceMode == 1125) {
				setResultCode(Activity.RESULT_OK);
				showNotificationDialog(intent,geofenceMode);
				return;
			} else if (geofenceMode==11256) {
				setResultCode(Activity.RESULT_OK);
				// On the review list screen no dialog is shown, but the result is still RESULT_OK.
				if (!(BaseParseActivity.this instanceof UserReviewListActivity)) {
					AppNavigator.showOkDialog(getSupportFragmentManager(), 
										  BaseParseActivity.this.getString(R.string.Rate_it__), 
										  BaseParseActivity.this.getString(R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__), 
										  R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__);					
				}
				return;
			}else if (geofenceMode==1122356) {
				setResultCode(Activity.RESULT_OK);
				// The message's string resource id also serves as the dialog id.
				ModalDialog.show(getSupportFragmentManager(), 
						getString(R.string.Cancel),
						getString(R.string.Route), 
						getString(R.string.It_s_time_to_head_back_to_your_ship__), 
						R.string.It_s_time_to_head_back_to_your_ship__,
						intent);
			}
	    }
	};
	
	/**
	 * Same action string as BaseProgressActivity's filter, but that one is registered with
	 * LocalBroadcastManager and this one globally. The two are separate channels, so each receiver
	 * only sees broadcasts sent its own way.
	 */
	private IntentFilter parseFilter = new IntentFilter("ba1.ar.gob.buenosaires.baturismo");
	
    @Override
    public void onNegative(int dialogId,String body,Object dialogTag){
    	// Only dialog 11255 is intercepted here; every other id goes to the inherited handling.
    	if (dialogId==	11255) {
			CheckingFlightReceiver.handleNotificationPayload(body, this);
		}else{
			super.onNegative(dialogId, body, dialogTag);
		}
    }

	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy; onPause has already unregistered the receiver.
		this.parseReceiver=null;
		this.parseFilter =null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getClass().getName();
		new EmptyHolder();
		// the notices that receivers and the push service broadcast while this screen is in front;
		// the signature permission keeps other apps' broadcasts out
		registerReceiver(parseReceiver, parseFilter, "ar.gob.buenosaires.baturismo.permission.NOTICE", null);
		// messages that came with a launch are shown on the first screen of the guide
		if (isStandardScreen() && getPrefs().getBoolean("has_message_nis", false)) {
			sendBroadcast(new Intent(this, NotificationIntentService.class).putExtra("action", 110));
		}
	}
	
	protected final void showNotificationDialog(Intent intent,int geofenceMode){
		if(geofenceMode == 399){
			// the extra holds "<_id>###<subject id>"
			final String[] ids =intent.getStringExtra("BRODCAST_INFO_INTENT").split("###");
			Intent moreSearchIntent= new Intent(this,BrowseResultPoiGeofenceActivity.class);
			moreSearchIntent.putExtra("fbMode", 399);
			moreSearchIntent.putExtra("_id",Integer.valueOf(ids[0]));
			moreSearchIntent.putExtra("ZSUBJECT_ZIDMTRIP",Integer.valueOf(ids[1]));
			// This screen's own launch intent travels under KY_PARENT_INTENT, and this screen then
			// finishes.
			moreSearchIntent.putExtra("KY_PARENT_INTENT",getIntent());
			startActivity(moreSearchIntent);
			finish();
			return;
		}
		int idNotification=intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
		// Example: code 11255 with notification id 7 gives "dialog11255_7"; a missing id gives
		// "dialog11255_-1".
		String bodyKey = "dialog"+geofenceMode+"_"+idNotification;
		String advertisement=AppPreferences.getInstance(getApplicationContext()).getSecureStringRaw(intent.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
		// 11255 gets Later/Open under its own id and 12312435 a single OK message. Any other code,
		// such as 1125, is shown under id 123125 and so shares that dialog's callbacks.
		if(geofenceMode==	11255){
			AppNavigator.showDialogFull(getSupportFragmentManager(), getString(R.string.Later),
											getString(R.string.Open_verb),
											intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
											geofenceMode,
											advertisement,false,bodyKey,false);
		}else if(geofenceMode ==12312435){
			MessageDialog.showMessage	(getSupportFragmentManager(),
										getString(R.string.OK),
										intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),geofenceMode,advertisement,bodyKey);
		}else{
			AppNavigator.showDialogFull(getSupportFragmentManager(), getString(R.string.Later),
					getString(R.string.Open_verb),
					intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
					123125,
					advertisement,false,bodyKey,false);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; both must stay in step, or unregisterReceiver
		// throws for a receiver that is not registered.
		unregisterReceiver(parseReceiver);
	}
}
