/*
 * Routing map screen: initServices sets the layout and sends a "Map" screen view unless the
 * activity is finishing. Back goes to the map fragment first and then to the back stack; only when
 * popBackStackOrExit returns true does it act on the stored routing mode and open the main
 * activity. Picking a subject opens the category picker, and picking a category opens the
 * selection dialog for that subject and category.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.RoutageMode;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;

public class MapViewRoutingActivity extends BaseMtripActivity implements
        CategoryPickerFragment.OnCategoryPickedListener, SubjectListDialog.SubjectSelectionListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.map_view_routing_activity);

        if (!isFinishing()) {
            TrackingHelper.sendScreenView("Map", true, false, getApplicationContext());
        }
    }

    @Override
    public final void onBackAction() {
        // Distribute to fragment
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map_ex_routing_fragment);
        // The fragment at map_ex_routing_fragment must implement MtripBaseFragment.StateProvider;
        // when it reports options, nothing else runs.
        if ((fragment == null) || !((MtripBaseFragment.StateProvider) fragment).hasOptions()) {
            final Context context = getApplicationContext();
            final boolean handleBack = AppNavigator.popBackStackOrExit(this, getSupportFragmentManager());
            // When popBackStackOrExit returns false, back handling stops here without reading the
            // mode or navigating.
            if (!handleBack) {
                return;
            }
            // The mode is read again on each back press, falling back to EXPLORATION when none is
            // stored.
            final RoutageMode mode = RoutageMode.fromValue(AppPreferences.getRoutageMode(getApplicationContext(), RoutageMode.EXPLORATION.value));
            switch (mode) {
                case STREETS:
                    // STREETS stores map mode 2 with -1 before the main activity opens.
                    AppPreferences.setMapModeFor(2, -1, context);
                    break;
                case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
                    // This mode opens the guide and returns instead of opening the main activity.
                    AppNavigator.startGuideActivity((Context) this);
                    return;
                default:
                    break;
            }
            AppNavigator.openMainActivity(this, TripDao.getInstance(getApplicationContext()));
        }
    }

    @Override
    public final void onSubjectSelected(final int subId) {
        CategoryPickerFragment.open(getSupportFragmentManager(), subId);
    }

    @Override
    public final void onCategoryPicked(final int subjectId, final int catId, final boolean doReload) {
        // Passes -1 for the other ids and false for the flag; doReload is not used.
        AppNavigator.showSelectionDialog(-1, subjectId, catId, -1, getSupportFragmentManager(), false);
    }
}
