/*
 * Collects a flight search made of an airline, a number and a date, and hands submission to a
 * ValidationListener parent. The airline codes are set only from the picker dialog, so typing a
 * name into the airline field never makes the form valid. updateValidity reruns after each change
 * and drives both the local button and the parent's validate action. The parent's waiting button
 * is started through startSearch, and a single match is shown through onSingleFlightFound. Async
 * callbacks check isViewDestroyed before touching views.
 */
package com.velbevik.view.fragment.flight;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.AirlineDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.ValidationListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Flight search form of FlightSearchDialog: airline (picked from the stored airlines), flight
 * number and departure date. The date field's tag holds the chosen day in milliseconds.
 */
public class FlightFormFragment extends MtripBaseFragment {

    EditText airlineField;
    EditText flightNumberField;
    TextView dateField;
    View submitButton;
    /**
     * The IATA and ICAO codes of the airline picked from the list. Either one is enough for
     * validity, and both are always set or cleared together.
     */
    private String iataAirline;
    private String icaoAirline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flight_form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        airlineField = (EditText) view.findViewById(R.id.airlineET);
        flightNumberField = (EditText) view.findViewById(R.id.flightNumberET);
        dateField = (TextView) view.findViewById(R.id.dateTV);
        submitButton = view.findViewById(R.id.searchFlightBtn);
        view.findViewById(R.id.airlineSearchBtn).setOnClickListener(new AirlineClickListener(this));
        view.findViewById(R.id.clearAirlineBtn).setOnClickListener(new ClearClickListener(this));
        dateField.setOnClickListener(new DateClickListener(this));
        submitButton.setOnClickListener(new SearchClickListener(this));
        flightNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValidity();
            }
        });
        // The date starts on today.
        setDate(Calendar.getInstance());
        // Running this now leaves submit disabled until an airline is picked and a number typed,
        // since both codes start null.
        updateValidity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are dropped so that the destroyed view hierarchy is not held.
        airlineField = null;
        flightNumberField = null;
        dateField = null;
        submitButton = null;
    }

    public final String getIataAirline() {
        return iataAirline;
    }

    public final String getIcaoAirline() {
        return icaoAirline;
    }

    public final String getFlightNumber() {
        // The number is trimmed, and it is empty once the view is gone.
        return flightNumberField != null ? flightNumberField.getText().toString().trim() : "";
    }

    public final boolean isViewDestroyed() {
        // Every async callback here checks this, since task results and dialog clicks can arrive
        // after onDestroyView.
        return getView() == null;
    }

    /**
     * Lists the stored airlines that match the typed text (the recent ones when it is blank) and
     * keeps the codes of the one picked.
     */
    final void handleAirlineClick() {
        // The text is read on the UI thread before the task starts, because the background thread
        // must not touch the view.
        final String text = airlineField.getText().toString().trim();
        new AsyncTask<Void, Void, ArrayList<String[]>>() {
            @Override
            protected ArrayList<String[]> doInBackground(Void... params) {
                ArrayList<String[]> airlines = new ArrayList<>();
                Cursor c = null;
                try {
                    // Each row becomes {IATA, ICAO, name}. A query that fails midway returns the
                    // rows read so far, and the cursor is closed in every case.
                    c = AirlineDao.queryAirlines(TripDao.getInstance(getContext()), text);
                    while (c != null && c.moveToNext()) {
                        airlines.add(new String[]{c.getString(c.getColumnIndex("IATA")), c.getString(c.getColumnIndex("ZICAO")),
                                c.getString(c.getColumnIndex("AIRLINE_NAME"))});
                    }
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                } finally {
                    AppUtils.closeCursor(c);
                }
                return airlines;
            }

            @Override
            protected void onPostExecute(final ArrayList<String[]> airlines) {
                if (isViewDestroyed()) {
                    return;
                }
                // An empty list, from no match or a failed query, puts an error on the field and
                // opens no dialog.
                if (airlines.isEmpty()) {
                    airlineField.setError(getString(R.string.No_result_found));
                    return;
                }
                String[] labels = new String[airlines.size()];
                for (int i = 0; i < labels.length; i++) {
                    String[] a = airlines.get(i);
                    // Rows without an IATA code are labelled by name alone. For example, IATA "XY"
                    // with the name "Example Air" gives "XY - Example Air".
                    labels[i] = CommonUtils.isBlank(a[0]) ? a[2] : a[0] + " - " + a[2];
                }
                new AlertDialog.Builder(getContext()).setItems(labels, (dialog, which) -> {
                    if (isViewDestroyed()) {
                        return;
                    }
                    // which is an index into labels, and labels was built in the same order as
                    // airlines.
                    String[] a = airlines.get(which);
                    iataAirline = a[0];
                    icaoAirline = a[1];
                    // The airline field has no text watcher, so the explicit updateValidity below
                    // is what rechecks the new codes.
                    airlineField.setText(a[2]);
                    airlineField.setError(null);
                    updateValidity();
                }).show();
            }
        }.execute();
    }

    final void handleClearClick() {
        // The codes are cleared together with the text, so the form stays invalid until another
        // airline is picked.
        iataAirline = null;
        icaoAirline = null;
        airlineField.setText("");
        updateValidity();
    }

    final void handleDateClick() {
        Calendar day = Calendar.getInstance();
        // The tag is always set by setDate from onViewCreated onward, so the picker opens on the
        // current choice.
        day.setTimeInMillis((Long) dateField.getTag());
        new DatePickerDialog(getContext(), (DatePicker picker, int year, int month, int dayOfMonth) -> {
            if (isViewDestroyed()) {
                return;
            }
            Calendar chosen = Calendar.getInstance();
            // set changes only the date fields, so the stored milliseconds keep the current clock
            // time on the chosen day.
            chosen.set(year, month, dayOfMonth);
            setDate(chosen);
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The search goes through the parent, which prepares the request and calls startSearch. */
    final void handleSearchClick() {
        // Without a ValidationListener parent, the click does nothing.
        ValidationListener parent = getParentFragment() instanceof ValidationListener
                ? (ValidationListener) getParentFragment() : null;
        if (parent != null) {
            parent.onValidate();
        }
    }

    /** Runs the request that the parent set on its waiting button. */
    public final void startSearch() {
        // The waiting button is found by id in the parent's view; with no parent or no parent
        // view, nothing starts.
        View parentView = getParentFragment() != null ? getParentFragment().getView() : null;
        WaitingButton button = parentView != null ? (WaitingButton) parentView.findViewById(R.id.waitingValidationBtn) : null;
        if (button != null) {
            button.startLoading(false);
        }
    }

    /** One flight found: it is shown for adding. */
    public final void onSingleFlightFound(String flightJson) {
        // Shown through the child fragment manager, so the result dialog's parent fragment is this
        // fragment.
        FlightSearchResultDialog.showMessage(getChildFragmentManager(), flightJson, false);
    }

    private void setDate(Calendar day) {
        // The tag carries the milliseconds that handleDateClick reads back; the text is only the
        // medium-format local date.
        dateField.setTag(Long.valueOf(day.getTimeInMillis()));
        dateField.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime()));
    }

    /** Searching needs an airline and a flight number. */
    private void updateValidity() {
        // Valid needs at least one airline code and a non-blank number. For example, IATA "XY"
        // with no ICAO and number "123" is valid.
        boolean valid = !(CommonUtils.isBlank(iataAirline) && CommonUtils.isBlank(icaoAirline))
                && !CommonUtils.isBlank(getFlightNumber());
        // submitButton is null after onDestroyView, so this may only run while the view exists.
        submitButton.setEnabled(valid);
        if (getParentFragment() instanceof ValidationListener) {
            ((ValidationListener) getParentFragment()).setValidateEnabled(valid);
        }
    }
}
