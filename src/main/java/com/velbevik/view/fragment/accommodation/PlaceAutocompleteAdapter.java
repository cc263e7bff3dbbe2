/*
 * Supplies a dropdown with Google Places autocomplete predictions for typed text. The Filter
 * queries the Places API on Android's background filter thread and blocks there until the API
 * answers. publishResults then runs on the UI thread, swaps in the new list and notifies
 * observers. getCount, getItem and getView all read that predictions list, so each filter pass
 * changes what every row shows. When a row is chosen, the prediction's plain primary text is what
 * goes back into the field.
 */
package com.velbevik.view.fragment.accommodation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * One shared bold span, used for the matched characters in both the primary and secondary text
     * of every row.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private final GoogleApiClient client;
    private LatLngBounds bounds;
    /**
     * Current results: null until the first filter pass publishes, then replaced as a whole on
     * each pass that has a constraint.
     */
    private ArrayList<AutocompletePrediction> predictions;
    private final AutocompleteFilter autocompleteFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient client, AutocompleteFilter autocompleteFilter) {
        // The row layout supplies text1 and text2; the base adapter binds text1, and getView then
        // overwrites both.
        super(context, R.layout.place_adapter_row, android.R.id.text1);
        this.client = client;
        this.autocompleteFilter = autocompleteFilter;
    }

    @Override
    public int getCount() {
        // A null list, before any query or after a failed one, counts as empty.
        return (this.predictions != null) ? this.predictions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    public AutocompletePrediction getPrediction(int position) {
        // Returns null rather than throwing for indexes past the end; for example, position 5 with
        // 3 predictions gives null.
        return ((this.predictions == null) || (position >= this.predictions.size())) ? null : this.predictions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve default view
        View view = super.getView(position, convertView, parent);

        // Load prediction
        AutocompletePrediction prediction = getPrediction(position);
        TextView content = (TextView) view.findViewById(android.R.id.text1);
        TextView address = (TextView) view.findViewById(android.R.id.text2);
        // Without a prediction, the row keeps the text the base adapter or a recycled view left.
        if (prediction != null) {
            content.setText(prediction.getPrimaryText(STYLE_BOLD));
            address.setText(prediction.getSecondaryText(STYLE_BOLD));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint yields empty results with count 0, so publishResults
                // invalidates the list.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    ArrayList<AutocompletePrediction> filtered = getAutocomplete(constraint);
                    results.values = filtered;
                    // A null from getAutocomplete leaves count at its default of 0.
                    if (filtered != null) {
                        // Results
                        results.count = filtered.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-null constraint replaces the list, and a failed query replaces it
                // with null; for example, a disconnected client empties the dropdown.
                if ((constraint != null) && (results != null)) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                }
                // A count of zero covers an empty answer as well as a failed or skipped query.
                if ((results!= null) && (results.count > 0)) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text placed into the field on selection is the unstyled primary text.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getPrimaryText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Must run on the filter's worker thread because await blocks. Returns null when the client is
     * disconnected or the status is not a success.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // Sanity check
        if (this.client.isConnected()) {
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(this.client, constraint.toString(), this.bounds, this.autocompleteFilter);

            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            Status status = autocompletePredictions.getStatus();
            // freezeAndClose copies each prediction into a frozen list and closes the buffer, so
            // the results stay usable after the buffer is gone.
            if (status.isSuccess()) {
                // Freezing the autocomplete predictions
                return DataBufferUtils.freezeAndClose(autocompletePredictions);
            } else {
                // Release the buffer now that all data has been copied
                autocompletePredictions.release();
            }
        }
        return null;
    }

}
