/*
 * Lists flights parsed from a JSON string and reports the one the user taps. newInstance stores
 * the string under "KY_DATA". loadData runs parseFlights, which turns each entry of the
 * "scheduledFlights" array into a Flight holding a route label and the entry's JSON text, and
 * createAdapter wraps that list in FlightAdapter. A row click looks the Flight up by adapter
 * position and passes its raw JSON to a FlightSelectionListener on the parent fragment or, failing
 * that, on the activity. It then dismisses the dialog.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightListFragment extends RecyclerDialogFragment {


    protected final class FlightAdapter extends RecyclerView.Adapter {
        private final ArrayList<Flight> flights;

        private FlightAdapter(ArrayList<Flight> flightList) {
            super();
            this.flights = flightList;
        }

        @Override
        public final int getItemCount() {
            // A null list gives zero rows, so onBindViewHolder is never asked for one.
            return this.flights != null ? this.flights.size() : 0;
        }

        public final Flight getFlight(int index) {
            // Positions past the end return null, which makes onClick ignore the click. Negative
            // positions are filtered out earlier in onClick.
            if (this.flights != null && index < this.flights.size()) {
                return this.flights.get(index);
            }
            return null;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return new FlightViewHolder(inflater.inflate(R.layout.item_list_icon_text_arrow_row, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlightViewHolder viewHolder = (FlightViewHolder) holder;

            Flight flight = this.flights.get(position);
            viewHolder.routeView.setText(flight.route);
        }
    }

    public static final class Flight {
        /**
         * Full JSON text of the flight entry, passed to onFlightSelected so the listener receives
         * every field, not just the route.
         */
        public String rawJson;
        public String route;
    }

    private final class FlightViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView iconView;
        public TextView routeView;

        public FlightViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            this.iconView = (TextView) v.findViewById(R.id.iconITV);
            this.routeView = (TextView) v.findViewById(R.id.itemBtn1);

            Typeface font = FontManager.getMtripFont(v.getContext());
            this.iconView.setTypeface(font);
            this.routeView.setTextColor(AppUtils.getColorValue(v.getContext(), R.color.darkGreyColor));
        }

        @Override
        public final void onClick(View v) {
            if (!FlightListFragment.this.isActivityGone() && FlightListFragment.this.recyclerView != null) {
                int index = this.getAdapterPosition();
                // A negative adapter position means the row is not currently bound to the adapter,
                // so the click is ignored.
                if (index >= 0) {
                    RecyclerView.Adapter adapter = FlightListFragment.this.recyclerView.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    Flight flight = ((FlightListFragment.FlightAdapter) adapter).getFlight(index);
                    if (flight == null) {
                        return;
                    }

                    // The parent fragment is checked before the activity. If neither is a
                    // listener, the dialog is closed without reporting anything.
                    if (FlightListFragment.this.getParentFragment() instanceof FlightListFragment
                            .FlightSelectionListener) {

                        ((FlightListFragment.FlightSelectionListener) FlightListFragment.this.getParentFragment())
                                .onFlightSelected(flight.rawJson);
                    } else if (FlightListFragment.this.getActivity() instanceof FlightListFragment
                            .FlightSelectionListener) {

                        ((FlightListFragment.FlightSelectionListener) FlightListFragment.this.getActivity())
                                .onFlightSelected(flight.rawJson);
                    }
                    FlightListFragment.this.dismiss();
                }
            }
        }
    }

    public interface FlightSelectionListener {
        void onFlightSelected(String jsonFlight);

        void onDismissRequested();
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(Object data) {
        ArrayList flights = (ArrayList)data;
        return new FlightAdapter(flights);
    }

    @Override
    protected final Object loadData() {
        return this.parseFlights();
    }

    /**
     * Puts the flight JSON into the arguments, where parseFlights reads it back. A missing or
     * non-object string makes parsing log the error, and the list comes back empty.
     */
    public static FlightListFragment newInstance(String data) {
        FlightListFragment fragment = new FlightListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KY_DATA", data);
        fragment.setArguments(bundle);

        return fragment;
    }

    private ArrayList<Flight> parseFlights() {
        ArrayList<Flight> flights = new ArrayList<>();

        try {
            JSONObject mainJsonObj = new JSONObject(this.getArguments().getString("KY_DATA"));
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
            formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));

            // optJSONArray returns null when the key is missing or is not an array, and the loop
            // condition treats that as zero flights.
            JSONArray flightsArray = mainJsonObj.optJSONArray("scheduledFlights");
            int i = 0;
            while (flightsArray != null && i < flightsArray.length()) {

                // optJSONObject returns null for a non-object entry, and the next line then
                // throws. The catch ends the loop, so flights added before that entry are still
                // returned.
                JSONObject flightObj = flightsArray.optJSONObject(i);
                Flight flight = new Flight();
                JSONObject arrivalObj = flightObj.optJSONObject("arrivalAirport");

                JSONObject departureObj = flightObj.optJSONObject("departureAirport");
                if (departureObj != null && arrivalObj != null) {
                    // The route is built only when both airports exist. Cities Madrid and Lima
                    // give "Madrid", the To string and "Lima" joined by spaces; otherwise route
                    // stays null. A missing city becomes an empty string.
                    flight.route = departureObj.optString("city") + " " + this.getString(R.string.To) + " " + arrivalObj.optString("city");
                }
                flight.rawJson = flightObj.toString();
                flights.add(flight);
                ++i;
            }
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
        }

        // Never null: after an error the list is either empty or holds the flights added before
        // the failure.
        return flights;
    }
}
