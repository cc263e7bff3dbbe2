/*
 * Waiting-for-GPS fragment variant that supplies its own layout id and a color list loaded in
 * onCreate from a drawable resource. getGrayTextColor returns that list, so it is null before
 * onCreate and after onDestroy.
 */
package com.velbevik.view.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public final class WaitingGpsGreenFragment extends WaitingGPSFragment {

    private ColorStateList color;

    @Override
    public final ColorStateList getGrayTextColor() {
        return color;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.color = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_green_color);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.color = null;
    }

	@Override
	protected final int getLayoutId() {
		return R.layout.gps_waiting_navigation_text_medium_green;
	}

}
