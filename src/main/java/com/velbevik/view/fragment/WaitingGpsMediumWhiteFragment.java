/*
 * Waiting-for-GPS fragment variant whose only change is the layout id it supplies.
 */
package com.velbevik.view.fragment;

import ar.gob.buenosaires.baturismo.R;

public class WaitingGpsMediumWhiteFragment extends WaitingGPSFragment {
	@Override
	protected final int getLayoutId() {
		return R.layout.gps_waiting_navigation_text_medium_white;
	}
}
