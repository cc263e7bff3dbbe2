/*
 * Records every dialog callback as a line of text in reports, in arrival order, so tests can
 * compare whole call sequences with plain string lists. Each line is the callback's short name
 * followed by its arguments, separated by spaces.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** Test host: records what the dialogs report to their activity. */
public class DialogHostActivity extends FragmentActivity implements BaseDialog.DialogListener,
        DateRangeDialog.OnDatesSelectedListener, ActionFragment.ActionListener {

    /**
     * Package-visible so tests in this package can read it and clear it between steps.
     */
    final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the AppCompat dialogs it hosts get an AppCompat theme.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPositive(int requestType, String data, Object objectData) {
        reports.add("positive " + requestType + " " + data);
    }

    @Override
    public void onNegative(int requestType, String data, Object objectData) {
        reports.add("negative " + requestType + " " + data);
    }

    @Override
    public void onDismissed(int requestType) {
        reports.add("dismissed " + requestType);
    }

    @Override
    public void onDatesSelected(int poiId, int dayFrom, int dayTo) {
        reports.add("dates " + poiId + " " + dayFrom + " " + dayTo);
    }

    @Override
    public void onDateSelected(long date, boolean isFirstDay) {
        reports.add("date " + date + " " + isFirstDay);
    }
}
