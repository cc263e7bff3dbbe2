/*
 * Finds the call, mail and website buttons in a view, hides all three and routes their clicks to
 * onClick. A click dials the POI's phone, opens a send-to intent addressed to its email2, or shows
 * its homepage in a web dialog. After clearViews the fragment is null, so a later click throws
 * inside the try and is only logged.
 */
package com.velbevik.view.fragment.poi.review;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.poi.detail.PoiBaseFragment;

public final class ContactButtonsHolder implements View.OnClickListener {
	public View visitWebsiteButton;
	public View callButton;
	public View sendMailButton;
	private PoiBaseFragment fragment;
	
	/**
	 * If any of the three ids is missing from the view, findViewById yields null and the
	 * constructor throws a NullPointerException.
	 */
	public ContactButtonsHolder(View view, PoiBaseFragment fragment) {
		callButton = view.findViewById(R.id.callBtn);
		callButton.setVisibility(View.GONE);
		callButton.setOnClickListener(this);
		sendMailButton = view.findViewById(R.id.sendMailBtn);
		sendMailButton.setVisibility(View.GONE);
		sendMailButton.setOnClickListener(this);
		visitWebsiteButton = view.findViewById(R.id.visitWebSiteBtn);
		visitWebsiteButton.setVisibility(View.GONE);
		visitWebsiteButton.setOnClickListener(this);
		this.fragment = fragment;
	}

	public void clearViews() {
		visitWebsiteButton = null;
		callButton = null;
		sendMailButton = null;
		fragment = null;
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.callBtn:
				AppUtils.dialNumber(v.getContext(), fragment.getPoi().getPhoneUri());
				break;
			case R.id.sendMailBtn:
				v.getContext().startActivity(new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto: " + fragment.getPoi().email2)));
				break;
			case R.id.visitWebSiteBtn:
				// The activity is cast to BaseMtripActivity, so any other activity type throws a
				// ClassCastException, which the catch below logs.
				AppNavigator.showWebDialogForTrip(fragment.getPoi().dbId,
						(BaseMtripActivity) fragment.getActivity(), fragment
								.getPoi().homepage, "", -1, false);
				break;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}
}
