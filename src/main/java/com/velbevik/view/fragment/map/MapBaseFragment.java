/*
 * Abstract base for map screens that host a child map fragment, kept as the presenter, and forward
 * option, favorite and GPS-mode events to it. The lifecycle order matters. onCreateView inflates
 * the subclass layout, onViewCreated lets the subclass wire its views, onActivityCreated asks the
 * subclass for the presenter, and onDestroyView drops it. Event callbacks return early while
 * presenter is null, which covers the time before onActivityCreated, the time after onDestroyView,
 * and a null return from createPresenter. Each storage key joins a fixed prefix, the activity
 * class name and the configured app name.
 */
package com.velbevik.view.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.RoutingOptionsFragment;

public abstract class MapBaseFragment<T extends BaseMapFragment> extends MtripBaseFragment implements
        WaitingGPSFragment.GpsModeListener, RoutingOptionsFragment.OptionsListener, ActivityCallbacks {

    /**
     * Null until onActivityCreated and again after onDestroyView, and createPresenter may also
     * return null, so every use must check it first.
     */
    protected T presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new EmptyHolder();
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new EmptyHolder();

        setupView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new EmptyHolder();

        // The presenter is created here, after onViewCreated, so setupView runs before any
        // presenter exists and must not use it.
        presenter = createPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter = null;
    }

    public Class<?> getActivityClass() {
        return getClass();
    }

    protected final void bindDisplayOptionButton() {
        // The layout must contain displayOptionMapBtn, and this must run after the view exists,
        // since getView() is null before onCreateView returns.
        getView().findViewById(R.id.displayOptionMapBtn).setOnClickListener(new DisplayOptionClickListener(this));
    }

    @Override
    public String getSubjectKey() {
        // Example: for a class com.x.Foo and app name "demo" this yields
        // "KY_CURRENT_SUBJECT_com.x.Foo_demo". A subclass that overrides getActivityClass changes
        // all three keys.
        return "KY_CURRENT_SUBJECT_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getMessageKey() {
        return "mess" + "_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    @Override
    public String getPositionKey() {
        return "CURRENT_POSITION_POI_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    @Override
    public void onOptionsChanged() {
        if (isActivityGone() || presenter == null)
            return;
        // Options changes always report false visibility, while onFavoriteChanged passes its flag
        // through.
        presenter.onVisibilityChanged(false);
    }

    @Override
    public void onFavoriteChanged(boolean visible) {
        if (isActivityGone() || presenter == null)
            return;
        presenter.onVisibilityChanged(visible);
    }

    @Override
    public final void onGpsModeChanged(int mode) {
        if (presenter == null)
            return;
        presenter.onGpsModeChanged(mode);
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    protected abstract T createPresenter();

    protected abstract void setupView();

    protected abstract int getLayoutId();
}
