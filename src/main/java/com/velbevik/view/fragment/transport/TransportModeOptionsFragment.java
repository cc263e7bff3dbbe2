/*
 * Shows walk and subway buttons for choosing a route mode and keeps them in step with the stored
 * KEY_ROUTE_MODE preference. onCreateView picks a layout based on whether the app state has a
 * metro. onViewCreated hides the car and Uber buttons, attaches click listeners that write the
 * preference and notify a TransportModeListener, and sets the initial checked state.
 * onActivityCreated runs a background check whose result decides whether the Uber button is shown
 * with its listener. The mode codes used are 1 for walk, 2 for subway and 4 for Uber.
 */
package com.velbevik.view.fragment.transport;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.fragment.MtripBaseFragment;

public class TransportModeOptionsFragment extends MtripBaseFragment {
    /**
     * Kept so the background check can show or hide the button later; onDestroy sets it to null.
     */
    View uberButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getContext();
        AppState.isTestMode();
        if (!AppState.getState(this.getContext()).hasMetro)
            return inflater.inflate(R.layout.transport_mode_view_fragment_no_metro, container, false);

        return inflater.inflate(R.layout.transport_mode_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.uberButton = view.findViewById(R.id.uberBtn);
        if (this.uberButton != null)
            this.uberButton.setVisibility(View.GONE);

        AddRemoveButtonTextView subwayButton;
        // Without a metro, the subway button is treated as absent even if the layout contains one,
        // so no subway listener is attached.
        if (AppState.getState(this.getContext()).hasMetro)
            subwayButton = (AddRemoveButtonTextView) view.findViewById(R.id.subwayBtn);
        else
            subwayButton = null;

        AddRemoveButtonTextView carButton = (AddRemoveButtonTextView) view.findViewById(R.id.carBtn);
        if (carButton != null) {
            carButton.setVisibility(View.GONE);
        }

        AppPreferences preferences = AppPreferences.getInstance(this.getContext());
        AddRemoveButtonTextView walkButton = (AddRemoveButtonTextView) view.findViewById(R.id.walkBtn);
        if (walkButton != null) {
            walkButton.setOnClickListener(new WalkModeClickListener(this, preferences, subwayButton, walkButton, carButton));
        }

        if (subwayButton != null) {
            subwayButton.setOnClickListener(new SubwayModeClickListener(this, preferences, subwayButton, walkButton, carButton));
        }

        // The mode defaults to 1. Walk is checked unless the stored mode is 2, so an unknown value
        // such as 4 also falls back to walk; subway is checked only for 2.
        boolean isWalk = preferences.getIntPref("KEY_ROUTE_MODE", 1) == 1;
        boolean isSubway = preferences.getIntPref("KEY_ROUTE_MODE", 1) == 2;
        preferences.getIntPref("KEY_ROUTE_MODE", 1);
        if (walkButton != null)
            walkButton.setChecked(isWalk || !isSubway);

        if (subwayButton != null)
            subwayButton.setChecked(isSubway);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.uberButton != null) {
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return this.checkUberAvailable();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Boolean available = (Boolean) result;
                    super.onPostExecute(available);
                    // The fragment may have been destroyed in the meantime, which sets uberButton
                    // to null, so these checks guard the view update.
                    if (!TransportModeOptionsFragment.this.isActivityGone() && available != null && uberButton != null) {
                        if (available) {
                            uberButton.setOnClickListener(new UberClickListener(TransportModeOptionsFragment.this));
                            uberButton.setVisibility(View.VISIBLE);
                        } else {
                            uberButton.setVisibility(View.GONE);
                        }
                    }
                }

                private java.lang.Boolean checkUberAvailable() {
                    try {
                        TransportModeOptionsFragment.this.getContext();
                        AppState.isFeatureEnabled();
                        return Boolean.FALSE;
                    } catch (Exception e) {
                        return Boolean.FALSE;
                    }
                }
            }
                    .execute(new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference lets a late onPostExecute skip the update.
        this.uberButton = null;
    }

    /**
     * Receives the chosen mode code from the click listeners.
     */
    public interface TransportModeListener {
        void onTransportModeSelected(int mode);
    }
}
