/*
 * Inflates the help list layout and, on back, opens the more panel through AppNavigator.
 */
package com.velbevik.view.more;

import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;

public class HelpListActivity extends BaseMtripActivity{

	/**
	 * The layout is set only after the base class has run its own initialisation.
	 */
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.more_panel_help_list_activity);
	}
	
	@Override
	public final void onBackAction() {
		AppNavigator.openMorePanel(this);
	}

}
