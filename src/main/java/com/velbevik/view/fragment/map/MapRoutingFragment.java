/*
 * Route map host that attaches a child map under the CURRENT_FRAGMENT_MAP tag and forwards search,
 * option and favorite events to it. It creates a new RouteMapFragment only when isOnline() is
 * false. It also listens to dialogs: a negative answer or a dismissal with request code 645 asks
 * the presenter to save state, while a positive answer does nothing. Its option and favorite
 * handlers drop the base class's activity-gone test and guard only on presenter.
 */
package com.velbevik.view.fragment.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.RoutingOptionsFragment;
import com.velbevik.view.fragment.map.impl.RouteMapFragment;
import com.velbevik.view.fragment.search.SearchFragment;
import com.velbevik.view.map.MapViewActivity;
import com.zentatec.ngx.search.SKSearchResult;

public class MapRoutingFragment extends MapBaseFragment<BaseMapFragment> implements MtripBaseFragment.StateProvider,
        RoutingOptionsFragment.OptionsListener, BaseDialog.DialogListener, SearchFragment.SearchListener {

    @Override
    protected final BaseMapFragment createPresenter() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        // With no existing child and online mode, nothing is attached and presenter stays null. An
        // existing tagged child is reused in either mode.
        if (fragment == null) {
            if (isOnline())
                return null;
            else
                fragment = new RouteMapFragment();
        }

        FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded())
            fTransaction.add(R.id.map_fragment_container, fragment,
                    "CURRENT_FRAGMENT_MAP");
        else
            fTransaction.show(fragment);
        fTransaction.commit();
        // Forces the commit to run now, so the returned child is already in
        // map_fragment_container.
        getChildFragmentManager().executePendingTransactions();
        return (BaseMapFragment) fragment;
    }

    // Opens the search, as the search button does.
    static void handleClick(MapRoutingFragment fragment) {
        AppNavigator.showSearch(fragment.getChildFragmentManager());
    }

    @Override
    protected final void setupView() {
        bindDisplayOptionButton();
        // Search is bound here with no ghost city check, so the button is always offered.
        getView().findViewById(R.id.searchBtn).setOnClickListener(v -> AppNavigator.showSearch(getChildFragmentManager()));
    }

    @Override
    public final Class<?> getActivityClass() {
        return MapViewActivity.class;
    }

    @Override
    public final void onOptionsChanged() {
        // Overrides the base handler without its isActivityGone() test, so events reach the
        // presenter whenever one exists.
        if (presenter == null)
            return;
        presenter.onVisibilityChanged(false);
    }

    @Override
    public final void onFavoriteChanged(boolean visible) {
        if (presenter == null)
            return;
        presenter.onVisibilityChanged(visible);
    }

    @Override
    public final void onPositive(int requestCode, String tag, Object data) {
    }

    @Override
    public final void onNegative(int requestCode, String tag, Object data) {
        // Only request code 645 triggers onStateSaved; other codes are ignored.
        if (requestCode == 645)
            presenter.onStateSaved();
    }

    @Override
    public final void onDismissed(int requestCode) {
        if (requestCode == 645)
            presenter.onStateSaved();
    }

    @Override
    public final void onPlaceSelected(int lat, int lng, int mode, String query) {
        if (presenter == null)
            return;
        boolean handled = presenter.shouldHandleRequest(lat);

        if (!handled)
            TravelGuideUtils.showToast(getActivity(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) getView(), Toast.LENGTH_SHORT);
        AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
    }

    @Override
    public final void onSearchResultSelected(SKSearchResult result, String query) {
        // The presenter is optional here, but the back stack is popped, or the activity exits,
        // even when no presenter handled the result.
        if (presenter != null)
            presenter.onSearchResult(result);
        AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
    }

    @Override
    public final String getQuery() {
        return activityData.getStringWithDefault(getMessageKey(), "");
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.map_routing_fragment;
    }

    @Override
    public final boolean hasOptions() {
        // Has the same side effect as the exploration host: querying pops the child back stack,
        // and the answer is the negation of that call.
        return !AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
    }

    @Override
    public final boolean isDataReady() {
        return false;
    }
}
