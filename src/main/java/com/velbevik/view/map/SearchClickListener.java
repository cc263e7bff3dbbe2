/*
 * Click listener that opens the street search on the locate screen. It replaces the content of
 * searchContentVG with a SearchStreetFragment prefilled with the activity's searchMessage, tagged
 * with its class name. The fragment is added to the back stack, so the activity's
 * popBackStackOrExit calls can remove it. Pending transactions run at once, so the fragment is
 * attached when onClick returns.
 */
package com.velbevik.view.map;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppState;
import com.velbevik.view.fragment.search.SearchStreetFragment;

final class SearchClickListener implements View.OnClickListener
{
    private final LocateOnMapActivity activity;
    
    public SearchClickListener(final LocateOnMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final String searchMessage = this.activity.searchMessage;
        this.activity.getApplicationContext();
        final FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        final FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        AppState.isTestMode();
        beginTransaction.replace(R.id.searchContentVG, SearchStreetFragment.newInstance(searchMessage), SearchStreetFragment.class.getName());
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
        supportFragmentManager.executePendingTransactions();
    }
}
