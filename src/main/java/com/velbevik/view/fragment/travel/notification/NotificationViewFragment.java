/*
 * Fragment whose root view starts hidden and whose text colour switches between a normal and a
 * white set on request. broadcastWhiteMode sends the flag as a local broadcast; the fragment
 * listens only between onResume and onPause, and drops its view and colour references in
 * onDestroy.
 */
package com.velbevik.view.fragment.travel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

public class NotificationViewFragment extends MtripBaseFragment {
	private TextView textView;
	private boolean isGuideLoadVoyage;

	private ColorStateList tintColors;
	private ColorStateList normalTextColors;
	private ColorStateList whiteColors;

	private final IntentFilter intentFilter = new IntentFilter("ba2.ar.gob.buenosaires.baturismo");

	private int index = -1;

	/**
	 * The filter field uses the same action, so every resumed instance of this fragment receives
	 * the flag.
	 */
	public static void broadcastWhiteMode(boolean isWhite, Context context) {
		Intent intent = new Intent("ba2.ar.gob.buenosaires.baturismo");
		intent.putExtra("is_white_mode", isWhite);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.notification_view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and removing in onPause keeps the receiver paired and never active past
		// the visible fragment.
		LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(colorReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(colorReceiver);
	}

	private final BroadcastReceiver colorReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent resultIntent) {

			// Skips updates once the activity is gone or the text view is null, as after
			// onDestroy.
			if (isActivityGone() || textView == null) {
				return;
			}
			if (resultIntent == null) {
				return;
			}
			boolean isWhiteMode = resultIntent.getBooleanExtra("is_white_mode", false);
			// A missing extra counts as false and gives the normal colours.
			textView.setTextColor(isWhiteMode ? whiteColors : normalTextColors);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decided once per creation from the hosting activity's type.
		isGuideLoadVoyage = getActivity() instanceof GuideLoadVoyageActivity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		textView = null;
		tintColors = null;
		normalTextColors = null;
		whiteColors = null;
	}
}
