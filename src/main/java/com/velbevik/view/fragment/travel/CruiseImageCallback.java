/*
 * Restyles the cruise name label according to whether the header image loads. On success the text
 * is white over a dark shadow background. On failure it is dark grey on white and the header image
 * is hidden, matching the style onViewCreated sets when there is no image URL.
 */
package com.velbevik.view.fragment.travel;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageViewWithCallBack;

final class CruiseImageCallback implements ImageCallBack
{
	final CruiseDetailFragment  fragment;
	final TextView              titleView;
	final ImageViewWithCallBack headerImage;

	CruiseImageCallback(CruiseDetailFragment fragment, TextView titleView, ImageViewWithCallBack headerImage)
	{
		this.fragment = fragment;
		this.titleView = titleView;
		this.headerImage = headerImage;
	}

	@Override
	public final void onSuccess()
	{
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundResource(R.drawable._bkg_shadow_dark_to_translucent_2);
	}

	@Override
	public final boolean onFailure()
	{
		titleView.setTextColor(AppUtils.getColorValue(fragment.getContext(), R.color.darkGreyColor));
		titleView.setBackgroundColor(Color.WHITE);
		headerImage.setVisibility(View.GONE);
		return false;
	}
}
