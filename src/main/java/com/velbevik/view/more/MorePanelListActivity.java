/*
 * Builds the more panel screen: on setup it logs a "More" view, inflates its layout and, on a
 * fresh start, adds a profile header fragment to the container. Back opens the general info
 * screen, and a login result whose code is 54 restarts the activity.
 */
package com.velbevik.view.more;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.login.ProfileHeaderFragment;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.login.LoginSelectionFragment;

public class MorePanelListActivity extends BaseMtripActivity implements
        LoginSelectionFragment.LoginSelectionListener {

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);        
        AnalyticsLogger.logActivityView("More");
        setContentView(R.layout.more_panel_list_activity);
		// A new header fragment is added only when there is no saved state; a restored one is
		// kept in the container.
		if (savedInstanceState == null) {
		FragmentManager fm = getSupportFragmentManager();
  		FragmentTransaction ft = fm.beginTransaction();
  		ft.add(R.id.fragment_container, new ProfileHeaderFragment());
  		ft.commit();
		}
    }
    
	@Override
	public final void onBackAction() {
		AppNavigator.openGeneralInfo((Context) this, "", "1");
	}
    
    @Override
    public final void onLoginResult(int requestCode, int resultCode) {
        // The request code and any other result code are ignored.
        if(resultCode == 54)
        	restartActivity();
    }
  
}
