/*
 * Shows the cruise itinerary map. initServices tints and wires the back button, then finds or
 * creates the map fragment tagged "TC_MAP". It passes the fragment the trip geo point and cruise
 * id from the launching intent, then adds or shows it in one committed transaction. The back
 * action and the back button both open the voyage screen.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.CircleIconTextView;
import com.velbevik.view.fragment.map.cruise.CruiseMapFragment;

public class CruiseItineraryMapActivity extends BaseMtripActivity {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.cruise_itinerary_map_activity);
        final CircleIconTextView backButton = (CircleIconTextView) findViewById(R.id.backBtn);
        backButton.setBackgroundColor(AppUtils.getColorValue(getApplicationContext(), R.color.shadow_light_light3));
        backButton.setOnClickListener(new CruiseItineraryClickListener(this));

        final FragmentManager manager = getSupportFragmentManager();
        // A fragment already registered under the tag, for example after recreation, is reused
        // instead of being created again.
        Fragment fragment = manager.findFragmentByTag("TC_MAP");
        if (fragment == null) {
            AppState.isTestMode();
            fragment = new CruiseMapFragment();
        }

        // Bundle arguments
        final Intent intent = getIntent();
        if (intent != null) {
            final String tripGeoPointString = intent.getStringExtra("ZDS_ZTRIPGEOPOINT");
            final Bundle args = new Bundle();

            // The geo point is copied only when non-blank, while the cruise id is always put, as
            // -1 when the extra is missing.
            if (!CommonUtils.isBlank(tripGeoPointString)) {
                args.putString("ZDS_ZTRIPGEOPOINT", tripGeoPointString);
            }

            args.putInt("ZDS_CRUISEID", intent.getIntExtra("ZDS_CRUISEID", -1));
            fragment.setArguments(args);
        }

        // transactions
        final FragmentTransaction transaction = manager.beginTransaction();
        // Adding only when not yet added avoids attaching the same fragment twice; an added one is
        // just shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.map_fragment_container, fragment, "TC_MAP");
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Runs the committed transaction now instead of later, so the fragment is attached when
        // initServices returns.
        manager.executePendingTransactions();
    }

    @Override
    public final void onBackAction() {
        AppNavigator.openVoyage((Context) this);
    }

    // The back button goes back like onBackAction.
    static void onItineraryButtonClicked(CruiseItineraryMapActivity activity) {
        activity.onBackAction();
    }
}
