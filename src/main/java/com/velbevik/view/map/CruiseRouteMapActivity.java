/*
 * Shows the route-to-ship map layout and reports a "Map" screen view during setup. Back is first
 * offered to the routing fragment, and if that fragment reports options nothing else happens.
 * Otherwise AppNavigator pops the back stack or exits, and the activity finishes only when that
 * call returns true.
 */
package com.velbevik.view.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

public class CruiseRouteMapActivity extends BaseMtripActivity {

    @Override
    public final void onBackAction() {
        // the routing fragment may handle the back action itself
        final FragmentManager manager = getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentById(R.id.map_ex_routing_fragment);
        // The cast requires the routing fragment to implement StateProvider; any other fragment
        // type throws ClassCastException.
        if (fragment != null && ((MtripBaseFragment.StateProvider) fragment).hasOptions()) {
            return;
        }
        if (!AppNavigator.popBackStackOrExit(this, manager)) {
            return;
        }
        finish();
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.map_view_route_to_ship_activity);
        TrackingHelper.sendScreenView("Map", true, false, getApplicationContext());
    }
}
