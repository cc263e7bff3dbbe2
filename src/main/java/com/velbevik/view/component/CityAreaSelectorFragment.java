/*
 * Shows the city area filter button and keeps its label in sync with the selected area. The layout
 * is inflated in onCreateView and hidden when the app state has filtering turned off. The
 * NameTextBinder presenter is only created in onActivityCreated, so earlier area selections and
 * activity results are ignored. Each listener callback is passed to the parent fragment when it
 * implements NameEditListener, otherwise to the activity, otherwise it falls back to a default.
 */
package com.velbevik.view.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.MtripBaseFragment;

/**
 * Fragment showing the city area filter button. Events are forwarded to the parent fragment
 * or the hosting activity when it is a {@link NameTextBinder.NameEditListener}.
 */
public class CityAreaSelectorFragment extends MtripBaseFragment implements NameTextBinder.NameEditListener {

  /** The holder that binds to the fragment's views. */
  private NameTextBinder presenter;

  /**
   * Receives messages from parent fragment/activity that active region has changed
   * so the change can be displayed.
   * 
   * @param mapItem the selected area
   */
  public final void onMapItemSelected(BoundingBox mapItem) {

    // Calls made before onActivityCreated find no presenter and are dropped, so the label is not
    // filled in on its own later.
    if (presenter == null || mapItem == null || isActivityGone()) {
      return;
    }

    // The area's tile value is used as the text shown on the button.
    presenter.setName(mapItem.getTile());

  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (presenter == null) {
      return;
    }
    // The parent fragment takes precedence over the activity, and when neither implements the
    // listener the result is not handled.
    if (getParentFragment() instanceof NameTextBinder.NameEditListener) {
      presenter.onActivityResult(requestCode, resultCode, data, (NameTextBinder.NameEditListener) getParentFragment());
    }
    else if (getActivity() instanceof NameTextBinder.NameEditListener) {
      presenter.onActivityResult(requestCode, resultCode, data, (NameTextBinder.NameEditListener) getActivity());
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    return inflater.inflate(R.layout.filter_btn, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    /*
     * The button is hidden unless the filter is enabled in the app state.
     */
    if (!AppState.getState(getContext()).filterEnabled) {
      // GONE removes the button from layout entirely, but the presenter is still created for the
      // hidden view.
      view.setVisibility(View.GONE);
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    getFragmentManager();
    View view = getView();
    TripDao tripDao = TripDao.getInstance(getContext());
    // This is asked during onActivityCreated, so the parent fragment or activity has to answer
    // isDismissable correctly at that point.
    boolean dismissable = this.isDismissable();

    // The fragment passes itself as the listener, so the binder's callbacks come back through the
    // forwarding methods below.
    this.presenter = new NameTextBinder(view, tripDao, dismissable, this);

  }

  @Override
  public final void onNameEdited() {
    // With no implementing parent or activity the edit notification is silently dropped.
    if (getParentFragment() instanceof NameTextBinder.NameEditListener) {
      ((NameTextBinder.NameEditListener) getParentFragment()).onNameEdited();
    }
    else if (getActivity() instanceof NameTextBinder.NameEditListener) {
      ((NameTextBinder.NameEditListener) getActivity()).onNameEdited();
    }
  }

  @Override
  public final boolean isDismissable() {
    if (getParentFragment() instanceof NameTextBinder.NameEditListener) {
      return ((NameTextBinder.NameEditListener) getParentFragment()).isDismissable();
    }
    else if (getActivity() instanceof NameTextBinder.NameEditListener) {
      return ((NameTextBinder.NameEditListener) getActivity()).isDismissable();
    }
    else {
      // Without a parent or activity implementing the listener, the button is treated as not
      // dismissable.
      return false;
    }
  }

  @Override
  public final boolean isEditable() {
    if (getParentFragment() instanceof NameTextBinder.NameEditListener) {
      return ((NameTextBinder.NameEditListener) getParentFragment()).isEditable();
    }
    else if (getActivity() instanceof NameTextBinder.NameEditListener) {
      return ((NameTextBinder.NameEditListener) getActivity()).isEditable();
    }
    else {
      // Likewise, the name is treated as not editable when no listener is found.
      return false;
    }
  }
}
